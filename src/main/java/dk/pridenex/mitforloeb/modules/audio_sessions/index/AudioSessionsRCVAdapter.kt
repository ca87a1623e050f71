/*
 * Shows a list of audio sessions in a RecyclerView, one row per entry in items. onCreateViewHolder
 * inflates a row and the holder caches its three text views once, so onBindViewHolder only refills
 * them for whichever position is scrolled into view.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.index

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.AudioSession

class AudioSessionsRCVAdapter(val context: Context) : RecyclerView.Adapter<AudioSessionsRCVAdapter.AudioSessionViewHolder>() {
    /**
     * The list being displayed; getItemCount reports its size and onBindViewHolder indexes into it
     * by position.
     */
    var items = emptyList<AudioSession>()
    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioSessionViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params resolve.
        val view = inflater.inflate(R.layout.audio_sessions_row_audio_session, parent, false)

        return AudioSessionViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioSessionViewHolder, position: Int) {
        val session = items[position]

        holder.title.text = "Konsultation d. ${DateUtil.formatDateTime(session.startedAt)}"
        holder.clinician.text = session.clinician
        holder.duration.text = session.duration
    }

    inner class AudioSessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.session_title)
        val clinician: TextView = itemView.findViewById(R.id.session_clinician)
        val duration: TextView = itemView.findViewById(R.id.session_duration)
    }
}
