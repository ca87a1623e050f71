/*
 * Holds one set of protein, glucose, nitrite, leukocyte and blood readings, with each field filled
 * from the JSON key named in its SerializedName annotation. The companion helpers turn the graded
 * values into display text and parse that text back. toString uses the same helpers, so its output
 * can be read back by stringToMeasure and stringToNitrite. dateToSort lets lists order these
 * readings by measuredAt.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import java.io.Serializable
import java.util.Date

class UrinstixMeasurement : UuidBackendModel(), IMeasurement, IDateArrangeable, Serializable {

    @SerializedName("protein")
    var protein: Int? = null

    @SerializedName("glucose")
    var glucose: Int? = null

    @SerializedName("nitrite")
    var nitrite: Boolean? = null

    @SerializedName("leukocytes")
    var leukocytes: Int? = null

    @SerializedName("blood")
    var blood: Int? = null

    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("measured_at")
    override var measuredAt: Date? = null

    @SerializedName("signed_at")
    override var signedAt: Date? = null

    @SerializedName("filled_by_user")
    var filledByUser: Boolean? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("note")
    override var note: String = ""

    @SerializedName("cpr")
    override var cpr: String = ""

    @SerializedName("deleted_at")
    override var deletedAt: Date? = null

    /**
     * When filledByUser is true this returns the fixed staff label. When it is false or null it
     * falls back to relativeName, which may itself be null.
     */
    val filledBy: String?
        get() {
            return if (filledByUser == true) "Sygehuspersonale" else relativeName
        }

    override val dateToSort: Date?
        get() = measuredAt

    override fun toString(): String {
        return "Protein: ${measureAsString(protein)}, " +
                "Glukose: ${measureAsString(glucose)}, " +
                "Nitrite: ${nitriteAsString(nitrite)}, " +
                "Leukocytter: ${measureAsString(leukocytes)}, " +
                "Blod: ${measureAsString(blood)}"
    }

    override fun server_name(): String {
        return "urinstix"
    }

    override fun url_path(): String {
        return "v19/urinstixes"
    }

    companion object {
        /**
         * Maps null to "-", 0 to "Negativ" and any other grade to a plus sign followed by the
         * grade, so 2 becomes "+2".
         */
        fun measureAsString(measure: Int?): String {
            if (measure == null) {
                return "-"
            } else if (measure == 0) {
                return "Negativ"
            } else {
                return "+$measure"
            }
        }

        fun nitriteAsString(nitrite: Boolean?): String {
            if (nitrite == null) {
                return "-"
            } else if (nitrite) {
                return "Positiv"
            } else {
                return "Negativ"
            }
        }

        /**
         * This is the inverse of measureAsString. For "+3", substring(1) gives "3", which parses
         * to 3. Empty text or text whose remainder is not an integer throws NumberFormatException.
         */
        fun stringToMeasure(value: String): Int? {
            return when (value) {
                "Negativ" -> 0
                "-" -> null
                else -> value.substring(1).toInt()
            }
        }

        /**
         * Any text other than "Negativ" or "-" maps to true, so "Positiv" and unknown text give
         * the same result.
         */
        fun stringToNitrite(value: String): Boolean? {
            return when (value) {
                "Negativ" -> false
                "-" -> null
                else -> true
            }
        }
    }
}
