/*
 * Builds the grouped events screen. It loads symptom events newest first and records their names
 * in the shared filter, where new names start as shown. It then drops the events whose names are
 * switched off. Symptom registrations and notes with content are merged into one list, newest
 * first. The list, the filtered events and the context go to the grouped adapter. Any options menu
 * item opens the filter screen.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientReportedSymptomEvent
import dk.pridenex.model.PatientReportedSymptomNote
import dk.pridenex.model.PatientReportedSymptomRegistration

class SymptomGroupedRegistrationsFragment : AbstractFragment() {

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        this.activity!!.setTitle("Begivenheder")
        this.setHasOptionsMenu(true)
        return inflater.inflate(R.layout.patient_reported_grouped_registrations_fragment, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val events = RepositoryFactory.getRepository().find(PatientReportedSymptomEvent::class.java, "", arrayOf(), "registered_at" + " desc") as List<PatientReportedSymptomEvent>
        // This must run before the filter on the next line, so that event names not seen before
        // are counted as active rather than missing.
        SymptomGroupedRegistrationsFilterFragment.updateFilter(events)

        // deactivatedEvents() is called again for each event, so every event is checked against
        // the current state of the map.
        val filteredEvents = events.filter { !SymptomGroupedRegistrationsFilterFragment.deactivatedEvents().contains(it.name) }


        val registrations = RepositoryFactory.getRepository().find(PatientReportedSymptomRegistration::class.java, "", arrayOf(), "measured_at" + " desc") as List<PatientReportedSymptomRegistration>
        // Binding the empty string to `content != ?` leaves out notes with blank content as well
        // as null content. No order is given here because the next line sorts the merged list.
        val notes = RepositoryFactory.getRepository().find(PatientReportedSymptomNote::class.java, "content IS NOT NULL AND content != ?", arrayOf("")) as List<PatientReportedSymptomNote>
        // Registrations and notes are sorted together by sortingDate. For example, a note at 10:00
        // comes before a registration at 09:00 on the same day.
        val dateSortables = (registrations + notes).sortedByDescending { it.sortingDate() }

        val groupedList = view.findViewById<RecyclerView>(R.id.grouped_registrations_list)
        // `context!!` throws if the fragment is no longer attached when the view is created.
        groupedList.adapter = SymptomGroupedRegistrationsAdapter(filteredEvents as MutableList<PatientReportedSymptomEvent>, dateSortables, context!!)
        groupedList.layoutManager = LinearLayoutManager(this.activity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_filter, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = SymptomGroupedRegistrationsFilterFragment()
        // The item id is not checked, so every item in this menu opens the filter screen.
        FragmentController.get().transactFragments(this.activity, fragment, "symptom_grouped_registrations_filter_fragment")
        return super.onOptionsItemSelected(item)
    }
}
