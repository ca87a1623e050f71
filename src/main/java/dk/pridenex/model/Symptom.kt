/*
 * Records a symptom entry as an IMeasurement: a code, an intensity, a note and timestamps, plus
 * who filled it in, sorting by measurement time like SingleValueData.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import java.io.Serializable
import java.util.Date

class Symptom : UuidBackendModel(), IMeasurement, IDateArrangeable, Serializable {
    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("code")
    var code = ""

    @SerializedName("deleted_at")
    override var deletedAt: Date? = null

    @SerializedName("filled_by_user")
    var filledByUser: Boolean? = null

    @SerializedName("cpr")
    override var cpr = ""

    /**
     * Plain integer with default 0; no range is enforced here.
     */
    @SerializedName("intensity")
    var intensity = 0

    @SerializedName("measured_at")
    override var measuredAt: Date? = null

    @SerializedName("note")
    override var note = ""

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("signed_at")
    override var signedAt: Date? = null

    /**
     * Builds a debug string from the code, server id, intensity, note and the measured, dirty and
     * deleted timestamps.
     */
    override fun toString(): String {
        return "Symptom{" +
                "code='" + code + '\'' +
                ", serverID=" + serverID +
                ", intensity=" + intensity +
                ", note='" + note + '\'' +
                ", measuredAt=" + measuredAt +
                ", dirtyAt=" + dirtyAt +
                ", intensity=" + intensity +
                ", note='" + note + '\'' +
                ", measuredAt=" + measuredAt +
                ", deletedAt=" + deletedAt +
                '}'
    }

    /**
     * Same rule as SingleValueData.filledBy: true gives the fixed label, false or null gives
     * relativeName.
     */
    val filledBy: String? get() = if (filledByUser == true) "Sygehuspersonale" else relativeName

    override fun server_name() = "symptom"

    /**
     * Null when measuredAt is unset.
     */
    override val dateToSort: Date? get() = measuredAt

    override fun url_path() = "v19/symptoms"
}
