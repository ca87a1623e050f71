/*
 * Binds a list of RelativeVideoMeeting records to RecyclerView rows showing date, topic, duration
 * and a status text. ViewHolder looks up the row's views once, onCreateViewHolder inflates the row
 * layout, and onBindViewHolder fills the views. Binding also changes data: any meeting without
 * readAt is stamped as read and marked dirty, so the unread bar appears only on the first bind.
 */
package dk.pridenex.mitforloeb.modules.video_meeting

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.RelativeVideoMeeting

import java.util.Date

/**
 * items is public and mutable, but replacing it does not redraw anything; the caller must call a
 * notify method afterwards, as the fragment does.
 */
class RelativeVideoMeetingsAdapter(var items: List<RelativeVideoMeeting>, context: Context): RecyclerView.Adapter<RelativeVideoMeetingsAdapter.ViewHolder>() {
    private val context: Context

    init {
        this.context = context
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val statusBar: View
        val dateTextView: TextView
        val titleTextView: TextView
        val durationTextView: TextView
        val descriptionTextView: TextView

        init {
            statusBar = view.findViewById(R.id.status_video_meeting_unread)
            dateTextView = view.findViewById(R.id.txt_video_meeting_date)
            titleTextView = view.findViewById(R.id.txt_video_meeting_title)
            durationTextView = view.findViewById(R.id.txt_video_meeting_duration)
            descriptionTextView = view.findViewById(R.id.txt_video_meeting_description)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.relative_video_meetings_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // The unread bar is decided before the read stamp below is set. The first bind of an
        // unread meeting therefore still shows the bar, and later binds of the same item hide it.
        if (item.readAt != null) {
            holder.statusBar.visibility = View.GONE
        } else {
            holder.statusBar.visibility = View.VISIBLE
        }
        holder.dateTextView.text = DateUtil.formatDateTime(item.startDate)
        holder.titleTextView.text = item.topic
        holder.durationTextView.text = "Varighed: ${item.duration} minutter"

        // Cancellation takes precedence over invitation. A cancelled meeting shows its reason
        // whether or not the user was invited.
        holder.descriptionTextView.text = if (item.cancelled) {
            "Aflyst - ${item.cancelledReason}"
        }else if (item.invited) {
            "Du er inviteret"
        }
        else {
            "Du er ikke inviteret"
        }

        // Both branches are needed because holders are recycled. Without the reset, a bold row
        // reused for a meeting that is not cancelled would stay bold.
        if (item.cancelled) {
            holder.descriptionTextView.setTypeface(holder.descriptionTextView.typeface, Typeface.BOLD)
        } else {
            holder.descriptionTextView.setTypeface(Typeface.create(holder.descriptionTextView.typeface, Typeface.NORMAL))
        }

        // Showing a meeting marks it as read
        if (item.readAt == null) {
            // The guard keeps the first timestamp. A meeting already read keeps its original
            // readAt on every later bind.
            item.readAt = Date()
            item.makeDirty()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
