/*
 * Represents a blood sugar reading. It adds a prandial flag, which defaults to 1, to
 * SingleValueData.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

class BloodSugarMeasurement : SingleValueData() {
    @SerializedName("prandial")
    var prandial: Int = 1

    override fun server_name(): String {
        return "blood_sugar"
    }

    override fun url_path(): String = "v19/blood_sugars"
}
