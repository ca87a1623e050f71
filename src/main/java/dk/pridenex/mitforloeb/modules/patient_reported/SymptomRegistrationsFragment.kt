/*
 * Shows a seven-day strip ending on the day the view was created and, for the selected day, lists
 * symptom registrations and events and binds an editable note. onCreateView starts syncing five
 * model types and fixes the dates. onViewCreated then loads the day's events, builds the calendar
 * days, fills both recyclers and binds the note. That order matters because
 * populateRegistrationsList looks up the selected day in calendarDays and populateEventsList reads
 * events. A day tap reruns the same refresh chain, and while resumed each SyncCompletedEvent from
 * EventBus reloads only the part whose model type finished syncing.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.knowledgebase.article.ArticleFragment
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.PatientReportedSymptomEvent
import dk.pridenex.model.PatientReportedSymptomNote
import dk.pridenex.model.PatientReportedSymptomNotification
import dk.pridenex.model.PatientReportedSymptomRegistration
import dk.pridenex.model.PatientReportedSymptomTemplate
import dk.pridenex.model.User

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class SymptomRegistrationsFragment : AbstractFragment() {
    /**
     * Newest day in the strip; it is set only in onCreateView, so tapping days never shifts the
     * strip.
     */
    private lateinit var originDate: DateTime
    lateinit var selectedDate: DateTime
    /**
     * One entry per day button, rebuilt by initializeCalendarDays; populateRegistrationsList needs
     * an entry matching selectedDate.
     */
    lateinit var calendarDays: MutableList<CalendarDay>

    private var registrationsRecycler: RecyclerView? = null
    private var eventsRecycler: RecyclerView? = null
    /**
     * Only events on selectedDate's calendar day whose deletedAt is null; lateinit, so
     * updateDataLists must run before populateEventsList.
     */
    private lateinit var events: List<PatientReportedSymptomEvent>

    /**
     * The note shown in noteEditText; it may be a new instance built by updateNoteView.
     */
    private var note: PatientReportedSymptomNote? = null
    var noteEditText: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Completions arrive as SyncCompletedEvent, but onEvent only receives them after onResume
        // registers this fragment.
        sync()

        originDate = DateTime.now()
        selectedDate = DateTime.now()

        activity!!.title = "Mine registreringer"
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.patient_reported_symptom_registrations_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noteEditText = view.findViewById<EditText>(R.id.edt_symptom_note)

        // events and calendarDays are lateinit, so both must be filled before the populate calls
        // below read them.
        updateDataLists()
        initializeCalendarDays()

        populateRegistrationsList()
        populateEventsList()

        updateNoteView()

        requireView().findViewById<LinearLayout>(R.id.new_symptom).setOnClickListener {
            // Two transactions in a row: the setup screen first, then the template editor.
            FragmentController.get().transactFragments(activity, SymptomSetupFragment(), "symptom_setup_fragment")
            FragmentController.get().transactFragments(activity, SymptomTemplateEditFragment.newInstance(), "symptom_template_edit_fragment")
        }
        requireView().findViewById<LinearLayout>(R.id.new_event).setOnClickListener {
            // Passes selectedDate so the new event is tied to the day being viewed.
            FragmentController.get().transactFragments(activity, SymptomEventNewFragment.newInstance(selectedDate), "symptom_event_new_fragment")
        }
    }

    fun updateDataLists() {
        // The repository result is filtered in memory by comparing start-of-day values, so an
        // event at 23:50 on the selected day matches and one at 00:10 the next day does not.
        events = (RepositoryFactory.getRepository().find(PatientReportedSymptomEvent::class.java, "") as List<PatientReportedSymptomEvent>)
            .filter { event ->
                val date = DateTime(event.registeredAt).withTimeAtStartOfDay()
                date.isEqual(selectedDate.withTimeAtStartOfDay()) && event.deletedAt == null
            }
    }

    private fun initializeCalendarDays() {
        calendarDays = mutableListOf()

        // Reversed so index 0 is the seventh view and gets originDate. Index 6 reaches
        // txt_day_first with originDate minus six days, so the strip reads oldest to newest.
        val monthViews = listOf(
            R.id.txt_day_first,
            R.id.txt_day_second,
            R.id.txt_day_third,
            R.id.txt_day_fourth,
            R.id.txt_day_fifth,
            R.id.txt_day_sixth,
            R.id.txt_day_seventh
        ).reversed()

        // Reversed the same way so buttons[index] pairs with monthViews[index].
        val buttons = listOf(
            R.id.btn_day_first,
            R.id.btn_day_second,
            R.id.btn_day_third,
            R.id.btn_day_fourth,
            R.id.btn_day_fifth,
            R.id.btn_day_sixth,
            R.id.btn_day_seventh
        ).reversed()

        // The header follows selectedDate, not originDate, so it can show the previous month when
        // an earlier day is tapped.
        updateMonthHeader()

        // Each index steps one day back from originDate
        monthViews.forEachIndexed { index, txt ->
            val monthView = requireView().findViewById<TextView>(txt)
            val button = requireView().findViewById<Button>(buttons[index])

            val day = CalendarDay(button, monthView, originDate.minusDays(index))
            day.update()
            // Only the day whose calendar date equals selectedDate starts selected.
            day.selected = selectedDate.withTimeAtStartOfDay().isEqual(day.date.withTimeAtStartOfDay())
            day.updateViews()

            calendarDays.add(day)

            button.setOnClickListener {
                // Set first, because every refresh step below reads selectedDate.
                selectedDate = day.date
                updateExperiencedTexts()

                updateDataLists()

                // Every day is refreshed before populateRegistrationsList reads the selected day's
                // templates and registrations.
                calendarDays.forEach { it.update() }
                updateMonthHeader()

                // Clearing all and then setting one leaves exactly one selected day.
                calendarDays.forEach { it.selected = false }
                day.selected = true
                calendarDays.forEach { it.updateViews() }

                populateRegistrationsList()
                populateEventsList()

                DeviceUtil.hideKeyboard(activity)
                // Clearing focus fires the current focus listener while note still points at the
                // old day. The typed text is therefore stored and marked dirty before
                // updateNoteView replaces note.
                noteEditText!!.clearFocus()

                updateNoteView()
            }
        }
    }

    fun populateRegistrationsList() {
        // first() throws if no day matches. selectedDate only ever comes from originDate or a day
        // button, both of which are in calendarDays.
        val day = calendarDays.first { it.date.withTimeAtStartOfDay() == selectedDate.withTimeAtStartOfDay() }

        registrationsRecycler = requireView().findViewById(R.id.symptom_registrations_list)
        // A new adapter is built on each call from the selected day's templates and registrations.
        registrationsRecycler!!.adapter = SymptomRegistrationsAdapter(day.templates, day.registrations, selectedDate)
        registrationsRecycler!!.layoutManager = LinearLayoutManager(activity)
    }

    fun populateEventsList() {
        eventsRecycler = requireView().findViewById(R.id.symptom_events_list)
        // context!! throws if the fragment is detached when this runs.
        eventsRecycler!!.adapter = SymptomEventsAdapter(events, context!!)
        eventsRecycler!!.layoutManager = LinearLayoutManager(activity)
    }

    fun updateMonthHeader() {
        val monthTextView = requireView().findViewById<TextView>(R.id.txt_month_year)
        // The month name follows the device's default locale.
        val formatter = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.getDefault())
        monthTextView.text = formatter.print(selectedDate)
    }

    fun updateExperiencedTexts() {
        // All three headers share the same DateUtil text of selectedDate; this runs on day taps.
        requireView().findViewById<TextView>(R.id.txt_symptoms_header).text = "Symptomer oplevet ${DateUtil.dateAsString(selectedDate.toDate())}"
        requireView().findViewById<TextView>(R.id.txt_events_header).text = "Begivenheder ${DateUtil.dateAsString(selectedDate.toDate())}"
        requireView().findViewById<TextView>(R.id.txt_note_header).text = "Noter for ${DateUtil.dateAsString(selectedDate.toDate())}"
    }

    fun updateNoteView() {
        // If several notes share the selected day, findLast picks the last one in repository
        // order.
        note = (RepositoryFactory.getRepository().find(PatientReportedSymptomNote::class.java, "") as List<PatientReportedSymptomNote>)
            .findLast { DateTime(it.writtenAt).withTimeAtStartOfDay().isEqual(selectedDate.withTimeAtStartOfDay()) }

        // No note for this day yet: an unsaved note is built for the current user's cpr and the
        // selected date. It is only marked dirty once edited.
        if (note == null) {
            note = PatientReportedSymptomNote()
            note!!.cpr = User.getCurrent().currentCpr
            note!!.writtenAt = selectedDate.toDate()
        }

        noteEditText!!.setText(note!!.content)
        // Assigning replaces the previous listener, so only the current note receives edits.
        // Content is copied when the field loses focus, not on every keystroke.
        noteEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                note!!.content = noteEditText!!.text.toString()
                note!!.makeDirty()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_patient_reported_registrations, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item not matched here, including unknown ids, opens the graph.
        val fragment: Fragment = when (item.itemId) {
            R.id.menu_events -> SymptomGroupedRegistrationsFragment()
            R.id.menu_info -> ArticleFragment.newInstance(SharedPreferencesManager.get().patientReportedArticleId, null)
            R.id.menu_settings -> SymptomSetupFragment()
            else -> SymptomGraphFragment.newInstance()
        }

        FragmentController.get().transactFragments(activity, fragment, "symptom_secondary_fragment")

        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rotating to landscape pushes the graph fragment, passing true.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val fragment = SymptomGraphFragment.newInstance(true)
            FragmentController.get().transactFragments(activity, fragment, "symptom_graph_fragment")
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so onEvent fires only while the fragment
        // is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Dispatched on the posting thread by default in this EventBus, hence runOnUiThread before
     * touching views. The null checks skip reloads until the matching list has been populated
     * once.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.getSubjectClass() == PatientReportedSymptomRegistration::class.java || completedEvent.getSubjectClass() == PatientReportedSymptomTemplate::class.java) {
            if (registrationsRecycler != null) {
                this.runOnUiThread {
                    updateDataLists()
                    populateRegistrationsList()
                    // Calendar days are rebuilt because their per-day templates and registrations
                    // depend on these types.
                    initializeCalendarDays()
                }
            }
        } else if (completedEvent.getSubjectClass() == PatientReportedSymptomEvent::class.java) {
            if (eventsRecycler != null) {
                this.runOnUiThread {
                    updateDataLists()
                    populateEventsList()
                }
            }
        } else if (completedEvent.getSubjectClass() == PatientReportedSymptomNote::class.java) {
            // Skipped while the note field has focus, so a sync never overwrites text the user is
            // typing.
            if (noteEditText != null && !noteEditText!!.isFocused) {
                this.runOnUiThread {
                    updateNoteView()
                }
            }
        }
    }

    /**
     * Each type is synchronized separately, and each completion is reported as its own
     * SyncCompletedEvent handled in onEvent.
     */
    private fun sync() {
        Synchronizer.getSynchronizer(context, PatientReportedSymptomTemplate::class.java).synchronize()
        Synchronizer.getSynchronizer(context, PatientReportedSymptomRegistration::class.java).synchronize()
        Synchronizer.getSynchronizer(context, PatientReportedSymptomEvent::class.java).synchronize()
        Synchronizer.getSynchronizer(context, PatientReportedSymptomNotification::class.java).synchronize()
        Synchronizer.getSynchronizer(context, PatientReportedSymptomNote::class.java).synchronize()
    }
}
