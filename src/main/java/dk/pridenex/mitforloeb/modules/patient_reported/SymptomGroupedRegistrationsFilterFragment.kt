/*
 * Keeps one shared, in-memory map from symptom event name to whether that event is shown, and
 * shows the screen for the grouped filter. The events screen calls updateFilter and then
 * deactivatedEvents, so changes made here apply the next time that screen builds its list. The
 * list adapter is created with no arguments.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientReportedSymptomEvent

class SymptomGroupedRegistrationsFilterFragment : AbstractFragment() {


    companion object {

        /**
         * The map lives in the companion object, so every instance of this fragment and the events
         * screen share it.
         */
        val filter = mutableMapOf<String, Boolean>()

        fun updateFilter(events: List<PatientReportedSymptomEvent>) {
            events.forEach {
                // The `?: true` keeps a choice already stored: a name already set to false stays
                // false, and a name not seen before becomes true. `name!!` throws if an event has
                // no name.
                filter[it.name!!] = filter[it.name!!] ?: true
            }
        }

        /**
         * Returns the names whose value is false, or an empty list if none are switched off.
         */
        fun deactivatedEvents(): List<String> = filter.filter { !it.value }.keys.toList()
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        this.activity!!.setTitle("Grupp\u00e9r efter")
        return inflater.inflate(R.layout.patient_reported_grouped_registrations_filter_fragment, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val eventsList = view.findViewById<RecyclerView>(R.id.events_filter_list)
        eventsList.adapter = SymptomGroupedRegistrationsFilterAdapter()
        eventsList.layoutManager = LinearLayoutManager(this.activity)
    }
}
