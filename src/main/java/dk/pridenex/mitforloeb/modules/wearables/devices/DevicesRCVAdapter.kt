/*
 * Binds WearablesDevice objects to list rows, one row per element of items. The owner assigns
 * items and calls a notify method; a null list counts as zero rows. Each row shows the title, the
 * measurement count and the creation date, and shows the return date only when one is set.
 */
package dk.pridenex.mitforloeb.modules.wearables.devices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.WearablesDevice

class DevicesRCVAdapter(val context: Context) : RecyclerView.Adapter<DevicesRCVAdapter.DevicesViewHolder>() {
    /**
     * Null until the owner assigns a list; because getItemCount returns zero for null,
     * onBindViewHolder is not called while items is null.
     */
    var items: ArrayList<WearablesDevice>? = null
    var inflater: LayoutInflater = LayoutInflater.from(this.context)

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class DevicesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.device_title)
        val measurementsCount: TextView = itemView.findViewById(R.id.device_measurement_count)
        val created: TextView = itemView.findViewById(R.id.device_created)
        val returned: TextView = itemView.findViewById(R.id.device_returned)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DevicesViewHolder {
        val device = inflater.inflate(R.layout.wearables_row_device, parent, false)
        return DevicesViewHolder(device)
    }

    override fun onBindViewHolder(holder: DevicesViewHolder, position: Int) {
        var device = items!![position]
        holder.title.text = device.title
        // Labels are built by concatenation, and both dates are formatted through DateUtil.
        holder.measurementsCount.text = "Antal målinger: " + device.measurementsCount()
        holder.created.text = "Udleveret d. " + DateUtil.formatDate(device.createdAt)
        // Visibility is set in both branches because holders are recycled; without the else, a row
        // with no return date could keep another device's date.
        if(device.returnedAt != null) {
            holder.returned.visibility = View.VISIBLE
            holder.returned.text = "Afleveret d. " + DateUtil.formatDate(device.returnedAt)
        } else holder.returned.visibility = View.GONE
    }
}
