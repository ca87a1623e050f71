/*
 * Shows a list of OsteoporosisReminder objects in a RecyclerView, one row per item. Each row shows
 * the reminder's scanning date, formatted by DateUtil, and a delete button. The caller assigns
 * items, and the adapter reads that list each time it counts rows or binds one. Pressing delete
 * only changes the model object: it clears the date and calls makeDirty, and the adapter itself is
 * not told.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis_reminders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.OsteoporosisReminder

class OsteoporosisRemindersRCVAdapter(val context: Context) : RecyclerView.Adapter<OsteoporosisRemindersRCVAdapter.ReminderViewHolder>()
{
    /**
     * Assigning a new list does not notify the adapter, so the caller must call a RecyclerView
     * notify method for rows to redraw.
     */
    var items = emptyList<OsteoporosisReminder>()
    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        return ReminderViewHolder(inflater.inflate(R.layout.osteoporosis_reminders_row_reminder, parent, false))
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int)
    {
        val currentReminder = items[position]
        holder.date.text = DateUtil.formatDate(currentReminder.remindScheduleScanningAt)
        // The listener captures the reminder bound at this position, and the next bind of this
        // holder replaces it.
        holder.btnDeleteReminder.setOnClickListener {
            currentReminder.remindScheduleScanningAt = null
            currentReminder.makeDirty()
        }
    }

    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val date = itemView.findViewById<TextView>(R.id.reminder_date)
        val btnDeleteReminder = itemView.findViewById<Button>(R.id.btn_delete_reminder)
    }
}
