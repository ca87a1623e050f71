/*
 * Gson-mapped reminder settings for symptom registration, with one nullable flag per weekday plus
 * notifyIfTooHigh. booleansAsString supplies the display labels for these flags.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName

class PatientReportedSymptomNotification: BackendModel() {
    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("notify_if_too_high")
    var notifyIfTooHigh: Boolean? = null

    @SerializedName("monday")
    var monday: Boolean? = null

    @SerializedName("tuesday")
    var tuesday: Boolean? = null

    @SerializedName("wednesday")
    var wednesday: Boolean? = null

    @SerializedName("thursday")
    var thursday: Boolean? = null

    @SerializedName("friday")
    var friday: Boolean? = null

    @SerializedName("saturday")
    var saturday: Boolean? = null

    @SerializedName("sunday")
    var sunday: Boolean? = null

    /**
     * Each call returns a new array: seven weekday labels from Monday to Sunday, then one more
     * label at index 7. The fields declare notifyIfTooHigh first, so callers pair labels by index,
     * not by field order.
     */
    fun booleansAsString(): Array<String> {
        return arrayOf("Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag", "Søndag", "Påmindelse ved høj registrering")
    }

    override fun server_name(): String {
        return "symptom_notification"
    }

    override fun url_path(): String {
        return "v17/symptom_notifications"
    }
}
