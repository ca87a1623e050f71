/*
 * Stores a date or date-time answer as its raw string. It formats the answer for display with or
 * without the time, depending on withTime, and parses it into a Date on request.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import dk.pridenex.mitforloeb.util.DateUtil

import org.json.JSONException
import org.json.JSONObject

class DateInput(private val withTime: Boolean): Input() {
    var value: String? = null

    fun build(io: JSONObject): DateInput {
        try {
            value = io.getString("value")
            // The literal string null is treated as no value.
            if (value == "null") {
                value = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return this
    }

    @Throws(JSONException::class)
    override fun toJson(i: JSONObject): JSONObject {
        i.put("value", value)
        return i
    }

    override fun isAnswered(): Boolean = !value.isNullOrBlank()

    override fun formattedValue(): String {
        return if (value.isNullOrBlank()) {
            ""
        } else {
            // Text that does not match the pattern is shown unchanged.
            try {
                val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value)
                if (withTime) {
                    DateUtil.formatDateTime(f)
                } else {
                    DateUtil.formatDate(f)
                }
            } catch (e: ParseException) {
                "${value}"
            }
        }
    }

    fun date(): Date {
        // A non-null value is required here. Slashes become dashes, and any string shorter than
        // the 19 characters of the full pattern gets T00:00:00 appended, so a date-only value
        // parses as midnight.
        val dashedValue = value!!.replace("/", "-")
        val dateAsString = if (dashedValue.length < 19) {
            dashedValue + "T00:00:00"
        } else {
            dashedValue
        }

        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY)
        return formatter.parse(dateAsString)
    }
}
