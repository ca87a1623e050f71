/*
 * Binds a list of nutrition schemes to a RecyclerView, one inflated row layout per scheme, and
 * fills each row's text fields with values and their units. The caller sets items and then
 * notifies the adapter. Until items is set, the list shows no rows.
 */
package dk.pridenex.mitforloeb.modules.nutrition_scheme

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.NutritionScheme

class NutritionSchemeAdapter(val context: Context) : RecyclerView.Adapter<NutritionSchemeAdapter.ViewHolder>() {

    /**
     * A null list counts as zero rows in getItemCount. onBindViewHolder asserts it is non-null,
     * which holds because rows are bound only for positions below that count.
     */
    var items: List<NutritionScheme>? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NutritionSchemeAdapter.ViewHolder {
        val view = inflater.inflate(R.layout.nutrition_scheme_row_schema, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scheme = items!![position]

        holder.view.findViewById<TextView>(R.id.milkPrMeal).text = "${scheme.milkPerMeal} ml"
        holder.view.findViewById<TextView>(R.id.mealsPrDay).text = scheme.mealsPerDay.toString()
        holder.view.findViewById<TextView>(R.id.milkPrDay).text = "${scheme.milkPerDay} ml"
        holder.view.findViewById<TextView>(R.id.fm85Protein).text = "${scheme.fm85} g / 100ml"
        holder.view.findViewById<TextView>(R.id.txtIron).text = "${scheme.iron} dråber"
        holder.view.findViewById<TextView>(R.id.txtDVitamin).text = "${scheme.dVitamin} dråber"

        // A phosphate value of exactly zero hides the whole phosphate block. Both branches set
        // visibility, because a recycled row keeps the state left by the scheme bound to it
        // before.
        if (scheme.phosphate == 0f) {
            holder.view.findViewById<LinearLayout>(R.id.phosphate_holder).visibility = View.GONE
        } else {
            holder.view.findViewById<LinearLayout>(R.id.phosphate_holder).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.txtPhosphateValue).text = "${scheme.phosphate} ml"
            holder.view.findViewById<TextView>(R.id.txtPhosphate).text = "Fosfat (${scheme.phostphateTimesPerDay}x dagligt)"
        }

        holder.view.findViewById<TextView>(R.id.txtWeight).text = "${scheme.weight} kg"
        holder.view.findViewById<TextView>(R.id.txtCoefficient).text = "${scheme.coefficient} ml / kg"
        holder.view.findViewById<TextView>(R.id.txtSignedBy).text = scheme.nameOfSigner
        holder.view.findViewById<TextView>(R.id.txtSignedAt).text = DateUtil.formatDateTime(scheme.signedAt)
    }

    /**
     * Holds only the row view; each bind looks up the child views with findViewById again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view = itemView
    }
}
