package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName

/**
 * A relative's invitation to the video meeting with the given pexip meeting id.
 */
class VideoMeetingInvitation : BackendModel() {
    @SerializedName("invited")
    var invited = false

    @SerializedName("pexip_meeting_id")
    var pexipMeetingId: Long? = null

    @SerializedName("patient_cpr")
    var patientCpr = ""

    @SerializedName("name")
    var name = ""

    override fun server_name(): String = "video_meeting_invitation"

    override fun url_path(): String = "v18/video_meeting_invitations"
}
