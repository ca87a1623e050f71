/*
 * Binds ExerciseProgram items to list rows. The fragment swaps items and calls
 * notifyDataSetChanged. The adapter then reports the count and fills each row with the formatted
 * start time, the title and a background color taken from the status.
 */
package dk.pridenex.mitforloeb.modules.rehab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.ExerciseProgram

import java.util.Collections

class ExerciseProgramsRCVAdapter(val context: Context) : RecyclerView.Adapter<ExerciseProgramsRCVAdapter.ViewHolder>() {
    
    /**
     * Starts empty, so the list shows zero rows until the first showContent.
     */
    var items: List<ExerciseProgram> = Collections.emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.exercise_program_row, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bind data
        holder.exerciseProgramStartedAt.text = DateUtil.formatDateTime(items[position].startedAt)
        holder.exerciseProgramTitle.text = items[position].title
        // statusColor is applied directly as a color int to the background of the status strip.
        holder.exerciseProgramStatus.setBackgroundColor(items[position].statusColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        // Set layout Items
        val exerciseProgramStartedAt: TextView = itemView.findViewById<TextView>(R.id.exercise_program_started_at)
        val exerciseProgramTitle: TextView = itemView.findViewById<TextView>(R.id.exercise_program_title)
        val exerciseProgramStatus: LinearLayout = itemView.findViewById<LinearLayout>(R.id.exercise_program_status)
    }
}
