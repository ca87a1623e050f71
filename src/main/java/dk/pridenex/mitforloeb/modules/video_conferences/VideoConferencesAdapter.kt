/*
 * Shows video conferences in a RecyclerView, one row per conference with its formatted scheduled
 * time and title. The owner assigns items and then notifies the adapter, and until items is set
 * the list has no rows. Each ViewHolder keeps its one TextView, so binding only sets the text.
 */
package dk.pridenex.mitforloeb.modules.video_conferences

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.VideoConference

class VideoConferencesAdapter(val context: Context) : RecyclerView.Adapter<VideoConferencesAdapter.ViewHolder>() {

    /**
     * Null until the fragment assigns a list; getItemCount counts null as zero rows, so binding
     * only happens after this is set.
     */
    var items: List<VideoConference>? = null

    val inflater = LayoutInflater.from(context)

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoConferencesAdapter.ViewHolder {
        val view = inflater.inflate(R.layout.video_conferences_row_video_conference, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoConferencesAdapter.ViewHolder, position: Int) {
        val conference = items!![position]
        // A row reads as the formatted scheduledAt, then " - ", then the title.
        holder.conferenceInfo.text = DateUtil.formatDateTime(conference.scheduledAt) + " - " + conference.title
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val conferenceInfo = itemView.findViewById<TextView>(R.id.conferenceInfo)

    }
}
