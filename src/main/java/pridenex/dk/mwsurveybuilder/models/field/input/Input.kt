/*
 * Base for answer types: each writes itself into JSON, reports whether it is answered and gives
 * display text.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import pridenex.dk.mwsurveybuilder.models.field.Field

import org.json.JSONException
import org.json.JSONObject

abstract class Input {
    var field: Field? = null

    @Throws(JSONException::class)
    abstract fun toJson(i: JSONObject): JSONObject
    abstract fun isAnswered(): Boolean
    abstract fun formattedValue(): String
}
