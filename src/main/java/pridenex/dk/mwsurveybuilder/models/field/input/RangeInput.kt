/*
 * Models a numeric range answer bounded by min and max. build fills the fields from JSON, toJson
 * writes only the current value, and createDividerArray derives evenly spaced labels for the
 * scale. The range always counts as answered.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

class RangeInput(): Input() {
    var min: Int = 0
    var max: Int = 10
    var step: Int = 1
    var measure: String = ""
    var value: Int = 0
    var vertical: Boolean = false
    var minText: String = ""
    var maxText: String = ""
    var dividers: Int = 2
    var smileyEnabled: Boolean = false

    /**
     * The keys min, max, step, measure and value are required, so a missing one throws
     * JSONException. The later keys share one try block, so the first missing one stops reading
     * the rest and leaves their defaults in place.
     */
    fun build(io: JSONObject): RangeInput {
        min = io.getInt("min")
        max = io.getInt("max")
        step = io.getInt("step")
        measure = io.getString("measure")
        value = io.getInt("value")
        try{
            vertical = io.getBoolean("vertical")
            if(!io.isNull("min_text"))minText = io.getString("min_text")
            if(!io.isNull("max_text"))maxText = io.getString("max_text")
            dividers = io.getInt("dividers")
            smileyEnabled = io.getBoolean("smiley_enabled")
        }catch (e: JSONException){
            Log.w("OLD SCHEMA", "Missing input fields")
        }
        return this
    }

    override fun toJson(i: JSONObject): JSONObject {
        i.put("value", value)
        return i
    }

    override fun formattedValue(): String {
        return "$value"
    }

    // Evenly spaced divider labels starting at min
    fun createDividerArray(): Array<String>{
        val out = Array(this.dividers){""}
        if(dividers < 1) return out
        out[0] = min.toString()
        // Integer division truncates the interval, so the last label can fall short of max: with
        // min 0, max 10 and dividers 4, the interval is 3 and the labels are 0, 3, 6, 9.
        val interval : Int = if(dividers > 1) (max - min)/(dividers - 1) else 0
        var prevValue: Int = min
        for(i in 2..dividers){
            prevValue+=interval
            out[i - 1] = prevValue.toString()
        }
        return out
    }

    override fun isAnswered(): Boolean {
        return true
    }

    override fun toString(): String {
        return "RangeInput(min=$min, max=$max, step=$step, measure='$measure', value=$value, vertical=$vertical, minText=$minText, maxText=$maxText, dividers=$dividers, smileyEnabled=$smileyEnabled)"
    }


}
