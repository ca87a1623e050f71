/*
 * Lets the user mark days on a multi-select calendar and stores each marked day as a medicine
 * entry for the current user's cpr. The calendar spans from three years before today to three
 * years after, and is pre-selected with the dates the presenter reports as registered. On save,
 * the fragment compares those registered dates with the current selection. It soft-deletes entries
 * for days that were unmarked, creates entries for newly marked days, marks them dirty and starts
 * a MedicineEntry sync. While resumed, the fragment listens on EventBus, and a finished
 * MedicineEntry sync reloads the calendar.
 */
package dk.pridenex.mitforloeb.modules.health.medicine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import com.squareup.timessquare.CalendarPickerView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.ExerciseEntry
import dk.pridenex.model.MedicineEntry
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Calendar
import java.util.Date

class MedicineEntriesFragment : AbstractMvpFragment<MedicineEntriesView, MedicineEntriesPresenter>(),
    MedicineEntriesView, View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.health_medicine_entries_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.save_entries).setOnClickListener(this)

        loadCal()
    }

    override fun createPresenter(): MedicineEntriesPresenter {
        return MedicineEntriesPresenter()
    }

    /**
     * Rebuilds the calendar from stored data, so it runs both when the view is created and after
     * each sync; unsaved selections are replaced by the registered dates.
     */
    private fun loadCal() {
        val minDate = Calendar.getInstance()
        minDate.add(Calendar.YEAR, -3)
        val startDate = minDate.time
        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.YEAR, +3)
        val endDate = maxDate.time

        // view!! assumes the fragment still has a view, which holds in onViewCreated and in
        // onEvent, since events are only received between onResume and onPause.
        view!!.findViewById<CalendarPickerView>(R.id.calendar_picker_view)
            .init(startDate, endDate)
            .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
            .withSelectedDates(presenter!!.registeredDates())
    }

    override fun onClick(v: View?) {
        val id = v?.id

        // Only a click on the save button does anything; other views reaching this listener are
        // ignored.
        if (id != null && id == requireView().findViewById<ImageView>(R.id.save_entries).id) {
            val registeredDates = presenter!!.registeredDates()

            val calendarPickerView: CalendarPickerView? = requireView().findViewById(R.id.calendar_picker_view)
            val selectedDates = calendarPickerView!!.selectedDates

            // Registered dates no longer selected are removed. For example, registered {1, 2} and
            // selected {2, 3} gives {1} here and {3} in the creation loop below. Set subtraction
            // compares Date values exactly.
            for (selectedDate in registeredDates.subtract(selectedDates)) {

                // The query does not filter on deleted_at, and entries are matched by the text
                // DateUtil.formatDate gives rather than by exact Date. So every entry of this cpr
                // with the same formatted date gets a new deletedAt.
                for (medicineEntry in SugarRecord.find(MedicineEntry::class.java, "cpr = ?", User.current!!.currentCpr)) {
                    if (DateUtil.formatDate(medicineEntry.createdAt) == DateUtil.formatDate(selectedDate)) {
                        medicineEntry.deletedAt = Date()
                        medicineEntry.makeDirty()
                    }
                }
            }

            val view: CalendarPickerView? = requireView().findViewById(R.id.calendar_picker_view)
            val selectedDatesToSet = view!!.selectedDates

            // A new entry is made for every date still selected that was not registered before.
            for (selectedDate in selectedDatesToSet.subtract(registeredDates)) {
                // Each new entry takes the selected Date itself as createdAt, which is the value
                // registeredDates later returns for it.
                val medicineEntry = MedicineEntry()
                medicineEntry.cpr = User.current!!.currentCpr
                medicineEntry.createdAt = selectedDate
                medicineEntry.deletedAt = null
                medicineEntry.makeDirty()
            }

            // Runs after every change is marked dirty; its completion comes back through onEvent.
            Synchronizer.getSynchronizer(activity, MedicineEntry::class.java).synchronize()

            Toast.makeText(activity, "Din indtastning blev gemt!", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * EventBus delivers events to methods named onEvent. Only syncs of MedicineEntry reload the
     * calendar, and the reload is posted to the UI thread because it touches views.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == MedicineEntry::class.java) {
            runOnUiThread(this, {
                loadCal()
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with the unregister in onPause, so events reach the fragment only
        // while it is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
