/*
 * Holds a computed answer as plain text, read from and written back to JSON under the value key.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import org.json.JSONException
import org.json.JSONObject

class CalculatedInput : Input() {
    var value: String = ""

    fun build(io: JSONObject): CalculatedInput {
        try {
            // If the key is missing, value stays empty after the trace is printed.
            value = io.getString("value")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this
    }
    
    @Throws(JSONException::class)
    override fun toJson(i: JSONObject): JSONObject {
        i.put("value", value)
        return i
    }

    override fun formattedValue(): String = value

    /**
     * It always counts as answered, even when value is empty.
     */
    override fun isAnswered(): Boolean = true

    override fun toString(): String =
        "CalculatedInput(value='$value')"
}
