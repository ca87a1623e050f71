package dk.pridenex.mitforloeb.util

import android.app.Activity
import java.util.Date

/**
 * A class that represents a TimePicker. It based on an internal fragment (TimePickerFragment).
 */
class TimePicker {

    /** The selected date.  */
    var selectedDate: Date = Date()

    /** A reference to a listener that is used for listening in on time selected events.  */
    private var listener: OnTimeSelectedListener? = null

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) {
        this.listener = listener
    }

    /**
     * The listener is handed over when the dialog is shown. Setting it afterwards does not reach
     * an open dialog.
     */
    fun showTimePicker(activity: Activity) {
        val newFragment = TimePickerFragment()
        newFragment.selectedTime = selectedDate
        // listener may be null if none was set.
        newFragment.listener = listener
        newFragment.show(activity.fragmentManager, "date_picker_dialog")
    }
}
