/*
 * Represents display-only HTML content that takes no answer: it always counts as answered and adds
 * nothing to the JSON it is given.
 */
package pridenex.dk.mwsurveybuilder.models.field.input

import android.text.Html

import org.json.JSONObject

class StaticTextInput(): Input() {
    var content: String = ""

    fun build(io: JSONObject): StaticTextInput{
        content = io.getString("content")
        return this
    }

    override fun toJson(i: JSONObject): JSONObject {
        return i
    }

    override fun formattedValue(): String {
        // Parses the HTML and keeps only its plain text, dropping the markup.
        return Html.fromHtml(content).toString()
    }

    override fun isAnswered(): Boolean {
        return true
    }

    override fun toString(): String {
        return "StaticTextInput(content='$content')"
    }


}
