/*
 * Shows one switch row per event name, taken from the filter map shared through
 * SymptomGroupedRegistrationsFilterFragment's companion, and writes each toggle straight back into
 * that map. Each bind reads the map again, so row order follows the map's key order. Adding or
 * removing keys while the list is shown changes what positions point to.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.patient_reported.SymptomGroupedRegistrationsFilterFragment.Companion.filter

class SymptomGroupedRegistrationsFilterAdapter() :
    RecyclerView.Adapter<SymptomGroupedRegistrationsFilterAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val eventNameView: TextView = view.findViewById(R.id.txt_event_name)
        val eventFilterSwitch: Switch = view.findViewById(R.id.switch_grouped_filter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_grouped_registrations_filter_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The keys are copied to a list on every bind, and position indexes into that key order.
        val eventName = filter.keys.toList()[position]

        holder.eventNameView.text = eventName

        // Only true turns the switch on; false or a missing value turns it off.
        holder.eventFilterSwitch.setOnCheckedChangeListener(null)
        holder.eventFilterSwitch.isChecked = filter[eventName] == true

        // Attached after the initial state is set, so this row's listener does not see that change.
        holder.eventFilterSwitch.setOnCheckedChangeListener { _, isChecked ->
            filter[eventName] = isChecked
        }
    }

    /**
     * Matches the key list indexed in onBindViewHolder, so every position has a key.
     */
    override fun getItemCount(): Int {
        return filter.size
    }
}
