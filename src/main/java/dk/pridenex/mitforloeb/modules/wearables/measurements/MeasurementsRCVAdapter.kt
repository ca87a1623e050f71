/*
 * Binds a list of measurements to rows that show the measuring time and vital-sign values. The
 * fragment sets items and calls notifyDataSetChanged. Until then items is null and the list shows
 * no rows. Which values are visible depends on each measurement's type.
 */
package dk.pridenex.mitforloeb.modules.wearables.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.WearablesMeasurement

class MeasurementsRCVAdapter(val context: Context) : RecyclerView
.Adapter<MeasurementsRCVAdapter.MeasurementsViewHolder>() {
    // Null means nothing has been loaded yet; getItemCount turns that into zero rows.
    var items: ArrayList<WearablesMeasurement>? = null
    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeasurementsViewHolder {
        val view = inflater.inflate(R.layout.wearables_row_measurement, parent, false)
        return MeasurementsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeasurementsViewHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is zero while items is null,
        // so the assertion holds during normal binding.
        val measurement = items!![position]

        holder.measuredAt.text = DateUtil.formatDateTime(measurement.measuredAt)
        holder.respiration.text = "Respiration: ${measurement.respiration}"
        // Converting to a double and then to an int drops any fraction, so for example 72.8 is
        // shown as 72.
        holder.heartRate.text = "Puls: ${measurement.heartRate.toDouble().toInt()}"
        holder.bloodOxygenation.text = "Iltning: ${measurement.bloodOxygenation}"
        holder.temperature.text = "Temperatur: ${measurement.temperature}"

        // Both branches set the visibility of every value view because holders are reused. A row
        // recycled from the other type would otherwise keep its old visibility. For types other
        // than the checked one, only heart rate is shown.
        if (measurement.type == "Cosinuss") {
            holder.respiration.visibility = View.VISIBLE
            holder.heartRate.visibility = View.VISIBLE
            holder.bloodOxygenation.visibility = View.VISIBLE
            holder.temperature.visibility = View.VISIBLE
        }
        else {
            holder.respiration.visibility = View.GONE
            holder.heartRate.visibility = View.VISIBLE
            holder.bloodOxygenation.visibility = View.GONE
            holder.temperature.visibility = View.GONE
        }
    }

    // Looks up each row view once per inflated item, so binding doesn't search the view tree
    // again.
    inner class MeasurementsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val measuredAt: TextView = itemView.findViewById(R.id.measurement_measured_at)
        val respiration: TextView = itemView.findViewById(R.id.measurement_respiration)
        val heartRate: TextView = itemView.findViewById(R.id.measurement_heart_rate)
        val bloodOxygenation: TextView = itemView.findViewById(R.id.measurement_blood_oxygenation)
        val temperature: TextView = itemView.findViewById(R.id.measurement_temperature)
    }
}
