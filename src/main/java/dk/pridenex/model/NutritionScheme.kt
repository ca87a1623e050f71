/*
 * Holds a nutrition scheme as a Gson-mapped model. Each property is read from and written to the
 * JSON key named in its @SerializedName. The class plugs into BackendModel by returning a fixed
 * server name and URL path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class NutritionScheme : BackendModel() {
    @SerializedName("fm85")
    var fm85: Float = 0f

    @SerializedName("phosphate")
    var phosphate: Float = 0f

    /**
     * Gson uses the annotated key, so the property name phostphateTimesPerDay can change without
     * altering the JSON field.
     */
    @SerializedName("phosphate_times_per_day")
    var phostphateTimesPerDay: Int = 0

    @SerializedName("d_vitamin")
    var dVitamin: Int = 0

    @SerializedName("iron")
    var iron: Int = 0

    @SerializedName("coefficient")
    var coefficient: Int = 0

    @SerializedName("meals_per_day")
    var mealsPerDay: Int = 0

    @SerializedName("weight")
    var weight: Float = 0f

    @SerializedName("milk_per_day")
    var milkPerDay: Int = 0

    @SerializedName("milk_per_meal")
    var milkPerMeal: Int = 0

    @SerializedName("signed_at")
    var signedAt: Date? = null

    @SerializedName("name_of_signer")
    var nameOfSigner: String = ""

    @SerializedName("cpr")
    var cpr: String = ""


    override fun server_name(): String {
        return "nutrition_schema"
    }

    override fun url_path(): String {
        return "v8/nutrition_schemes"
    }

}
