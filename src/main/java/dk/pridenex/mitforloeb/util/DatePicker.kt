/*
 * Holds a start date and a listener and hands both to a new DatePickerFragment shown through the
 * platform fragment manager. A picked date reaches only the listener; selectedDate here is not
 * updated.
 */
package dk.pridenex.mitforloeb.util

import android.app.Activity
import java.util.Date

class DatePicker {
    var selectedDate: Date = Date()

    private var listener: OnDateSelectedListener? = null

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        this.listener = listener
    }

    fun setDate(date: Date) {
        selectedDate = date
    }

    fun showDatePicker(activity: Activity) {
        val dateDialog = DatePickerFragment()
        dateDialog.selectedDate = this.selectedDate
        dateDialog.listener = this.listener

        val fm = activity.fragmentManager
        dateDialog.show(fm, "date_picker_dialog")
    }

}
