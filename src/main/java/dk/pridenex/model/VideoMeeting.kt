package dk.pridenex.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import bridavo.BackendModel
import bridavo.Synchronizer

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.account.video_test.VideoTestDisclaimerFragment
import dk.pridenex.mitforloeb.modules.account.video_test.VideoTestFragment
import dk.pridenex.mitforloeb.modules.video_meeting.VideoMeetingFragment
import dk.pridenex.sugarcipherlib.SugarRecord

/**
 * A clinic video meeting. The server sets status "prepare" when the patient should get ready and
 * "call" when the call starts; the app answers "prepare" with "ready".
 */
class VideoMeeting : BackendModel() {

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("video_uri")
    var videoUri: String = ""

    @SerializedName("video_pin")
    var videoPin: String = ""

    fun setStatus(status: String) {
        this.status = status
    }

    /**
     * Tells the server the patient is ready for the meeting.
     */
    fun ready(context: Context) {
        status = STATUS_READY
        makeDirty()
        Synchronizer.getSynchronizer(context, VideoMeeting::class.java).synchronize()
    }

    override fun server_name(): String = "video_meeting"

    override fun url_path(): String = "v18/video_meetings"

    companion object {
        const val STATUS_PREPARE = "prepare"
        const val STATUS_READY = "ready"
        const val STATUS_CALL = "call"

        lateinit var firstVideoMeetingPrepare: VideoMeeting
        var confirmingVideoMeeting = false
        private lateinit var prepareDialog: AlertDialog

        /**
         * The meeting id is the meeting's server id; 0 or an unknown id gives null.
         */
        fun findByMeetingId(id: Long): VideoMeeting? =
                SugarRecord.find(VideoMeeting::class.java, "server_id = ?", id.toString()).firstOrNull()

        /**
         * Throws UninitializedPropertyAccessException until a meeting has been prepared.
         */
        fun onPause() {
            if (prepareDialog.isShowing) {
                prepareDialog.dismiss()
                confirmingVideoMeeting = false
            }
        }

        /**
         * Runs after each VideoMeeting sync: a meeting in "call" opens the call, otherwise the
         * first meeting in "prepare" asks the patient to get ready.
         */
        fun initiateVideoMeeting(activity: MainActivity) {
            activity.runOnUiThread {
                val fm = activity.supportFragmentManager
                val top = if (fm.backStackEntryCount > 0) fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name else null
                if (SugarRecord.find(VideoMeeting::class.java, "status = ?", STATUS_CALL).isNotEmpty()) {
                    if (top != VideoMeetingFragment.TAG)
                        FragmentController.get().transactFragments(activity, VideoMeetingFragment.newInstance(false), VideoMeetingFragment.TAG)
                    return@runOnUiThread
                }
                val meeting = SugarRecord.find(VideoMeeting::class.java, "status = ?", STATUS_PREPARE).firstOrNull()
                if (meeting == null || confirmingVideoMeeting || top == VideoTestDisclaimerFragment.TAG || top == VideoTestFragment.TAG)
                    return@runOnUiThread
                firstVideoMeetingPrepare = meeting
                confirmingVideoMeeting = true
                prepareDialog = AlertDialog.Builder(activity)
                        .setTitle("Videomøde")
                        .setMessage("Du har et videomøde. Klarmeld dig, så afdelingen kan se, at du er klar.")
                        .setCancelable(false)
                        .setPositiveButton("Klarmeld") { _, _ -> confirm(meeting, activity) }
                        .setNegativeButton("Senere") { _, _ -> confirmingVideoMeeting = false }
                        .show()
            }
        }

        /**
         * A device whose last video test was ready only needs camera and microphone; otherwise
         * the video test runs first and marks the meeting ready when it passes.
         */
        private fun confirm(meeting: VideoMeeting, activity: MainActivity) {
            if (VideoTestRun.findByMeetingId(0).isVideoReady()) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    createTestRunAndMarkReady(meeting, activity)
                    confirmingVideoMeeting = false
                } else {
                    // The result arrives in MainActivity.onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), VideoMeetingFragment.PERMISSIONS_VIDEO_MEETING)
                }
            } else {
                confirmingVideoMeeting = false
                FragmentController.get().transactFragments(activity, VideoTestDisclaimerFragment.newInstance(meeting.serverID), VideoTestDisclaimerFragment.TAG)
            }
        }

        /**
         * Records a test run for this meeting with the results of the last run, then marks the
         * meeting ready.
         */
        fun createTestRunAndMarkReady(videoMeeting: VideoMeeting, activity: MainActivity) {
            val lastRun = VideoTestRun.findByMeetingId(0)
            val run = VideoTestRun(videoMeeting.serverID)
            run.pushStatus = lastRun.pushStatus
            run.microphoneStatus = lastRun.microphoneStatus
            run.cameraStatus = lastRun.cameraStatus
            run.speedStatus = lastRun.speedStatus
            run.udpStatus = lastRun.udpStatus
            run.testCallStatus = lastRun.testCallStatus
            run.makeDirty()
            Synchronizer.getSynchronizer(activity, VideoTestRun::class.java).synchronize()
            videoMeeting.ready(activity)
        }
    }
}
