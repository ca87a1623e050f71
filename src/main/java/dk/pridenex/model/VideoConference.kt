/*
 * Maps one scheduled video conference from its JSON keys: time, title, patient group id and code,
 * conference URL and cpr. server_name and url_path provide the identifiers this model uses for the
 * backend.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.util.Date

class VideoConference : BackendModel() {

    @SerializedName("scheduled_at")
    var scheduledAt: Date? = null

    @SerializedName("title")
    var title: String = ""

    @SerializedName("patient_group_id")
    var patientGroupId: String = ""

    @SerializedName("patient_group_code")
    var patientGroupCode: String = ""

    @SerializedName("conference_url")
    var conferenceUrl: String = ""

    @SerializedName("cpr")
    var cpr: String = ""

    public override fun server_name(): String {
        return "video_conference"
    }

    public override fun url_path(): String {
        return "v5/video_conferences/"
    }
}
