/*
 * Binds an EditText in an inflated view to a TextInput. It shows the stored value, and on every
 * edit it writes the text back to the input and refreshes the input's warning. When a maximum
 * length is set, it also enforces that length and updates a character counter.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.input.TextInput

class TextField : Field() {
    companion object {
        fun build(
            context: Context,
            view: View,
            input: TextInput
        ) {
            try {
                val text = view.findViewById<EditText>(R.id.text_field_value)
                // The text is set before the watcher is attached, so loading the stored value does
                // not fire afterTextChanged.
                text.setText(input.value)
                text.addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        input.value = s.toString()
                        // This runs after value is updated, so the warning reflects the new text.
                        input.setWarning(context)
                        // max length
                        if (input.maxLength > 0) {
                            // Assigning filters replaces any existing ones; with maxLength 10 and
                            // the text abc, the counter reads 3/10 karakterer.
                            text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(input.maxLength))
                            val charactersView = view.findViewById<TextView>(R.id.text_field_characters)
                            charactersView.text = "${s.toString().length}/${input.maxLength} karakterer"
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
            } catch (e: Exception) {}
        }
    }
}
