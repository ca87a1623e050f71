/*
 * A platform date dialog seeded from selectedDate that reports the chosen day to the listener.
 * Only the date is saved across recreation, while listener stays a plain field set by the caller.
 */
package dk.pridenex.mitforloeb.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import java.util.Calendar
import java.util.Date

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    var selectedDate: Date? = null
    var listener: OnDateSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bundle is used only when no date was set on this instance, which is the case after
        // the system recreates the fragment.
        if (selectedDate == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_DATE)) {
            selectedDate = Date(savedInstanceState.getLong(KEY_SELECTED_DATE))
        }
        val c = Calendar.getInstance()
        c.time = selectedDate

        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        return DatePickerDialog(activity, this, year, month, day)
    }

    override fun onDateSet(view: android.widget.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Starts from the current moment and replaces year, month and day, so the reported Date
        // keeps the time of day of the pick; months are 0-based, as in Calendar.
        val c = Calendar.getInstance()

        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, monthOfYear)
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        selectedDate = c.time
        listener?.apply {
            this.onDateSelected(selectedDate!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedDate?.let { outState.putLong(KEY_SELECTED_DATE, it.time) }
    }

    private companion object {
        const val KEY_SELECTED_DATE = "selectedDate"
    }
}
