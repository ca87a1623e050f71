/*
 * Holds three integer thresholds and two texts, filled by Gson from the JSON key on each field,
 * and turns the thresholds into three zone labels in L/min.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class PeakflowScheme : BackendModel() {

    @SerializedName("bottom_value")
    var bottomValue: Int? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("middle_value")
    var middleValue: Int? = null

    @SerializedName("middle_value_text")
    var middleValueText: String? = null

    @SerializedName("top_value")
    var topValue: Int? = null

    @SerializedName("top_value_text")
    var topValueText: String? = null

    override fun server_name(): String {
        return "peakflow_schemes"
    }

    override fun url_path(): String {
        return "v16/peakflow_schemes"
    }

    /**
     * Runs from top down to middle over three lines, e.g. 500 and 400 give "500 L/min", an arrow,
     * "400 L/min"; an unset value prints as "null".
     */
    val greenValuesText
        get() = "$topValue L/min\n⬇︎\n$middleValue L/min"

    val yellowValuesText
        get() = "$middleValue L/min\n⬇︎\n$bottomValue L/min"

    val redValueText
        get() = "Under $bottomValue L/min"

}
