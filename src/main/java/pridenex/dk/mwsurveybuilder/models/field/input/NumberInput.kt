/*
 * Holds an optional integer answer read from and written to JSON under the value key.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import org.json.JSONException
import org.json.JSONObject

class NumberInput : Input() {
    var value: Int? = null
    var defaultValue: Int = -1

    fun build(io: JSONObject): NumberInput {
        try {
            // Both keys share one try, so a missing value also skips default_value, leaving it at
            // -1.
            value = io.getInt("value")
            defaultValue = io.getInt("default_value")
        } catch (e: JSONException) {
        }

        return this
    }

    @Throws(JSONException::class)
    override fun toJson(i: JSONObject): JSONObject {
        i.put("value", value)
        return i
    }

    override fun formattedValue(): String {
        // A null value gives the text null.
        return value.toString()
    }

    override fun isAnswered(): Boolean =
        if (value == null) {
            false
        } else {
            true
        }
}
