/*
 * Lists events as collapsible rows, each holding the symptom registrations and notes whose day
 * falls in that event's date range. The code treats the events list as ordered newest first:
 * position+1 is the next older event, and the last entry is the oldest one. The constructor
 * inserts a synthetic group at index 0, so the ranges cover everything from the oldest event up to
 * today. onBindViewHolder picks each row's items and fills them in through createChildView.
 * Registration rows show a status pill, and a tap on a note row opens SymptomNoteFragment for that
 * note.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PatientReportedSymptomEvent
import dk.pridenex.model.PatientReportedSymptomNote
import dk.pridenex.model.PatientReportedSymptomRegistration
import org.joda.time.DateTime
import java.util.Date

class SymptomGroupedRegistrationsAdapter(
    val events: MutableList<PatientReportedSymptomEvent>,
    private val registrationsAndNotes: List<DateSortable>,
    val context: Context
) :
    RecyclerView.Adapter<SymptomGroupedRegistrationsAdapter.ViewHolder>() {

    /**
     * This inserts into the list the caller passed in, so every real event moves down one
     * position, and each new adapter over the same list adds one more such group.
     */
    init {
        // Unnamed group dated now, holding entries newer than the first real event
        events.add(
            0,
            PatientReportedSymptomEvent().also {
                it.registeredAt = Date()
                it.name = ""
            }
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val eventLayout = view.findViewById<LinearLayout>(R.id.layout_event)!!
        val eventTitleView = view.findViewById<TextView>(R.id.txt_event_name_date)!!
        val childrenLayout = view.findViewById<LinearLayout>(R.id.symptom_registrations_list)!!
        private val arrowExpandView = view.findViewById<ImageView>(R.id.img_arrow_expand)!!
        private val parentLayout = view.findViewById<LinearLayout>(R.id.layout_event_parent)!!
        /**
         * The same params object is changed in expandOrCollapse; marginBottomOriginal keeps the
         * inflated margin so a collapse can restore it.
         */
        private val layoutParams = parentLayout.layoutParams as RecyclerView.LayoutParams
        private val marginBottomOriginal = layoutParams.bottomMargin

        var expanded = false

        /**
         * Expanding shows the children and removes the bottom margin; collapsing reverses both
         * steps and puts back the original margin.
         */
        fun expandOrCollapse() {
            if(expanded) {
                childrenLayout.visibility = View.GONE
                arrowExpandView.setImageResource(R.drawable.ic_arrow_right)
                layoutParams.bottomMargin = marginBottomOriginal
            }
            else {
                childrenLayout.visibility = View.VISIBLE
                arrowExpandView.setImageResource(R.drawable.ic_arrow_down)
                layoutParams.bottomMargin = 0
            }

            expanded = !expanded
        }

        /**
         * INVISIBLE rather than GONE keeps the arrow's space, so the title sits where it does on
         * rows that have an arrow.
         */
        fun disableArrow() {
            arrowExpandView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.patient_reported_grouped_registrations_row_parent, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = events[position]
        val eventDate = DateTime(event.registeredAt).withTimeAtStartOfDay()
        // The last entry is the oldest event, whose group has no older bound. If the caller's list
        // was empty, the synthetic group is last and takes every item up to today.
        val isFirstEvent = event.id == events.last().id

        holder.eventTitleView.text = "${event.name} ${DateUtil.formatDate(event.registeredAt)}".trim()

        val children = if (isFirstEvent) {
            registrationsAndNotes.filter {
                // An item matches when its day is on or before the event's day. For an event on
                // the 5th, items from the 5th and every earlier day match.
                DateTime(it.sortingDate()).withTimeAtStartOfDay().minusSeconds(1).isBefore(eventDate)
            }
        } else {
            registrationsAndNotes.filter{
                val date = DateTime(it.sortingDate()).withTimeAtStartOfDay().minusSeconds(1)
                // position+1 always exists here, because only the last position takes the other
                // branch.
                val nextEventDate = DateTime(events[position+1].registeredAt).withTimeAtStartOfDay()

                // This keeps days after the next older event's day, up to and including this
                // event's day. With this event on the 10th and the next on the 5th, items from the
                // 6th to the 10th match. Items dated after today fall in no group.
                date.isBefore(eventDate) && date.isAfter(nextEventDate)
            }
        }

        // A recycled holder may still be expanded from an earlier bind, so it is collapsed first
        // and every bind starts collapsed.
        if (holder.expanded)
            holder.expandOrCollapse()
        // An earlier bind may have hidden the arrow through disableArrow, so it is shown again
        // before deciding.
        holder.itemView.findViewById<ImageView>(R.id.img_arrow_expand)?.visibility = View.VISIBLE

        if (children.isEmpty()) {
            holder.disableArrow()
            holder.eventLayout.setOnClickListener(null)
        } else
            holder.eventLayout.setOnClickListener { holder.expandOrCollapse() }

        // Clears the child views left by the holder's previous event before adding this event's
        // items.
        holder.childrenLayout.removeAllViews()
        for (child in children) {
            holder.childrenLayout.addView(createChildView(child))
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Registrations and notes each get their own row layout.
     */
    private fun createChildView(dateSortable: DateSortable): View? {
        return if(dateSortable is PatientReportedSymptomRegistration) {
            val view = View.inflate(context, R.layout.patient_reported_grouped_registrations_row_child, null)!!
            val titleView = view.findViewById<TextView>(R.id.txt_registration_title_date)!!

            titleView.text = "${dateSortable.title} " +
                    "${DateUtil.formatDate(dateSortable.measuredAt)} " +
                    "(${dateSortable.value})"

            view.findViewById<LinearLayout>(R.id.layout_pill)
                .setBackgroundResource(dateSortable.statusColorResource())

            val statusTextView = view.findViewById<TextView>(R.id.txt_pill)!!
            statusTextView.text = dateSortable.statusText()

            view
        } else if(dateSortable is PatientReportedSymptomNote) {
            val view = View.inflate(context, R.layout.patient_reported_grouped_registrations_row_child_note, null)!!
            val dateView = view.findViewById<TextView>(R.id.txt_note_date)!!
            dateView.text = DateUtil.formatDate(dateSortable.writtenAt).toString()
            val contentView = view.findViewById<TextView>(R.id.txt_note_content)!!
            contentView.text = dateSortable.content

            // The tap casts context to FragmentActivity and needs the note to have a non-null id.
            view.findViewById<ViewGroup>(R.id.layout_note).setOnClickListener {
                FragmentController.get().transactFragments(
                    context as FragmentActivity,
                    SymptomNoteFragment.newInstance(dateSortable.id!!),
                    "symptom_note_fragment"
                )
            }

            view
        } else
            null
    }
}
