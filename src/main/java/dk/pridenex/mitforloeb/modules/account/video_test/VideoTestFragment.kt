/*
 * Runs a readiness check before a video meeting and collects every result in one VideoTestRun. It
 * checks push, microphone and camera permissions, runs a speed test through TestReportTask with a
 * 50-second timeout, then offers a test call through VideoMeetingFragment followed by yes/no
 * questions about sound and picture. Results reach the fragment through the two listener
 * callbacks, onReportReady and onTestCallFinished. After each change, statusChange marks the
 * meeting ready once the run reports video-ready, and saves and syncs the run once it is fully
 * tested. The menu restarts everything with a fresh run.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.Manifest
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.account.video_test.TestReportTask.OnTestDoneListener
import dk.pridenex.mitforloeb.modules.video_meeting.VideoMeetingFragment
import dk.pridenex.mitforloeb.modules.video_meeting.VideoMeetingFragment.OnTestCallListener
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.User
import dk.pridenex.model.VideoMeeting
import dk.pridenex.model.VideoTestReport
import dk.pridenex.model.VideoTestRun

import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class VideoTestFragment : AbstractFragment(), OnTestDoneListener,
    OnTestCallListener {
    /**
     * Null when no meeting matches the id; statusChange then skips the ready call and its toast.
     */
    private var videoMeeting: VideoMeeting? = null
    /**
     * Set in onCreate and replaced by restartAllTests; every view update reads its status fields.
     */
    private lateinit var videoTestRun: VideoTestRun
    /**
     * Non-null once a speed report has arrived in this instance; startAllTests uses it to avoid
     * starting a second test.
     */
    private var videoTestReport: VideoTestReport? = null
    /**
     * Set only by onTestCallFinished; while false, updateTestCallStatus treats the test call as
     * skipped (YELLOW).
     */
    private var testCallDone = false
    /**
     * Null until the user answers the matching post-call question; updateTestCallViews waits for
     * both answers.
     */
    private var testCallAudio : Boolean? = null
    private var testCallCamera : Boolean? = null
    /**
     * Passed to TestReportTask as a string; a new one is drawn on each restart.
     */
    private lateinit var testReportUuid: UUID
    private var timeoutTimer: Timer? = null
    private var timeoutTimerTask: TimerTask? = null
    private var testReportTask: TestReportTask? = null
    private val enabledText = "Er slået til"
    private val disabledText = "Er ikke slået til"
    /**
     * Multiplied by 1000 in newTimeoutTimer, so the timeout fires after 50 000 ms.
     */
    private val timeoutSeconds: Long = 50
    /**
     * Written just before the task is cancelled, so a null report can record why the test stopped,
     * e.g. "timeout" or "cancelled".
     */
    private var cancelReason = ""
    /**
     * Set when a report arrives while the fragment is not resumed; onResume then shows it and
     * clears the flag.
     */
    private var reportPending = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same argument is read again in restartAllTests, so both paths tie the run to this
        // meeting and the current user.
        val meetingId = requireArguments().getLong(MEETING_ID)
        videoMeeting = VideoMeeting.findByMeetingId(meetingId)
        videoTestRun = VideoTestRun.findByMeetingId(meetingId)
        videoTestRun.pexipMeetingId = meetingId
        videoTestRun.cpr = User.getCurrent().cpr

        testReportUuid = UUID.randomUUID()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().title = "Test af video"
        return inflater.inflate(R.layout.video_test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Tests start before the click listeners are attached; startAllTests needs the inflated
        // view, because it writes to views.
        startAllTests()

        requireView().findViewById<ImageView>(R.id.img_push_info).setOnClickListener {
            showPermissionInfoDialog("Pushbesked", R.string.dialog_push)
        }

        requireView().findViewById<ImageView>(R.id.img_microphone_info).setOnClickListener {
            showPermissionInfoDialog("Mikrofon", R.string.dialog_microphone)
        }

        requireView().findViewById<ImageView>(R.id.img_camera_info).setOnClickListener {
            showPermissionInfoDialog("Kamera", R.string.dialog_camera)
        }

        requireView().findViewById<LinearLayout>(R.id.layout_result_readmore).setOnClickListener {
            FragmentController.get().transactFragments(activity, VideoTestProblemsFragment(), "video_test_problems_fragment")
        }

        // Before the run is fully tested, tapping the speed row acts as a skip. cancelVideoTest
        // ignores the tap unless the task is still running.
        requireView().findViewById<LinearLayout>(R.id.layout_speed_test).setOnClickListener {
            if (videoTestRun.isFullyTested()) {
                showResultDialog("hastighedstest", videoTestRun.speedStatus)
            } else {
                cancelVideoTest("cancelled")
            }
        }

        // Before the run is fully tested, taps on the call row do nothing.
        requireView().findViewById<LinearLayout>(R.id.layout_call_test).setOnClickListener {
            if (videoTestRun.isFullyTested()) {
                showResultDialog("testopkald", videoTestRun.testCallStatus)
            }
        }
    }

    private fun startAllTests() {
        // Check autorizations-status
        checkPermissions()
        // Check hastighedstest-status (hvis den ikke allerede er færdig)
        if (videoTestReport == null) {
            // A test starts only when there is no report in memory and the stored status is still
            // "BLANK". A run loaded with a status already set only redraws its result.
            if (videoTestRun.speedStatus == "BLANK") startVideoTest()
            else updateSpeedTestViews()
        }
        else updateSpeedTestViews()

        // Check testopkalds-status
        if (videoTestRun.testCallStatus != "BLANK") updateTestCallViews()
    }

    /**
     * Granted permissions turn GREEN. Notifications that are off turn pushStatus RED. A missing
     * microphone or camera permission is only requested when shouldAsk is true; otherwise its
     * status is left as it was. statusChange runs at the end in every case.
     */
    private fun checkPermissions(shouldAsk: Boolean = true) {
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) changePushView()
        else videoTestRun.pushStatus = "RED"

        if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            changeMicrophoneView()
        else if (shouldAsk) askPermissions()

        if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            changeCameraView()
        else if (shouldAsk) askPermissions()

        statusChange()
    }

    private fun askPermissions() {
        // No request is made unless the fragment is added and meant to be visible to the user.
        if (isAdded && userVisibleHint) {
            // The request code must match the one handled in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), VideoMeetingFragment.PERMISSIONS_VIDEO_MEETING)
        }
    }

    /**
     * The indexes follow the order of the request in askPermissions: 0 is RECORD_AUDIO and 1 is
     * CAMERA. An empty result means the request was interrupted, and nothing changes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            VideoMeetingFragment.PERMISSIONS_VIDEO_MEETING -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) changeMicrophoneView()
                    else videoTestRun.microphoneStatus = "RED"
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) changeCameraView()
                    else videoTestRun.cameraStatus = "RED"
                    statusChange()
                }
            }
        }
    }

    /**
     * Each of these three helpers sets its status to GREEN and swaps the info icon for the ok
     * icon. The restart resets these views.
     */
    private fun changePushView() {
        videoTestRun.pushStatus = "GREEN"
        requireView().findViewById<TextView>(R.id.txt_push_enabled).text = enabledText
        requireView().findViewById<ImageView>(R.id.img_push_info).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_push_ok).visibility = View.VISIBLE
    }

    private fun changeMicrophoneView() {
        videoTestRun.microphoneStatus = "GREEN"
        requireView().findViewById<TextView>(R.id.txt_microphone_enabled).text = enabledText
        requireView().findViewById<ImageView>(R.id.img_microphone_info).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_microphone_ok).visibility = View.VISIBLE
    }

    private fun changeCameraView() {
        videoTestRun.cameraStatus = "GREEN"
        requireView().findViewById<TextView>(R.id.txt_camera_enabled).text = enabledText
        requireView().findViewById<ImageView>(R.id.img_camera_info).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_camera_ok).visibility = View.VISIBLE
    }

    private fun showPermissionInfoDialog(title: String, messageId: Int) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setMessage(messageId)

        // Opens the app settings. When the user comes back, onResume calls checkPermissions(false)
        // to pick up the change without asking again.
        builder.setPositiveButton("Slå til") { _, _ ->
            DeviceUtil.openAppSettings(context)
        }

        builder.setNegativeButton("Ignorér") { dialog, _ ->
            dialog.dismiss()
        }

        builder.create()
        builder.show()
    }

    /**
     * The fragment listens for the report, and a fresh timeout starts as soon as the task is
     * executed.
     */
    private fun startVideoTest() {
        testReportTask = TestReportTask(requireContext(), testReportUuid.toString())
        testReportTask!!.setOnTestDoneListener(this)
        testReportTask!!.execute()
        newTimeoutTimer()
    }

    /**
     * Cancels any earlier timer and task first, so at most one timeout from this method is
     * pending.
     */
    private fun newTimeoutTimer() {
        timeoutTimer?.cancel()
        timeoutTimer = Timer()
        timeoutTimerTask?.cancel()
        timeoutTimerTask = object : TimerTask() {
            // TimerTask runs on the Timer's background thread. This is why cancelVideoTest changes
            // its view through runOnUiThread.
            override fun run() {
                Log.d("VideoTimeout", "Timeout!")
                cancelVideoTest("timeout")
            }
        }
        timeoutTimer!!.schedule(timeoutTimerTask, timeoutSeconds * 1000)
    }

    private fun cancelVideoTest(causeOfCancellation: String) {
        Log.d("CancelVideoTest", causeOfCancellation)
        // A timeout or tap that comes after the task has finished or been cancelled does nothing
        // here.
        if (testReportTask == null || testReportTask!!.status != AsyncTask.Status.RUNNING) return
        requireActivity().runOnUiThread { requireView().findViewById<TextView>(R.id.txt_speed_test_skip).visibility = View.INVISIBLE }
        cancelReason = causeOfCancellation
        testReportTask!!.cancel(true)
    }

    /**
     * The timeout is cancelled first so it cannot fire after a result. A null report is recorded
     * as YELLOW with cancelReason as the result. For example, a tap on the speed row gives
     * speedResult "cancelled" and YELLOW for both speedStatus and udpStatus.
     */
    override fun onReportReady(report: VideoTestReport?) {
        timeoutTimer?.cancel()
        if (report != null) {
            videoTestReport = report
            videoTestRun.speedResult = report.toString()
            videoTestRun.speedStatus = report.status
            // Without UDP the result is YELLOW, never RED.
            videoTestRun.udpStatus = if (report.udp) "GREEN" else "YELLOW"
        } else {
            videoTestRun.speedResult = cancelReason
            videoTestRun.speedStatus = "YELLOW"
            videoTestRun.udpStatus = "YELLOW"
        }
        // Views and the test-call dialog are touched only while resumed. Otherwise the results are
        // kept in videoTestRun and shown on the next resume.
        if (isResumed) {
            statusChange()
            updateSpeedTestViews()
            initiateTestCall()
        } else reportPending = true
    }

    /**
     * The row shows "Gennemført" even for a cancelled test; only the indicator colour, taken from
     * speedStatus, shows the outcome.
     */
    private fun updateSpeedTestViews() {
        requireView().findViewById<ProgressBar>(R.id.progress_video_speed_test).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_indicator_speed_test).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_speed_test_skip).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.txt_speed_test_progress).text = "Gennemført"

        val color = requireContext().getColor(VideoTestRun.resourceForStatus(videoTestRun.speedStatus))
        requireView().findViewById<ImageView>(R.id.img_indicator_speed_test).setColorFilter(color)
    }

    private fun initiateTestCall() {
        requireView().findViewById<ProgressBar>(R.id.progress_video_call_test).visibility = View.VISIBLE
        // The dialog text comes from global JSON data, not from a string resource.
        val testCallText = JSONParser.get().getGlobalDataString("video_test_test_call_text")

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Testopkald")
        builder.setMessage(testCallText)

        builder.setPositiveButton("Start testopkald") { _, _ ->
            val fragment = VideoMeetingFragment.newInstance(true)
            fragment.setOnTestCallListener(this)
            FragmentController.get().transactFragments(activity, fragment, "video_meeting_fragment")
        }

        builder.setNegativeButton("Spring over") { _, _ ->
            updateTestCallStatus()
            // Set after updateTestCallStatus, because that call has just written "Gennemført" into
            // the same view.
            requireView().findViewById<TextView>(R.id.txt_call_test_progress).text = "Sprunget over"
        }

        builder.create()
        builder.show()
    }

    override fun onTestCallFinished() {
        testCallDone = true
        showPostTestCallDialog()
    }

    /**
     * The two questions are shown one right after the other, and each answer updates the status on
     * its own.
     */
    private fun showPostTestCallDialog() {
        val builderAudio = AlertDialog.Builder(requireContext())
        builderAudio.setTitle("Lyden i testopkaldet")
        builderAudio.setMessage("Kunne du høre din egen tale i mødet?")

        builderAudio.setPositiveButton("Ja") { _, _ ->
            testCallAudio = true
            updateTestCallStatus()
        }

        builderAudio.setNegativeButton("Nej") { _, _ ->
            testCallAudio = false
            updateTestCallStatus()
        }

        builderAudio.create()
        builderAudio.show()

        val builderCamera = AlertDialog.Builder(requireContext())
        builderCamera.setTitle("Billedet i testopkaldet")
        builderCamera.setMessage("Kunne du se dig selv mødet?")

        builderCamera.setPositiveButton("Ja") { _, _ ->
            testCallCamera = true
            updateTestCallStatus()
        }

        builderCamera.setNegativeButton("Nej") { _, _ ->
            testCallCamera = false
            updateTestCallStatus()
        }

        builderCamera.create()
        builderCamera.show()
    }

    /**
     * After a test call, two yes answers give GREEN and two no answers give RED. A mixed pair, or
     * a single answer so far, leaves testCallStatus unchanged. A skipped call gives YELLOW.
     */
    private fun updateTestCallStatus() {
        if (testCallDone) {
            if (testCallAudio == true && testCallCamera == true) videoTestRun.testCallStatus = "GREEN"
            else if (testCallAudio == false && testCallCamera == false) videoTestRun.testCallStatus = "RED"
        } else videoTestRun.testCallStatus = "YELLOW"
        statusChange()
        updateTestCallViews()
    }

    private fun updateTestCallViews() {
        requireView().findViewById<ProgressBar>(R.id.progress_video_call_test).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_indicator_video_call_test).visibility = View.VISIBLE
        // The colour and the "Gennemført" text are applied only when the call was skipped or both
        // answers are in. After one answer, the indicator is visible but not recoloured.
        if ((testCallDone && testCallCamera != null && testCallAudio != null) || !testCallDone) {
            val color = requireContext().getColor(VideoTestRun.resourceForStatus(videoTestRun.testCallStatus))
            requireView().findViewById<ImageView>(R.id.img_indicator_video_call_test).setColorFilter(color)
            requireView().findViewById<TextView>(R.id.txt_call_test_progress).text = "Gennemført"
        }
    }

    /**
     * Called after every permission, speed or call update. The ready call and its toast run each
     * time the run counts as video-ready and a meeting exists.
     */
    private fun statusChange() {
        if (videoTestRun.isVideoReady()) {
            if (videoMeeting != null) {
                videoMeeting!!.ready(requireContext())
                Toast.makeText(context, "Tak for din klarmelding, mødet starter snart", Toast.LENGTH_SHORT).show()
            }
        }
        if (videoTestRun.isFullyTested()) {
            saveTestRun()
            // The result layout is shown only when the run is fully tested but not video-ready.
            if (videoTestRun.isVideoReady()) requireView().findViewById<LinearLayout>(R.id.layout_result).visibility = View.GONE
            else requireView().findViewById<LinearLayout>(R.id.layout_result).visibility = View.VISIBLE
        }
    }

    private fun saveTestRun() {
        // Runs only while serverID is 0L, so repeated status changes do not save the same run
        // again once serverID is set.
        if (videoTestRun.serverID == 0L) {
            videoTestRun.ranAt = Date()
            // The run is marked dirty before the VideoTestRun synchronizer runs.
            videoTestRun.makeDirty()
            sync()
        }
    }

    private fun sync() {
        Synchronizer.getSynchronizer(context, VideoTestRun::class.java).synchronize()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_test_restart, menu)
    }

    /**
     * Any menu item restarts the tests; the item id is not checked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        restartAllTests()
        return super.onOptionsItemSelected(item)
    }

    private fun restartAllTests() {
        // Lav en ny videoTestRun instance
        videoTestRun = VideoTestRun()
        videoTestReport = null
        // A new run starts without the saved fields, so the meeting id and the current user are
        // set again, as in onCreate.
        videoTestRun.pexipMeetingId = requireArguments().getLong(MEETING_ID)
        videoTestRun.cpr = User.getCurrent().cpr

        // Tilbagestil alle variable så som testopkaldet
        testReportUuid = UUID.randomUUID()
        testCallDone = false
        testCallAudio = null
        testCallCamera = null
        // Detach and stop a speed test that is still running, so its report stays out of the new run
        testReportTask?.setOnTestDoneListener(object : OnTestDoneListener {
            override fun onReportReady(report: VideoTestReport?) {}
        })
        testReportTask?.cancel(true)

        // Fjern layoutet der viser resultatet af test
        requireView().findViewById<LinearLayout>(R.id.layout_result).visibility = View.GONE

        // Stil teksten til der viser om funktionerne er aktiverede tilbage til oprindelig
        requireView().findViewById<TextView>(R.id.txt_push_enabled).text = disabledText
        requireView().findViewById<TextView>(R.id.txt_microphone_enabled).text = disabledText
        requireView().findViewById<TextView>(R.id.txt_camera_enabled).text = disabledText

        // Sæt info-billeder tilbage til synlig og klarmeldings-ok-billeder til usynlige
        requireView().findViewById<ImageView>(R.id.img_push_info).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_microphone_info).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_camera_info).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_push_ok).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_microphone_ok).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_camera_ok).visibility = View.GONE

        // Sæt progress bars tilbage til synlig
        requireView().findViewById<ProgressBar>(R.id.progress_video_speed_test).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_speed_test_skip).visibility = View.VISIBLE

        // Fjern statusbilleder
        requireView().findViewById<ImageView>(R.id.img_indicator_speed_test).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_indicator_video_call_test).visibility = View.GONE

        // Tilbagestil teksten der viser status af testresultaterne til oprindelig
        requireView().findViewById<TextView>(R.id.txt_speed_test_progress).text = "Tester..."
        requireView().findViewById<TextView>(R.id.txt_call_test_progress).text = "Afventer..."
        // The views are reset first, because startAllTests and checkPermissions mark only the
        // items that pass.
        startAllTests()
    }

    override fun onResume() {
        super.onResume()
        // No permission prompt here; it only re-reads settings that may have changed outside the
        // app. It also runs statusChange, which a pending report had skipped.
        checkPermissions(false)
        if (reportPending) {
            reportPending = false
            updateSpeedTestViews()
            initiateTestCall()
        }
    }

    override fun onDestroyView() {
        // Stops a pending timeout, which would otherwise call cancelVideoTest and its requireView
        // after the view is gone; requireView throws when there is no view.
        timeoutTimer?.cancel()
        super.onDestroyView()
    }

    private fun showResultDialog(testName: String, status: String) {
        // Any status other than GREEN or YELLOW, such as RED or BLANK, is reported as
        // insufficient.
        val message = when (status) {
            "GREEN" -> "Testens resultat er tilfredstillende"
            "YELLOW" -> "Testens resultat er ukendt"
            else -> "Testens resultat er utilstrækkelig"
        }

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Resultat af $testName")
        builder.setMessage(message)
        builder.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    companion object {
        const val TAG = "video_test_fragment"
        private const val MEETING_ID = "meeting_id"

        /**
         * The meeting id is stored in the arguments, where onCreate and restartAllTests read it.
         */
        fun newInstance(meetingId: Long): VideoTestFragment {
            val fragment = VideoTestFragment()
            val args = Bundle()
            args.putLong(MEETING_ID, meetingId)
            fragment.arguments = args
            return fragment
        }
    }
}
