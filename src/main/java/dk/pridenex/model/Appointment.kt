/*
 * Backend model for one appointment. Gson fills it using the API's field names, and appointments
 * sort by confirmation time. It turns booking status codes into Danish display labels and sees a
 * cancellation in either form. It decides whether to offer video invites from the patient's age
 * and the user's relatives. server_name and url_path give BackendModel its resource name and
 * endpoint path.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

open class Appointment : BackendModel(), Serializable, Comparable<Appointment> {
    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("performing_staff")
    var performingStaff: String? = null

    @SerializedName("meetingplace")
    var meetingPlace: String = ""

    @SerializedName("meetingplace2")
    var meetingPlace2: String? = null

    @SerializedName("activity")
    var activity: String = ""

    @SerializedName("confirmation_at")
    var confirmationAt: Date? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("color")
    var color: String? = null

    @SerializedName("video_duration")
    var videoDuration: Int = 0

    @SerializedName("status")
    var status: String? = null

    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("video_meeting")
    var videoMeeting = false

    @SerializedName("pathway_name")
    var pathwayName: String? = null

    @SerializedName("show_only_date")
    var showOnlyDate = false

    @SerializedName("pexip_meeting_id")
    var pexipMeetingId: Long? = null

    /**
     * Sorting puts the earliest confirmationAt first, and both appointments need it set.
     */
    override fun compareTo(other: Appointment): Int {
        return confirmationAt!!.compareTo(other.confirmationAt)
    }

    /**
     * Known codes map to display labels, and any other non-null status comes back as it is.
     */
    fun statusTranslated(): String {
        return when (status) {
            "booked" -> "Booket"
            "canceled" -> "Annulleret"
            "done" -> "Afsluttet"
            else -> status!!
        }
    }

    fun isCancelled(): Boolean {
        // Matches both the raw "canceled" code and the translated label without regard to case, so
        // it works before or after translation. A null status gives false.
        return status.equals("Annulleret", ignoreCase = true) || status.equals("canceled", ignoreCase = true)
    }

    fun eligibleForVideoInviting(user: User): Boolean {
        val relatives: List<RelativeRelation> = RelativeRelation.findVideoRelatives()
        // Requires the patient to be fifteen or older, and either the user is a relative or at least
        // one video relative exists.
        return user.patient.isFifteenOrOlder() && (User.isRelative() || relatives.size > 0)
    }

    public override fun server_name(): String {
        return "appointment"
    }

    public override fun url_path(): String {
        return "v18/appointments/"
    }
}
