/*
 * Shows eight switch rows for one PatientReportedSymptomNotification: positions 0 to 6 are Monday
 * through Sunday, and position 7 is notifyIfTooHigh. Each bind sets the row label from
 * booleansAsString() by position and puts the switch in the stored state. It then attaches a
 * listener that writes the new value back to the matching field and calls makeDirty(). The adapter
 * holds only the object it was given, so every change lands on that same instance.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PatientReportedSymptomNotification

class SymptomSetupNotificationsAdapter(private val notification: PatientReportedSymptomNotification) : RecyclerView.Adapter<SymptomSetupNotificationsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_symptom_notification_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label list is indexed by position, so booleansAsString() must give at least eight
        // entries in the same order as the when-branches below.
        holder.notificationDayView.text = notification.booleansAsString()[position]
        // Clearing the listener first matters for recycled holders. Without it, setting isChecked
        // on the next line would fire the previous row's listener and write false into another
        // day's field.
        holder.notificationSwitch.setOnCheckedChangeListener(null)
        // Every bind starts from off, so toggle() below turns the switch on only when the stored
        // value is true. A null value, like false, leaves the switch off because of the == true
        // check.
        holder.notificationSwitch.isChecked = false

        when (position) {
            // MANDAG
            0 -> {
                // toggle() runs before the new listener is attached, so showing the stored state
                // never calls makeDirty().
                if (notification.monday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.monday = checked
                    // makeDirty() runs on each flip of the switch, so turning a day on and off
                    // again calls it twice even though monday ends where it started.
                    notification.makeDirty()
                }
            }
            // TIRSDAG
            1 -> {
                if (notification.tuesday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.tuesday = checked
                    notification.makeDirty()
                }
            }
            // ONSDAG
            2 -> {
                if (notification.wednesday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.wednesday = checked
                    notification.makeDirty()
                }
            }
            // TORSDAG
            3 -> {
                if (notification.thursday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.thursday = checked
                    notification.makeDirty()
                }
            }
            // FREDAG
            4 -> {
                if (notification.friday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.friday = checked
                    notification.makeDirty()
                }
            }
            // LØRDAG
            5 -> {
                if (notification.saturday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.saturday = checked
                    notification.makeDirty()
                }
            }
            // SØNDAG
            6 -> {
                if (notification.sunday == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.sunday = checked
                    notification.makeDirty()
                }
            }
            // ADVARSEL VED PROBLEMMER
            7 -> {
                // Position 7 is not a weekday. It drives notifyIfTooHigh with the same reset,
                // toggle and listener steps as the day rows.
                if (notification.notifyIfTooHigh == true) {
                    // Set switch to on
                    holder.notificationSwitch.toggle()
                }
                // Make listener
                holder.notificationSwitch.setOnCheckedChangeListener { _, checked ->
                    notification.notifyIfTooHigh = checked
                    notification.makeDirty()
                }
            }

        }
    }

    override fun getItemCount(): Int {
        // Fixed at 8 to match positions 0 to 7 in onBindViewHolder. A position outside them would
        // get a label but no state and no listener.
        return 8
    }

    /**
     * Finds the label and the switch once per inflated row, so rebinding only sets text, state and
     * listener.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val notificationDayView: TextView = view.findViewById(R.id.txt_notification_day)
        val notificationSwitch: Switch = view.findViewById(R.id.switch_notification)
    }
}
