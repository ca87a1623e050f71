/*
 * Display calls the presenter makes: day arrays run Monday to Sunday, and the days-absent count
 * and the date arrive already formatted as strings.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis_reminders.modify

import com.hannesdorfmann.mosby.mvp.MvpView

interface ModifyOsteoporosisReminderView : MvpView {
    fun populateDescriptionSpinner(types: Array<String>)

    fun showExerciseDays(days: BooleanArray)

    fun showMedicineDays(days: BooleanArray)

    fun showDaysAbsent(days: String)

    fun showDate(date: String)
}
