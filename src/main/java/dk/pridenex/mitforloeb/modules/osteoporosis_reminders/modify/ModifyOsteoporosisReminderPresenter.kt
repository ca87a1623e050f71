/*
 * Edits the one osteoporosis reminder kept for the current user's cpr. loadContent pushes its day
 * flags, calcium days and scanning date to the view, and the save methods write view input back
 * onto it and call makeDirty. Every method gets the record through reminder(), which queries the
 * store on each call, so no reminder object is held between calls. The presenter keeps only the
 * context and currentDate: loadContent and the date picker change currentDate, and saveDate writes
 * it. loadContent must run before selectDate, which needs the context it stores.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis_reminders.modify

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DatePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.OnDateSelectedListener
import dk.pridenex.model.OsteoporosisReminder
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class ModifyOsteoporosisReminderPresenter : MvpBasePresenter<ModifyOsteoporosisReminderView>(), OnDateSelectedListener {
    /**
     * Null until loadContent sets it. selectDate casts it to FragmentActivity, so the context
     * passed in must be an activity.
     */
    private var context: Context? = null
    /**
     * Defaults to now, or the stored scanning date once loaded. The picker replaces it; it is
     * persisted only when saveDate is called.
     */
    private var currentDate = Date()

    /**
     * The view is first shown currentDate. If a scanning date is stored, that date replaces it, so
     * the picker and saveDate both start from the stored value.
     */
    fun loadContent(context: Context) {
        this.context = context

        // With no view attached, only the context is kept and nothing is read from storage.
        if (isViewAttached) {
            view?.populateDescriptionSpinner(arrayOf("Husk at registrere motion", "Husk at registrere medicin", "Husk at logføre kalkindtag", "Husk at bestille tid til scanning"))
            view?.showDate(DateUtil.formatDate(currentDate))
            loadMedicineDays()
            loadExerciseDays()
            // The calcium field is shown only when a value has been stored; otherwise
            // showDaysAbsent is not called.
            if(reminder().calciumDaysAbsent != null) {
                view?.showDaysAbsent(reminder().calciumDaysAbsent.toString())
            }

            if(reminder().remindScheduleScanningAt != null){
                reminder().remindScheduleScanningAt?.let { currentDate = it }
                view?.showDate(DateUtil.formatDate(reminder().remindScheduleScanningAt))
            }
        }
    }

    /**
     * Opens the picker at currentDate with this presenter as listener. The choice arrives in
     * onDateSelected and lives only in currentDate until saveDate runs.
     */
    fun selectDate() {
        val picker = DatePicker()
        picker.setDate(currentDate)
        picker.setOnDateSelectedListener(this)
        picker.showDatePicker(this.context as FragmentActivity)
    }

    /**
     * Flags are passed in the order Monday to Sunday, so index 0 is Monday; loadMedicineDays uses
     * the same order.
     */
    fun loadExerciseDays() {
        val reminder = reminder()

        view?.showExerciseDays(booleanArrayOf(reminder.exerciseMonday,
                                              reminder.exerciseTuesday, reminder.exerciseWednesday,
                                              reminder.exerciseThursday, reminder.exerciseFriday,
                                              reminder.exerciseSaturday, reminder.exerciseSunday))
    }

    fun loadMedicineDays() {
        val reminder = reminder()

        view?.showMedicineDays(booleanArrayOf(reminder.medicineMonday,
                                              reminder.medicineTuesday, reminder.medicineWednesday,
                                              reminder.medicineThursday, reminder.medicineFriday,
                                              reminder.medicineSaturday, reminder.medicineSunday))
    }

    /**
     * Takes the exercise flags, then the medicine flags, each Monday to Sunday. One reminder is
     * fetched and handed to both helpers, so both sets land on the same object.
     */
    fun saveReminder(mon_exercise: Boolean, tue_exercise: Boolean,
                     wed_exercise: Boolean, thu_exercise: Boolean,
                     fri_exercise: Boolean, sat_exercise: Boolean,
                     sun_exercise: Boolean, mon_medicine: Boolean,
                     tue_medicine: Boolean, wed_medicine: Boolean,
                     thu_medicine: Boolean, fri_medicine: Boolean,
                     sat_medicine: Boolean, sun_medicine: Boolean) {
        val reminder = reminder()

        saveExerciseReminder(reminder, mon_exercise, tue_exercise,
                             wed_exercise, thu_exercise, fri_exercise,
                             sat_exercise, sun_exercise)
        saveMedicineReminder(reminder, mon_medicine, tue_medicine,
                             wed_medicine, thu_medicine, fri_medicine,
                             sat_medicine, sun_medicine)
    }

    /**
     * Stores the value as given, with no range check. For example, 0 is kept as 0, which
     * loadContent then shows as "0".
     */
    fun saveDaysAbsent(days: Int) {
        val reminder = reminder()
        reminder.calciumDaysAbsent = days
        reminder.makeDirty()
    }

    /**
     * Writes currentDate. That is the picked date, else the stored date read by loadContent, else
     * the time the presenter was created.
     */
    fun saveDate() {
        val reminder = reminder()
        reminder.remindScheduleScanningAt = currentDate
        reminder.makeDirty()
    }

    private fun saveExerciseReminder(reminder: OsteoporosisReminder,
                                     mon: Boolean, tue: Boolean,
                                     wed: Boolean, thu: Boolean,
                                     fri: Boolean, sat: Boolean,
                                     sun: Boolean) {
        reminder.exerciseMonday = mon
        reminder.exerciseTuesday = tue
        reminder.exerciseWednesday = wed
        reminder.exerciseThursday = thu
        reminder.exerciseFriday = fri
        reminder.exerciseSaturday = sat
        reminder.exerciseSunday = sun
        reminder.makeDirty()
    }

    private fun saveMedicineReminder(reminder: OsteoporosisReminder,
                                     mon: Boolean, tue: Boolean,
                                     wed: Boolean, thu: Boolean,
                                     fri: Boolean, sat: Boolean,
                                     sun: Boolean) {
        reminder.medicineMonday = mon
        reminder.medicineTuesday = tue
        reminder.medicineWednesday = wed
        reminder.medicineThursday = thu
        reminder.medicineFriday = fri
        reminder.medicineSaturday = sat
        reminder.medicineSunday = sun
        reminder.makeDirty()
    }

    /**
     * Returns the first reminder matching the current cpr. When none exists, a new unsaved
     * instance for the current cpr is built; once saved, the next call finds it.
     */
    private fun reminder(): OsteoporosisReminder {
        // The cpr query runs twice: once to test for a match and once to take the first result.
        return if (SugarRecord.find(OsteoporosisReminder::class.java, "cpr = ?", User.getCurrent().currentCpr).any()) {
            SugarRecord.find(OsteoporosisReminder::class.java,
                             "cpr = ?", User.getCurrent().currentCpr).first()
        } else {
            OsteoporosisReminder().apply { cpr = User.getCurrent().currentCpr }
        }
    }

    /**
     * Only the field and the display change here; nothing is saved.
     */
    override fun onDateSelected(selectedDate: Date) {
        currentDate = selectedDate

        if (isViewAttached) {
            view?.showDate(DateUtil.formatDate(selectedDate))
        }
    }
}
