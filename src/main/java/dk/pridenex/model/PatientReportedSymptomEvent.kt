/*
 * A Gson-mapped symptom event keyed through UuidBackendModel, with nullable cpr, name, timestamps
 * and shared flag. server_name and url_path name its backend resource.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class PatientReportedSymptomEvent: UuidBackendModel() {
    @SerializedName("cpr")
    var cpr: String? = null
    @SerializedName("deleted_at")
    var deletedAt: Date? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("registered_at")
    var registeredAt: Date? = null
    @SerializedName("shared")
    var shared: Boolean? = null

    override fun server_name(): String {
        return "symptom_event"
    }

    override fun url_path(): String {
        return "v19/symptom_events"
    }
}
