/*
 * Holds an image answer's value and quality from JSON; quality is required and overwrites the 256
 * default.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import org.json.JSONException
import org.json.JSONObject

class ImageInput : Input() {
    var value: String? = null
    var quality: Int = 256

    @Throws(JSONException::class)
    fun build(io: JSONObject): ImageInput {
        quality = io.getInt("quality")

        try {
            value = io.getString("value")
        } catch (e: JSONException) {}

        if (value == "null") {
            value = null
        }

        return this
    }

    @Throws(JSONException::class)
    override fun toJson(i: JSONObject): JSONObject {
        i.put("value", value)
        return i
    }

    /**
     * Whether it counts as answered depends on the owning field's image, not on value, and it is
     * false when no field is set.
     */
    override fun isAnswered(): Boolean = !field?.image.isNullOrBlank()

    override fun formattedValue(): String = ""
}
