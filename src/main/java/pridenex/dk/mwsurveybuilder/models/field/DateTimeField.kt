/*
 * Wires a layout's date text box to a DateTimePicker so the user can pick a date and time. Focus
 * opens the picker and hides the keyboard. The chosen moment is shown through
 * DateUtil.formatDateTime and stored in input.value as an ISO 8601 string with milliseconds and
 * zone offset. Unlike DateField it does not extend Field, and a stored value preselects the
 * picker.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.field.input.DateInput
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.DeviceUtil

class DateTimeField {
    companion object {
        fun build(context: Context, view: View, input: DateInput) {
            val editText = view.findViewById<EditText>(R.id.input_date)
            editText.setText("Vælg tidspunkt...")
            val dateTimePicker = DateTimePicker()
            editText.setRawInputType(InputType.TYPE_NULL)
            if (input.value != null) {
                // input.date() is read only when a value exists; it seeds the picker and replaces
                // the placeholder.
                dateTimePicker.selectedDate = input.date()
                editText.setText(DateUtil.formatDateTime(input.date()))
            }
            editText.setOnFocusChangeListener(object: View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (v.hasFocus()) {
                        // context must be a FragmentActivity.
                        dateTimePicker.showDateTimePicker(context as FragmentActivity)
                        DeviceUtil.hideKeyboard(context)
                    }
                }
            })
            dateTimePicker.setOnDateTimeSelectedListener(object: DateTimePicker.OnDateTimeSelectedListener {
                override fun onDateTimeSelected(selectedDate: Date) {
                    editText.setText(DateUtil.formatDateTime(selectedDate))
                    // The pattern gives year-month-day, a literal T,
                    // hours:minutes:seconds.milliseconds and a numeric offset such as +0100,
                    // formatted with the default locale.
                    val iso8601: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
                    input.value = iso8601.format(selectedDate)
                    // Focus moves away so that tapping the box again triggers onFocusChange and
                    // reopens the picker.
                    view.findViewById<EditText>(R.id.hidden_focusable).requestFocus()
                }
            })
        }
    }
}
