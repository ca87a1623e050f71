/*
 * Describes one logged food entry that Gson maps from snake_case JSON keys. server_name and
 * url_path tell the BackendModel base which resource it belongs to, and the nutrient values sit
 * beside the id of the linked food item.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class FoodEntry : BackendModel(), Serializable {

    override fun server_name(): String = "food_entry"
    override fun url_path(): String = "v15/food_entries"

    @SerializedName("title")
    var title: String = ""

    @SerializedName("amount")
    var amount: Double = 0.0

    @SerializedName("food_item_id")
    var foodItemId: Long = 0

    @SerializedName("calcium")
    var calcium: Double = 0.0

    @SerializedName("d_vitamin")
    var dVitamin: Double = 0.0

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("created_at")
    var createdAt: Date? = null
}
