/*
 * Renders a list of PsychTask rows in a RecyclerView. The owner assigns items, and each bound row
 * shows the title, an optional formatted due time and a status icon. TaskViewHolder looks up its
 * three views once, so binding only sets values.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.index

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PsychTask

class TasksRCVAdapter(val context: Context) : RecyclerView.Adapter<TasksRCVAdapter.TaskViewHolder>() {
    /**
     * Replaced as a whole by the caller, and the adapter never notifies itself, so the caller must
     * call a notify method after assigning it.
     */
    var items : List<PsychTask> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.psych_row_task, parent, false)
        return TaskViewHolder(v)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val task = items[position]

        holder.title.text = task.title

        //no due by time then just show status, otherwise show time
        if (task.dueBy == null) {
            // Rows are recycled, so both branches set visibility; otherwise a due time hidden for
            // an earlier task would stay hidden.
            holder.dueBy.visibility = View.GONE
        } else {
            holder.dueBy.visibility = View.VISIBLE
            holder.dueBy.text = DateUtil.formatTime(task.dueBy!!)
        }

        when {
            // Completion outranks trying, so a task with both completedAt and triedAt shows the
            // star. Resource 0 clears the icon, so a recycled row keeps no stale status.
            task.completedAt != null ->
                holder.status.setImageResource(R.drawable.ic_star_black_36dp)
            task.triedAt != null ->
                holder.status.setImageResource(R.drawable.ic_thumb_up_black_36dp)
            else ->
                holder.status.setImageResource(0)
        }
    }

    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title   = itemView.findViewById<TextView>(R.id.psych_task_title)
        val status  = itemView.findViewById<ImageView>(R.id.task_status)
        val dueBy   = itemView.findViewById<TextView>(R.id.task_due_by)
    }
}
