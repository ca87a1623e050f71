/*
 * Models a choice question. build parses the options and selection limits from JSON, and the other
 * methods use the options' checked flags to produce display text, selected values and points. When
 * the UI has supplied checkBoxes, isAnswered uses their live state instead. toJson merges each
 * option back into the caller's JSON array by position.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import android.widget.CheckBox

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChoiceInput : Input() {
    var choiceOptions: List<Option>? = null
    var checkBoxes: List<CheckBox>? = null
    var default_value = -1
    var minOptions = 1
    var maxOptions = 1

    @Throws(JSONException::class)
    fun build(io: JSONObject): ChoiceInput {
        val ops = ArrayList<Option>()
        // Each option requires title, value and checked, and min_options and max_options below are
        // also required; a missing one throws. point defaults to 0, color to empty, image to null,
        // and default_value stays -1 when absent.
        val options = io.getJSONArray("choice_options")

        for (i in 0 until options.length()) {
            val option = options.getJSONObject(i)

            val op = Option()
            op.title = option.getString("title")
            op.value = option.getInt("value")

            op.point = try {
                option.getInt("point")
            } catch (e: JSONException) {
                0
            }

            op.checked = option.getBoolean("checked")

            op.color = try {
                option.getString("color")
            } catch (e: JSONException) {
                ""
            }

            op.image = try {
                option.getString("image")
            } catch (e: JSONException) {
                null
            }

            ops.add(op)
        }

        try {
            default_value = io.getInt("default_value")
        } catch (e: JSONException) {}

        minOptions = io.getInt("min_options")
        maxOptions = io.getInt("max_options")
        choiceOptions = ops

        return this
    }

    /**
     * Joins the titles of checked options in order, e.g. A checked, B not, C checked gives "A, C";
     * if none are checked, the result is an empty string.
     */
    override fun formattedValue(): String {
        var str = java.lang.StringBuilder()
        var i = 0
        choiceOptions?.forEach { option ->
            if (option.checked) {
                if (i > 0) {
                    str.append(", ")
                }
                str.append(option.title)
                i += 1
            }
        }

        return str.toString()
    }

    @Throws(JSONException::class)
    override fun toJson(i: JSONObject): JSONObject {
        // Options are paired with existing entries by index, so i must already hold a
        // choice_options array at least as long as choiceOptions, or getJSONObject throws.
        val choiceOptions = i.getJSONArray("choice_options")
        val c = JSONArray()

        this.choiceOptions?.forEachIndexed { index, option ->
            var o = choiceOptions.getJSONObject(index)
            c.put(option.toJson(o))
        }

        i.put("choice_options", c)

        return i
    }

    fun values(): ArrayList<Int> {
        var arr = java.util.ArrayList<Int>()
        // field must be set before this is called, or the !! throws; a hidden field yields an
        // empty list, and the same holds for points.
        choiceOptions?.forEach { option ->
            if (option.checked && !field!!.hidden) arr.add(option.value)
        }
        return arr
    }

    fun points(): ArrayList<Int> {
        var arr = java.util.ArrayList<Int>()
        choiceOptions?.forEach { option ->
            if (option.checked && !field!!.hidden) arr.add(option.point)
        }
        return arr
    }

    override fun isAnswered(): Boolean {
        // Counts checked boxes when there are any, otherwise checked options.
        if (checkBoxes != null && checkBoxes!!.isNotEmpty()) {
            val checkBoxes = checkBoxes!!.filter { checkBox -> checkBox.isChecked }
            // Only minOptions is checked here, e.g. minOptions 2 with one box ticked returns
            // false.
            return checkBoxes.count() >= minOptions
        } else {
            val checkBoxes = choiceOptions?.filter { option -> option.checked }
            return (checkBoxes?.count() ?: 0) >= minOptions
        }
    }
}
