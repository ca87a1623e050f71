/*
 * Shows notes by title in a RecyclerView; the owner replaces items and must call
 * notifyDataSetChanged itself, since setting the list alone triggers no redraw.
 */
package dk.pridenex.mitforloeb.modules.psych.notes.index

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PsychNote
import java.util.Collections

class NotesRCVAdapter(val context: Context) : RecyclerView.Adapter<NotesRCVAdapter.NoteViewHolder>() {

    /**
     * Starts as an empty immutable list, so no rows show until items is replaced.
     */
    var items: List<PsychNote> = Collections.emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        return NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.psych_row_note, parent, false))
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        items[position].also {
            holder.apply {
                title.text = it.title
            }
        }
    }

    inner class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Looked up once per holder and reused each time the row is rebound.
         */
        val title: TextView = itemView.findViewById<TextView>(R.id.note_title)
    }

}
