/*
 * Holds the estimated delivery date for a cpr and patient group and turns it into a "weeks + days"
 * text by counting back from 280 days.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.Days

class EstimatedDateOfDelivery: BackendModel() {

    @SerializedName("cpr") var cpr: String? = null
    @SerializedName("delivery_estimated_at") var deliveryEstimatedAt: Date? = null
    @SerializedName("patient_group_id") var patientGroupId: Long = 0
    @SerializedName("api_url") var apiUrl: String? = null

    private fun daysLeft(): Int {
        val now = DateTime(Date())
        // The start is pulled back hourOfDay+1 hours, so 14:30 becomes 23:30 the day before; with
        // delivery 140 whole days after that, 280-140 gives 140, which atWeek shows as "20 + 0".
        val days = Days.daysBetween(now.minusHours(now.hourOfDay + 1), DateTime(deliveryEstimatedAt))
        return 280 - days.days
    }

    private fun weeksLeft(): Int {
        return (daysLeft() / 7)
    }

    private fun remainderDaysLeft(): Int {
        return (daysLeft() % 7)
    }

    fun atWeek(): String {
        return "${weeksLeft()} + ${remainderDaysLeft()}"
    }

    override fun server_name(): String {
        return "estimated_date_of_delivery"
    }

    override fun url_path(): String {
        return "/v11/estimated_date_of_deliveries"
    }
}
