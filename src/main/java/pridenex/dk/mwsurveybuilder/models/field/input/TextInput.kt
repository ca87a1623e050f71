/*
 * Models a free-text answer with length limits. build reads the value and limits from JSON,
 * isValidInput judges them, and setWarning puts a red border on the field's layout when the value
 * is invalid. isAnswered sets hasPassedMinimum first, so once it has been called, an empty or
 * short value no longer passes.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import android.content.Context

import androidx.core.content.ContextCompat

import pridenex.dk.mwsurveybuilder.R

import org.json.JSONException
import org.json.JSONObject

class TextInput (): Input() {
    var value: String = ""
    var hasPassedMinimum: Boolean = false
    var minLength: Int = 1
    var maxLength: Int = 0
    var color: String = ""

    /**
     * The color key is optional, and a missing key leaves color empty; the other three keys are
     * required.
     */
    fun build(io: JSONObject): TextInput {
        value = io.getString("value")
        minLength = io.getInt("min_length")
        maxLength = io.getInt("max_length")
        try {
            color = io.getString("color")
        }catch (e:JSONException){}
        return this
    }

    override fun isAnswered(): Boolean {
        hasPassedMinimum = true
        return isValidInput()
    }

    fun setWarning(context: Context){
        if(!isValidInput()){
            field!!.layout?.background = ContextCompat.getDrawable(context, R.drawable.red_border)
        }
        else{
            field!!.layout?.background = null
        }
    }

    // Input counts as valid until the minimum length has been reached once
    private fun isValidInput(): Boolean{
        if(value.length >= minLength) hasPassedMinimum = true
        if(hasPassedMinimum){
            // A blank value is valid only when no minimum length is set.
            if(value.isBlank()) return minLength == 0
            // A maxLength of 0 means there is no upper limit: with min 2 and max 0, any value of 2
            // or more characters is accepted.
            if(maxLength == 0) return value.length >= minLength
            return minLength <= value.length && maxLength >= value.length
        }
        return true
    }

    override fun toJson(i: JSONObject): JSONObject {
        i.put("value",value)
        return i
    }

    override fun formattedValue(): String {
        return value
    }

    override fun toString(): String {
        return "TextInput(value='$value', minLength=$minLength, maxLength=$maxLength, color='$color')"
    }


}
