/*
 * Lists symptom events in a RecyclerView, with a delete button on each row. An event that has
 * deletedAt set keeps its place in the list, but its row is hidden, so positions still match the
 * events list. Deleting asks for confirmation first. It then sets deletedAt, marks the event
 * dirty, hides the row at once and starts a synchronization of PatientReportedSymptomEvent.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.Synchronizer

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PatientReportedSymptomEvent

import java.util.Date

class SymptomEventsAdapter(private val events: List<PatientReportedSymptomEvent>, private val context : Context) :
    RecyclerView.Adapter<SymptomEventsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_symptom_events_row,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = events[position]

        holder.nameView.text = event.name
        // Rows are recycled, so visibility is set on every bind. Otherwise a reused row that once
        // showed a deleted event would stay hidden.
        holder.layout.visibility = if (event.deletedAt != null) View.GONE else View.VISIBLE

        // The listener is replaced on each bind, so it always acts on the event now shown in this
        // row.
        holder.deleteButton.setOnClickListener {
            makeDeleteDialog(event, holder.layout)
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.txt_event_name)
        val deleteButton: ImageButton = view.findViewById(R.id.btn_event_delete)
        val layout: LinearLayout = view.findViewById(R.id.layout_event)
    }

    //Simple dialog prompting user if they are sure they want to delete the event
    private fun makeDeleteDialog(event: PatientReportedSymptomEvent, viewToHide : View) {

        // Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(context)

        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Er du sikker p\u00e5 at du vil slette denne begivenhed?")
            .setPositiveButton("Ja") { dialog, id ->
                event.deletedAt = Date()
                event.makeDirty()
                // The row is hidden directly, without notifying the adapter. The event stays in
                // the list with deletedAt set, so a later bind keeps it hidden.
                viewToHide.visibility = View.GONE
                Synchronizer
                    .getSynchronizer(context, PatientReportedSymptomEvent::class.java)
                    .synchronize()
                dialog.dismiss()
            }.setNegativeButton("Nej") { dialog, id ->
                dialog.dismiss()
            }

        // Get the AlertDialog from create()
        builder.create()

        builder.show()
    }
}
