/*
 * Keeps a local copy of the food item catalogue, with each record keyed by the server's id in
 * serverId. storeAll walks the food_items array in the parsed global data and saves only items
 * whose server id has no stored row yet, so calling it again adds nothing already stored.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.sugarcipherlib.SugarRecord

import org.json.JSONArray
import org.json.JSONObject

class FoodItem : SugarRecord() {

    @SerializedName("title")
    var title: String = ""

    @SerializedName("calcium")
    var calcium: Double = 0.0

    @SerializedName("d_vitamin")
    var dVitamin: Double = 0.0

    @SerializedName("portion_size")
    var portionSize: Double = 0.0

    @SerializedName("portion_unit")
    var portionUnit: String = ""

    @SerializedName("server_id")
    var serverId: Long = 0

    // Stores every food item from the global data that is not saved yet
    fun storeAll() {
        val json = JSONParser.get().globalDataJSON
        // Throws if food_items is missing or is not a JSON array.
        val food_items = json.get("food_items") as JSONArray

        (0..(food_items.length() - 1)).forEach {
            val item_json = food_items.get(it) as JSONObject

            val food_item = FoodItem()

            val server_id = item_json.getLong("server_id")

            // The lookup runs per item against the stored rows, so an existing record is left
            // untouched even if its fields differ in the JSON.
            val already_exists = SugarRecord.find(FoodItem::class.java, "server_id = ?", server_id.toString()).any()

            if (!already_exists) {
                food_item.serverId = server_id
                food_item.title = item_json.getString("title")
                food_item.calcium = item_json.getDouble("calcium")
                food_item.dVitamin = item_json.getDouble("d_vitamin")
                food_item.portionSize = item_json.getDouble("portion_size")
                food_item.portionUnit = item_json.getString("portion_unit")

                food_item.save()
            }
        }
    }
}
