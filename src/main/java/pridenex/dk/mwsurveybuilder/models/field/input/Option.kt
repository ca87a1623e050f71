/*
 * Holds one selectable answer: its display title, numeric value, color, optional image, point and
 * checked state.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import org.json.JSONObject

class Option() {
    var title: String = ""
    var value: Int = 0
    var checked = false
    var color: String = ""
    var image: String? = null

    var point: Int = 0

    override fun toString(): String {
        return "Option(title='$title', value=$value, checked=$checked, color='$color', image=$image)"
    }

    /**
     * Writes only the checked flag into the caller's object and returns that same object.
     */
    fun toJson(o: JSONObject): JSONObject{
        o.put("checked",checked)
        return o
    }
}
