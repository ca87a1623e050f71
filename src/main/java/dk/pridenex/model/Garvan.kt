/*
 * Holds one risk calculation result and turns its fractional five- and ten-year risk factors into
 * whole percentages and a three-step level.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class Garvan : BackendModel() {
    override fun server_name(): String = "garvan"
    override fun url_path(): String = "v10/garvans"

    @SerializedName("risk_factor_five")
    var riskFactorFive: Double = 0.0

    @SerializedName("risk_factor_ten")
    var riskFactorTen: Double = 0.0

    @SerializedName("falls_within_12_months")
    var fallsWithin12Months: Int = 0

    @SerializedName("fractures_after_fifty")
    var fracturesAfterFifty: Int = 0

    @SerializedName("calculation_done_at")
    var calculationDoneAt: Date? = null

    @SerializedName("dxa_scanning_id")
    var dxaScanningId: Long = 0

    @SerializedName("age")
    var age: Int = 0

    @SerializedName("cpr")
    var cpr: String = ""

    /**
     * Rounds to the nearest whole percent. For example, 0.074 becomes 7.4 and then 7.
     */
    fun getRisk5Percentage(): Int = Math.round(riskFactorFive * 100).toInt()
    fun getRisk10Percentage(): Int = Math.round(riskFactorTen * 100).toInt()

    // 1 = low, 2 = middle, 3 = high

    fun getRiskLevel5(): Int = when {
        getRisk5Percentage() > 10 -> 3
        getRisk5Percentage() <= 10 && getRisk5Percentage() >= 5 -> 2
        else -> 1
    }

    fun getRiskLevel10(): Int = when {
        getRisk10Percentage() > 10 -> 3
        getRisk10Percentage() <= 10 && getRisk10Percentage() >= 5 -> 2
        else -> 1
    }
}
