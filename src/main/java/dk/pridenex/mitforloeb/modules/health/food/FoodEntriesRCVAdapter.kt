/*
 * Binds FoodEntry objects to rows inflated from the food entry row layout. Each row shows the
 * title, the calcium and vitamin D amounts, and a relative's name only when the entry has one. The
 * view holder looks up its views once, and onBindViewHolder fills them for the item at each
 * position.
 */
package dk.pridenex.mitforloeb.modules.health.food

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.FoodEntry

class FoodEntriesRCVAdapter(
        val context: Context
) : RecyclerView.Adapter<FoodEntriesRCVAdapter.FoodViewHolder>() {

    /**
     * Callers replace this list as a whole, and assigning it does not notify the RecyclerView by
     * itself.
     */
    var items: List<FoodEntry> = listOf()

    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodViewHolder {
        val view = inflater.inflate(R.layout.health_food_entries_row_food_entry, parent, false)
        return FoodViewHolder(view)
    }

    override fun onBindViewHolder(holder: FoodViewHolder, position: Int) {
        val foodEntry = items[position]
        holder.title.text = foodEntry.title
        // Amounts are shown as the raw Double, for example "120.0mg kalk", unlike the truncated
        // totals in the presenter.
        holder.calcium.text = "${foodEntry.calcium}mg kalk"
        holder.dVitamin.text = "${foodEntry.dVitamin}µg D-Vitamin"

        if (foodEntry.relativeName != null) {
            holder.relativeContainer.visibility = View.VISIBLE
            holder.relativeName.text = foodEntry.relativeName
        } else {
            holder.relativeContainer.visibility = View.GONE
        }
    }

    inner class FoodViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.title)
        val calcium: TextView = itemView.findViewById(R.id.calcium)
        val dVitamin: TextView = itemView.findViewById(R.id.d_vitamin)
        val relativeContainer: LinearLayout = itemView.findViewById(R.id.relative_container)
        val relativeName: TextView = itemView.findViewById(R.id.relative_name)

    }

}
