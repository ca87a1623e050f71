/*
 * Chains a date dialog and a time dialog and reports one combined Date. showDateTimePicker seeds
 * DatePickerFragment with selectedDate and the listener. On a date pick, that fragment creates a
 * TimePickerFragment whose arguments carry the picked day. onTimeSet then merges that day with the
 * chosen hour and minute before calling the listener. The outer selectedDate is only read, never
 * written back.
 */
package dk.pridenex.mitforloeb.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import java.util.Date

class DateTimePicker {
    var selectedDate: Date = Date()

    private var listener: OnDateTimeSelectedListener? = null

    fun setOnDateTimeSelectedListener(listener: OnDateTimeSelectedListener) {
        this.listener = listener
    }

    fun showDateTimePicker(activity: FragmentActivity) {
        val dateDialog = DatePickerFragment()
        dateDialog.selectedDate = this.selectedDate
        dateDialog.listener = this.listener

        val fm = activity.supportFragmentManager

        dateDialog.show(fm, "date_picker_dialog")
    }

    /**
     * Called once per completed pick, after both dialogs, with the merged date and time.
     */
    interface OnDateTimeSelectedListener {
        fun onDateTimeSelected(selectedDate: Date)
    }

    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        var selectedDate: Date? = null
        var listener: OnDateTimeSelectedListener? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val c = Calendar.getInstance()
            // selectedDate seeds the initial year, month and day; after recreation it is not
            // restored, so today is shown instead.
            c.time = selectedDate ?: Date()

            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            return DatePickerDialog(activity!!, this, year, month, day)
        }

        /**
         * The picked day is stored only in the next fragment's arguments; this fragment's
         * selectedDate is left unchanged.
         */
        override fun onDateSet(view: android.widget.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            val c = Calendar.getInstance()

            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, monthOfYear)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            // The day goes into arguments, which survive recreation, while the original
            // selectedDate and the listener are copied as plain fields.
            val timePicker = TimePickerFragment.newInstance(c.time)
            timePicker.selectedDate = selectedDate
            timePicker.listener = listener

            val fm = activity!!.supportFragmentManager
            timePicker.show(fm, "time_picker_dialog")
        }
    }

    class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        var selectedDate: Date? = null
        var listener: OnDateTimeSelectedListener? = null

        companion object {
            fun newInstance(date: Date): TimePickerFragment {
                val fragment = TimePickerFragment()

                val args = Bundle()
                args.putSerializable("date", date)
                fragment.arguments = args

                return fragment
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val c = Calendar.getInstance()
            // The initial hour and minute come from the original selectedDate, or from the date
            // picked in the first dialog when that field was not restored.
            c.time = selectedDate ?: arguments!!.getSerializable("date") as Date

            val hour = c.get(Calendar.HOUR_OF_DAY)
            val minute = c.get(Calendar.MINUTE)

            // The final true shows the clock in 24-hour mode.
            return TimePickerDialog(activity, this, hour, minute, true)
        }

        override fun onTimeSet(view: android.widget.TimePicker?, hourOfDay: Int, minute: Int) {
            val c = Calendar.getInstance()
            // Hour and minute replace those of the picked day, while seconds and milliseconds stay
            // from the moment the day was set. For example, picking 14:30 gives that day at 14:30
            // with the seconds of the first pick.
            c.time = arguments!!.getSerializable("date") as Date
            c.set(Calendar.HOUR_OF_DAY, hourOfDay)
            c.set(Calendar.MINUTE, minute)

            selectedDate = c.time

            listener?.apply {
                this.onDateTimeSelected(selectedDate!!)
            }
        }
    }
}
