/*
 * Describes a video meeting with a relative as sent by the backend, holding its schedule, linked
 * patient, group, relative relation and meeting ids, and its read and invitation state.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.util.Date

class RelativeVideoMeeting : BackendModel() {
    @SerializedName("duration")
    var duration = 0

    @SerializedName("invited")
    var invited = false

    @SerializedName("patient_cpr")
    var patientCpr = ""

    @SerializedName("patient_group_id")
    var patientGroupId: Long? = null

    @SerializedName("pexip_meeting_id")
    var pexipMeetingId: Long? = null

    @SerializedName("read_at")
    var readAt: Date? = null

    @SerializedName("relative_relation_id")
    var relativeRelationId: Long? = null

    @SerializedName("start_date")
    var startDate: Date? = null

    @SerializedName("topic")
    var topic = ""

    @SerializedName("cancelled_reason")
    var cancelledReason = ""

    override fun server_name(): String = "relative_video_meeting"

    override fun url_path(): String = "v18/relative_video_meetings"

    /**
     * A meeting counts as cancelled only when a non-blank reason is present, so an empty or
     * whitespace-only reason means not cancelled.
     */
    val cancelled: Boolean get() = cancelledReason.isNotBlank()
}
