/*
 * Holds one reading from a wearable device, linked to that device by handed_device_id, which
 * WearablesDevice.measurementsCount matches against its server id. Vital values and battery level
 * are kept as strings, and a null measured_at keeps the row out of that count.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.util.Date

class WearablesMeasurement : BackendModel() {

    @SerializedName("handed_device_id")
    var handedDeviceId: Long = 0

    @SerializedName("measured_at")
    var measuredAt: Date? = null

    @SerializedName("respiration")
    var respiration: String = ""

    @SerializedName("heart_rate")
    var heartRate: String = ""

    @SerializedName("blood_oxygenation")
    var bloodOxygenation: String = ""

    @SerializedName("temperature")
    var temperature: String = ""

    @SerializedName("battery")
    var battery: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("cpr")
    var cpr: String = ""

    override fun server_name(): String {
        return "wearables_measurement"
    }

    override fun url_path(): String {
        return "v19/wearables_measurements"
    }
}
