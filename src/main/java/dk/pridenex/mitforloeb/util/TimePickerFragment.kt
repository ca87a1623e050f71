/*
 * Shows a 24-hour time picker that starts from a Date and reports the chosen hour and minute
 * merged into that same date. The start time comes from saved state first, then from the "date"
 * argument. It is saved again so a recreated dialog reopens on the last chosen time, and the
 * listener is told after each selection.
 */
package dk.pridenex.mitforloeb.util

import android.app.Dialog
import android.app.DialogFragment
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    var listener: OnTimeSelectedListener? = null
    var selectedTime: Date? = null

    /**
     * Builds a new fragment that carries the date under the "date" key, which onCreateDialog reads
     * when no time was saved.
     */
    fun newInstance(date: Date): TimePickerFragment {
        val fragment = TimePickerFragment()
        val bundle = Bundle()
        bundle.putSerializable("date", date)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        if (selectedTime == null) {
            selectedTime = (savedInstanceState?.getSerializable("selectedTime")
                ?: arguments?.getSerializable("date")) as Date?
        }
        cal.time = selectedTime
        val hour = cal[Calendar.HOUR_OF_DAY]
        val minute = cal[Calendar.MINUTE]
        return TimePickerDialog(activity, this, hour, minute, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("selectedTime", selectedTime)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val cal = Calendar.getInstance()
        cal.time = selectedTime
        // Only the hour and minute change: 14 March 09:30 set to 17:05 gives 14 March 17:05, and
        // the day is kept.
        cal[Calendar.HOUR_OF_DAY] = hourOfDay
        cal[Calendar.MINUTE] = minute
        selectedTime = cal.time
        if (listener != null) {
            listener?.onTimeSelected(selectedTime!!)
        }
    }
}
