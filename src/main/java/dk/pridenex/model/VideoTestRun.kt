/*
 * Records one video readiness test run for a meeting, where each of six checks keeps a status
 * string and a result string, serialized under the annotated names. The status fields start as
 * BLANK. isVideoReady and isFullyTested both read all six statuses. findByMeetingId returns a
 * stored run or a new, empty one.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DeviceUtil
import java.util.Date

class VideoTestRun : BackendModel {

    constructor() : super()

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("device_type")
    var deviceType: String = ""

    @SerializedName("device_model")
    var deviceModel: String = DeviceUtil.getDeviceName()

    @SerializedName("overall_status")
    var overallStatus: String = ""

    @SerializedName("push_status")
    var pushStatus: String = STATUS_BLANK

    @SerializedName("push_result")
    var pushResult: String = ""

    @SerializedName("camera_status")
    var cameraStatus: String = STATUS_BLANK

    @SerializedName("camera_result")
    var cameraResult: String = ""

    @SerializedName("microphone_status")
    var microphoneStatus: String = STATUS_BLANK

    @SerializedName("microphone_result")
    var microphoneResult: String = ""

    @SerializedName("speed_status")
    var speedStatus: String = STATUS_BLANK

    @SerializedName("speed_result")
    var speedResult: String = ""

    @SerializedName("udp_status")
    var udpStatus: String = STATUS_BLANK

    @SerializedName("udp_result")
    var udpResult: String = ""

    @SerializedName("testcall_status")
    var testCallStatus: String = STATUS_BLANK

    @SerializedName("testcall_result")
    var testCallResult: String = ""

    @SerializedName("pexip_meeting_id")
    var pexipMeetingId: Long? = null

    @SerializedName("ran_at")
    var ranAt: Date? = null

    /**
     * Links the run to a meeting, stamps it with the current time and copies the cpr of the
     * current user.
     */
    constructor(meetingId: Long) : this() {
        this.pexipMeetingId = meetingId
        this.ranAt = Date()
        this.cpr = User.current.cpr
    }

    /**
     * Ready only when no check is BLANK or RED, so YELLOW and GREEN both pass. For example, five
     * GREEN and one YELLOW gives true, while a single BLANK gives false.
     */
    fun isVideoReady(): Boolean {
        val statuses = arrayOf(pushStatus, microphoneStatus, cameraStatus, speedStatus, udpStatus, testCallStatus)
        return !statuses.any { it == STATUS_BLANK || it == STATUS_RED }
    }

    /**
     * Unlike isVideoReady, a RED check still counts as tested; only BLANK marks a check that has
     * not run yet.
     */
    fun isFullyTested(): Boolean {
        val statuses = arrayOf(pushStatus, microphoneStatus, cameraStatus, speedStatus, udpStatus, testCallStatus)
        return !statuses.any { it == STATUS_BLANK }
    }

    override fun server_name(): String = "test_run"

    override fun url_path(): String = "v18/video_test_test_runs/"

    companion object {

        const val STATUS_BLANK = "BLANK"
        const val STATUS_RED = "RED"
        const val STATUS_YELLOW = "YELLOW"
        const val STATUS_GREEN = "GREEN"

        fun findByMeetingId(id: Long): VideoTestRun {
             // An id of zero takes the last stored run for any meeting. Any other id takes the
             // last of the runs whose pexip_meeting_id matches.
             val run: VideoTestRun?
             if (id == 0L) {
                 
                 run = last(VideoTestRun::class.java)

             } else {
                 val runs = find(VideoTestRun::class.java, "pexip_meeting_id = ?", id.toString())
                 run = runs.lastOrNull()
             }
             // With no stored match, the caller gets a new run with all checks BLANK and no
             // meeting id, never null.
             return run ?: VideoTestRun()
        }

        /**
         * Any status other than YELLOW or GREEN, BLANK included, maps to the red color.
         */
        fun resourceForStatus(status: String): Int {
            return when (status) {
                "YELLOW" -> R.color.status_yellow_strong
                "GREEN" -> R.color.status_green_strong
                else -> R.color.status_red_strong
            }
        }

    }
}
