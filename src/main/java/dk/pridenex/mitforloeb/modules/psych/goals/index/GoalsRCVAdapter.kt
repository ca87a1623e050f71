/*
 * Binds PsychGoal rows: each row shows the title, plus a progress bar for an active goal or tried
 * and completed counts for an inactive one. The fragment replaces the whole list through setItems
 * and must then call notifyDataSetChanged itself. Progress is worked out at bind time from two
 * PsychTask queries per row.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.index

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PsychGoal
import dk.pridenex.model.PsychTask
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Collections

class GoalsRCVAdapter(val context : Context) : RecyclerView.Adapter<GoalsRCVAdapter.GoalViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private var items : List<PsychGoal> = Collections.emptyList()

    /**
     * Keeps the given list as is and does not notify the RecyclerView.
     */
    fun setItems(items: List<PsychGoal>) {
        this.items = items
    }

    fun getItems() : List<PsychGoal> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.psych_row_goal, parent, false)
        return GoalViewHolder(view)
    }

    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        val item = items[position]

        holder.title.text = item.title

        val totalTaskCount = SugarRecord.find(PsychTask::class.java, "goal_uuid = ?", item.uuid).size
        // A task counts as done when its completed_at column is not null. Both queries run on
        // every bind, including during scrolling.
        val completedTaskCount = SugarRecord.find(PsychTask::class.java, "goal_uuid = ? AND completed_at NOT NULL", item.uuid).size

        if (item.active) {
            holder.progress.apply {
                visibility = View.VISIBLE
                // For example, 3 of 4 tasks done gives 0.75 * 100 = 75. With no tasks, 0.0 / 0.0
                // is NaN, and toInt turns NaN into 0.
                progress = ((completedTaskCount.toDouble() / totalTaskCount.toDouble()) * 100).toInt()
            }

            // Views are set in both branches because holders are recycled between active and
            // inactive rows.
            holder.tried.visibility = View.GONE
            holder.completed.visibility = View.GONE
        } else {
            holder.progress.visibility = View.GONE
            holder.tried.apply {
                visibility = View.VISIBLE
                text = "Forsøgt ${item.tried} gange"
            }

            holder.completed.apply {
                visibility = View.VISIBLE
                text = "Gennemført ${item.completed} gange"
            }
        }
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the layout again.
     */
    inner class GoalViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val title : TextView = itemView.findViewById(R.id.row_goal_title)
        val progress : ProgressBar = itemView.findViewById(R.id.goal_progress)
        val tried : TextView = itemView.findViewById(R.id.tried)
        val completed : TextView = itemView.findViewById(R.id.completed)

    }
}
