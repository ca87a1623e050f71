/*
 * Describes a wearable device given to a patient. The annotations map its dates, type, cpr and
 * login fields to their serialized names. It also counts the stored measurements that point to it
 * through handed_device_id.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date

class WearablesDevice : BackendModel() {

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("returned_at")
    var returnedAt: Date? = null

    @SerializedName("title")
    var title: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("coala_email")
    var coalaEmail: String = ""

    @SerializedName("coala_password")
    var coalaPassword: String = ""

    /** Number of this device's measurements that have a measurement time */
    fun measurementsCount(): Int {
        // Matches handed_device_id against this device's server id, passed as a string query
        // argument, and leaves out rows whose measured_at is null.
        return SugarRecord.count(
                WearablesMeasurement::class.java,
                "handed_device_id = ? AND measured_at IS NOT NULL",
                getServerID().toString()).toInt()
    }

    override fun server_name(): String {
        return "wearables_device"
    }

    override fun url_path(): String {
        return "v19/wearables_devices"
    }
}
