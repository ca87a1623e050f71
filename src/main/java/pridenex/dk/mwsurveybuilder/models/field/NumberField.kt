/*
 * Connects a numeric text box to a NumberInput: it fills the box from the stored value, and on
 * every edit it parses the text back into the value and calls VisibilityRule.valueChanged with
 * this question's id so that dependent rules are checked again.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.input.NumberInput
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class NumberField : Field() {

    companion object {

        fun build(view: View, input: NumberInput, id: String) {
            try {
                val editText: EditText = view.findViewById(R.id.number_input)

                // Both null and -1 mean no answer, and either one leaves the box empty.
                if (input.value != null && input.value != -1) {
                    editText.setText(input.value.toString())
                }

                editText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        input.value = if (s != null && !s.isBlank()) {
                            // "42" stores 42, while "12a" or an empty box stores defaultValue
                            // rather than the last valid number.
                            s.toString().toIntOrNull() ?: input.defaultValue
                        } else {
                            input.defaultValue
                        }

                        VisibilityRule.valueChanged(id)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })

            } catch (ex: Exception) {

            }
        }

    }

}
