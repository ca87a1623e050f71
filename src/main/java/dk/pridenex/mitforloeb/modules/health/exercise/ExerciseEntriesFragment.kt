/*
 * Shows the current user's exercise days as a multi-select calendar that reaches three years back
 * and three years ahead, with the presenter's registered dates preselected. On save, it compares
 * the dates from before editing with the dates now selected. Days that were removed have their
 * entries soft-deleted through deletedAt, new days get fresh entries, and every change is marked
 * dirty before a synchronization for ExerciseEntry starts. While resumed, it listens on the
 * default EventBus and rebuilds the calendar when an ExerciseEntry sync completes.
 */
package dk.pridenex.mitforloeb.modules.health.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import com.squareup.timessquare.CalendarPickerView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.ExerciseEntry
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Calendar
import java.util.Date

class ExerciseEntriesFragment : AbstractMvpFragment<ExerciseEntriesView, ExerciseEntriesPresenter>(), ExerciseEntriesView, View.OnClickListener {
    override fun createPresenter():
            ExerciseEntriesPresenter = ExerciseEntriesPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.health_exercise_entries_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.save_entries).setOnClickListener(this)

        loadCal()
    }

    /**
     * Runs at view creation and again after each ExerciseEntry sync, re-initialising the picker so
     * its selection matches the stored undeleted entries.
     */
    private fun loadCal() {
        val today: Calendar = Calendar.getInstance()
        val nextYear: Calendar = Calendar.getInstance()

        // minus
        today.add(Calendar.YEAR, -3)

        // plus
        nextYear.add(Calendar.YEAR, 3)

        // Relies on the fragment's view existing, so it must not run before onViewCreated or after
        // the view is destroyed.
        val calendarPickerView: CalendarPickerView = view!!.findViewById<CalendarPickerView>(R.id.calendar_picker_view)
        calendarPickerView.init(today.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDates(presenter.registeredDates())
    }

    override fun onClick(v: View?) {
        val clickId : Int? = v?.id
        if (clickId != null && clickId == view!!.findViewById<View>(R.id.save_entries).id) {
            // Reads the stored dates again rather than keeping the ones shown earlier, so the diff
            // is against storage. If before is {Mon, Tue} and after is {Tue, Wed}, Mon is deleted,
            // Wed is added and Tue is untouched.
            val selectedDatesBefore : List<Date> = presenter.registeredDates()
            val calendarPickerView: CalendarPickerView = view!!.findViewById<CalendarPickerView>(R.id.calendar_picker_view)
            val selectedDatesAfter: List<Date> = calendarPickerView.getSelectedDates()

            // Delete ExerciseEntry if it's been removed from the calendar - mark as dirty
            selectedDatesBefore.subtract(selectedDatesAfter).forEach { date ->
                SugarRecord.find(ExerciseEntry::class.java, "cpr = ?", User.Factory.getCurrent().currentCpr).forEach { exerciseEntry ->
                    if (DateUtil.formatDate(exerciseEntry.createdAt) == DateUtil.formatDate(date)) {
                        // Matches by formatted day rather than exact time, so every entry of this
                        // user on that day gets the deletion stamp.
                        exerciseEntry.deletedAt = Date()
                        exerciseEntry.makeDirty()
                    }
                }
            }

            // Add an ExerciseEntry for each newly selected date and synchronize
            selectedDatesAfter.subtract(selectedDatesBefore).forEach { date ->
                val exerciseEntry: ExerciseEntry = ExerciseEntry()

                exerciseEntry.cpr = User.Factory.getCurrent().currentCpr
                exerciseEntry.createdAt = date
                // A null deletedAt keeps the entry in the presenter's deleted_at IS NULL query, so
                // it shows as selected on the next load.
                exerciseEntry.deletedAt = null
                exerciseEntry.makeDirty()
            }

            Synchronizer.getSynchronizer(activity, ExerciseEntry::class.java).synchronize()

            Toast.makeText(activity, "Din indtastning blev gemt!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * EventBus calls onEvent methods on the posting thread, so the calendar rebuild is moved to
     * the UI thread.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == ExerciseEntry::class.java) {
            runOnUiThread {
                loadCal()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment is registered only between onResume and onPause, so a sync that finishes
        // while paused does not refresh the calendar.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
