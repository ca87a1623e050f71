/*
 * Shows each motivation message's content as one row of a RecyclerView. The fragment replaces
 * items with a whole new list and then calls the matching notify method itself, because this
 * adapter notifies nothing on its own.
 */
package dk.pridenex.mitforloeb.modules.motivation_messages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.MotivationMessage

import java.util.Collections

class MotivationMessagesRCVAdapter(val context: Context) : RecyclerView.Adapter<MotivationMessagesRCVAdapter.ViewHolder>() {

    /**
     * The list starts empty, so the list shows zero rows until the first load.
     */
    var items: List<MotivationMessage> = Collections.emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(context).inflate(R.layout.motivation_row_message, parent, false)
        return ViewHolder(item)
    }

    /**
     * position indexes the current items, so items must already be replaced before any notify call
     * reaches here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.motivationMessageText.text = items[position].content
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The text view is looked up once for each created row and reused on every rebind.
         */
        val motivationMessageText: TextView = itemView.findViewById<TextView>(R.id.motivation_message_text)
    }

}
