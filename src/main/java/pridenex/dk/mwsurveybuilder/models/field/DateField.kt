/*
 * Turns a layout's date text box into a tap-to-pick control. Focusing the box opens a DatePicker
 * and hides the keyboard. A chosen date is shown in display format, and its ISO 8601 string with
 * milliseconds and zone offset is written to input.value. An existing value preselects the picker
 * and replaces the placeholder text.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.input.DateInput
import dk.pridenex.mitforloeb.util.DatePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.OnDateSelectedListener

class DateField: Field() {
    companion object {
        fun build(context: Context, view: View, input: DateInput) {
            val editText = view.findViewById<EditText>(R.id.input_date)
            editText.setText("Vælg dato...")
            val datePicker = DatePicker()
            // TYPE_NULL blocks typed text, so the field changes only through the picker.
            editText.setRawInputType(InputType.TYPE_NULL)
            if (input.value != null) {
                datePicker.setDate(input.date())
                editText.setText(DateUtil.formatDate(input.date()))
            }
            editText.setOnFocusChangeListener(object: View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (v.hasFocus()) {
                        // The cast throws unless context is an Activity.
                        datePicker.showDatePicker(context as Activity)
                        DeviceUtil.hideKeyboard(context)
                    }
                }
            })
            datePicker.setOnDateSelectedListener(object: OnDateSelectedListener {
                override fun onDateSelected(selectedDate: Date) {
                    editText.setText(DateUtil.formatDate(selectedDate))
                    val iso8601: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
                    input.value = iso8601.format(selectedDate)
                    // Moving focus to the hidden field lets the next tap on the date box gain
                    // focus again and reopen the picker.
                    view.findViewById<EditText>(R.id.hidden_focusable).requestFocus()
                }
            })
        }
    }
}
