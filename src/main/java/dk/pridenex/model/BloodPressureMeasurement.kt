/*
 * Represents one blood pressure reading that is exchanged with the backend under the names given
 * by server_name and url_path, with fields mapped through Gson. Sorting through IDateArrangeable
 * uses measuredAt. filledBy turns the two source fields into a single label.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.modules.my_data.IMeasurement

import java.io.Serializable
import java.util.Date

class BloodPressureMeasurement() : UuidBackendModel(), IMeasurement, IDateArrangeable, Serializable {

    override val dateToSort: Date? get() {
        return measuredAt
    }

    override fun server_name(): String {
        return "blood_pressure"
    }

    override fun url_path(): String = "v19/blood_pressures"

    @SerializedName("signed_at")
    override var signedAt: Date? = null
    @SerializedName("measured_at")
    override var measuredAt: Date? = null
    @SerializedName("cpr")
    override var cpr: String = ""
    @SerializedName("note")
    override var note: String = ""
    @SerializedName("deleted_at")
    override var deletedAt: Date? = null
    @SerializedName("pulse")
    var pulse: Int = 0
    @SerializedName("systolic")
    var systolic: Int = 0
    @SerializedName("diastolic")
    var diastolic: Int = 0
    @SerializedName("filled_by_user")
    var filledByUser: Boolean? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("api_url")
    var apiUrl: String? = null


    val filledBy: String? get() {
        // When filledByUser is true, this returns the fixed staff label. When it is false or null,
        // it returns relativeName, which can itself be null.
        return if (filledByUser == true) {
            "Sygehuspersonale"
        } else {
            if (relativeName != null) relativeName else null
        }
    }


}
