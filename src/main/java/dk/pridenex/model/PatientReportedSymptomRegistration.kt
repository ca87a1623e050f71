/*
 * A Gson-mapped measured symptom value together with its limits. The status methods classify value
 * against lowerLimit and upperLimit as high, medium or OK, either as text or as a pill drawable.
 * measuredAt serves as its DateSortable date.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.patient_reported.DateSortable
import java.util.Date

class PatientReportedSymptomRegistration: UuidBackendModel(), DateSortable {
    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("editable")
    var editable: Boolean? = null

    @SerializedName("handled_at")
    var handledAt: Date? = null

    @SerializedName("handled_by")
    var handledBy: String? = null

    @SerializedName("lower_limit")
    var lowerLimit: Int? = null

    @SerializedName("max")
    var max: Int? = null

    @SerializedName("measured_at")
    var measuredAt: Date? = null

    @SerializedName("shared")
    var shared: Boolean? = null

    @SerializedName("symptom_template_id")
    var symptomTemplateId: Long? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("upper_limit")
    var upperLimit: Int? = null

    @SerializedName("value")
    var value: Int? = null

    fun statusText(): String {
        // The medium check runs first so that missing limits fail before the value is checked
        val medium = statusMedium()
        // High is tested before medium. With limits 3 and 7, value 7 gives "Høj", 5 gives "Middel"
        // and 2 gives "OK".
        val statusText = when {
            statusTooHigh() -> "Høj"
            medium -> "Middel"
            else -> "OK"
        }

        return statusText
    }

    /**
     * Requires value and upperLimit to be set. Equality counts as high, so value 7 with upper
     * limit 7 is high.
     */
    fun statusTooHigh(): Boolean = value!! >= upperLimit!!

    /**
     * until excludes upperLimit, so with lower 3 and upper 7 medium covers 3 to 6. If lower is not
     * below upper, the range is empty and this is always false.
     */
    fun statusMedium(): Boolean = value in lowerLimit!!.until(upperLimit!!)

    fun statusColorResource(): Int {
        // Repeats the rules of statusMedium and statusTooHigh so the color matches statusText: red
        // for high, yellow for medium and green otherwise.
        val medium = value in lowerLimit!!.until(upperLimit!!)
        val color = when {
            value!! >= upperLimit!! -> R.drawable.pill_red
            medium -> R.drawable.pill_yellow
            else -> R.drawable.pill_green
        }

        return color
    }

    override fun sortingDate(): Date? = measuredAt

    override fun server_name(): String {
        return "symptom_registration"
    }

    override fun url_path(): String {
        return "v19/symptom_registrations"
    }
}
