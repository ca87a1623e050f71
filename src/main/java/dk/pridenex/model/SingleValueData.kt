/*
 * Holds one numeric measurement with its measure, timestamps, note and who filled it in, serving
 * as an IMeasurement that sorts by measurement time; the class is open to subclassing.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import java.io.Serializable
import java.util.Date

open class SingleValueData : UuidBackendModel(), IMeasurement, IDateArrangeable, Serializable {
    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("deleted_at")
    override var deletedAt: Date? = null

    @SerializedName("filled_by_user")
    var filledByUser: Boolean? = null

    @SerializedName("measure")
    var measure: String? = null

    @SerializedName("measured_at")
    override var measuredAt: Date? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("signed_at")
    override var signedAt: Date? = null

    @SerializedName("value")
    var value = 0.0

    @SerializedName("cpr")
    override var cpr = ""

    @SerializedName("note")
    override var note = ""

    override fun server_name() = "single_value"

    override fun url_path() = "v19/single_values"

    /**
     * True filledByUser yields the fixed label; false or null falls back to relativeName, which
     * may itself be null.
     */
    val filledBy: String?
        get() = if (filledByUser == true) "Sygehuspersonale" else relativeName

    /**
     * Null when measuredAt is unset.
     */
    override val dateToSort: Date? get() = measuredAt
}
