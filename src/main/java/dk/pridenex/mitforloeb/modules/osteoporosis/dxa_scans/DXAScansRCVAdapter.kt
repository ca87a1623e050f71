/*
 * Binds each DXAScanning to a row showing its scores. When a Garvan row is stored for the scan's
 * serverID, the row also shows that record's counts and risk percentages. Every bind queries
 * SugarRecord for the matching Garvan rows and resets the recycled row before filling it. The
 * row's button opens an inline form. The form's confirm button updates or builds the Garvan,
 * rebinds the list and starts a Garvan sync, and the fragment turns the sync's completion into a
 * reload of the list.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import bridavo.Synchronizer

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.DXAScanning
import dk.pridenex.model.Garvan
import dk.pridenex.sugarcipherlib.SugarRecord

class DXAScansRCVAdapter(val context: Context) : RecyclerView.Adapter<DXAScansRCVAdapter.ScanViewHolder>() {

    // Initialization
    /** Generic inflater */
    var inflater: LayoutInflater = LayoutInflater.from(context)

    /** Content to show in the RecyclerView */
    var items: List<DXAScanning> = listOf()
        set(value) {
            // The setter only stores the list; callers such as DXAScansFragment.showContent must
            // call notifyDataSetChanged afterwards.
            field = value
        }

    // region ViewHolder
    inner class ScanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scannedAt: TextView = itemView.findViewById(R.id.scanned_at)
        val tScoreHip: TextView = itemView.findViewById(R.id.t_score_hip)
        val tScoreLowerBack: TextView = itemView.findViewById(R.id.t_score_lower_back)
        val ageAtScanning: TextView = itemView.findViewById(R.id.age_at_scanning)
        val riscCalculatedAt: TextView = itemView.findViewById(R.id.risc_calculated_at)
        val fracturesAfterFifty: TextView = itemView.findViewById(R.id.fractures_after_fifty)
        val fallsLast12Months: TextView = itemView.findViewById(R.id.falls_last_12_months)
        val riscFactor5: TextView = itemView.findViewById(R.id.risc_after_5)
        val riscFactor10: TextView = itemView.findViewById(R.id.risc_after_10)
        /**
         * This is captured once, when the holder is created and before any bind recolours the
         * view, so it keeps the layout's own background for the reset in onBindViewHolder.
         */
        val riscBackground5 = riscFactor5.background
        val riscBackground10 = riscFactor10.background
        val calcRiskBtn: Button = itemView.findViewById(R.id.calc_garvan_btn)
        val garvanWrapper: LinearLayout = itemView.findViewById(R.id.garvan_wrapper)
        val calcWrapper: LinearLayout = itemView.findViewById(R.id.calc_garvan_wrapper)
        var doCalcBtn: Button = itemView.findViewById(R.id.do_calc)
        var pastFractures: EditText = itemView.findViewById(R.id.past_fractures)
        var falls12: EditText = itemView.findViewById(R.id.falls_12)
    }
    // endregion

    // region Base
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanViewHolder {
        val itemView = inflater.inflate(R.layout.osteoporosis_row_dxa_scan, parent, false)

        return ScanViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ScanViewHolder, position: Int) {
        val dxa = items[position]
        holder.scannedAt.text = DateUtil.formatDateTime(dxa.scannedAt)
        holder.tScoreHip.text = dxa.tScoreHip.toString()
        holder.tScoreLowerBack.text = dxa.tScoreBack.toString()
        holder.ageAtScanning.text = dxa.ageAtScanning.toString()

        // The lookup runs on every bind and matches on the scan's serverID as text. The result is
        // empty when no calculation is stored.
        val garvans = SugarRecord.find(Garvan::class.java, "dxa_scanning_id = ?", dxa.serverID.toString())

        // A recycled row is reset first, whether or not this scan has a calculation.
        holder.calcRiskBtn.visibility = View.VISIBLE
        // Because the form is hidden here, any rebind closes an open form, including the rebind
        // after saving.
        holder.calcWrapper.visibility = View.GONE
        holder.riscCalculatedAt.text = ""
        holder.riscFactor5.text = ""
        holder.riscFactor10.text = ""
        holder.riscFactor5.background = holder.riscBackground5
        holder.riscFactor10.background = holder.riscBackground10
        // When several Garvan rows match, only the first is shown and edited.
        if (garvans.any()) { // Calculated Garvans attached
            holder.garvanWrapper.visibility = View.VISIBLE
            holder.calcRiskBtn.text = "Rediger beregning"
            val garvan = garvans.first()
            // Without calculationDoneAt the two counts still show, but the date and both
            // percentages stay blank from the reset above.
            if (garvan.calculationDoneAt != null) {
                holder.riscCalculatedAt.text = DateUtil.formatDateTime(garvan.calculationDoneAt)
            }
            holder.fracturesAfterFifty.text = garvan.fracturesAfterFifty.toString()
            holder.fallsLast12Months.text = garvan.fallsWithin12Months.toString()

            if (garvan.calculationDoneAt != null) {
                holder.riscFactor5.text = "${garvan.getRisk5Percentage()}%"
                holder.riscFactor10.text = "${garvan.getRisk10Percentage()}%"

                // Risk levels 1 to 3 each get their own background colour. Any other level keeps
                // the row's default background.
                when (garvan.getRiskLevel5()) {
                    1 -> holder.riscFactor5.setBackgroundColor(Color.parseColor("#51B133"))
                    2 -> holder.riscFactor5.setBackgroundColor(Color.parseColor("#D0B63C"))
                    3 -> holder.riscFactor5.setBackgroundColor(Color.parseColor("#D0473C"))
                }

                when(garvan.getRiskLevel10()) {
                    1 -> holder.riscFactor10.setBackgroundColor(Color.parseColor("#51B133"))
                    2 -> holder.riscFactor10.setBackgroundColor(Color.parseColor("#D0B63C"))
                    3 -> holder.riscFactor10.setBackgroundColor(Color.parseColor("#D0473C"))
                }
            }

        } else {
            holder.garvanWrapper.visibility = View.GONE
            holder.calcRiskBtn.text = "Beregn risiko"
        }

        // Calculate garvan wrapper button, shows calculate garvan view.
        holder.calcRiskBtn.setOnClickListener {
            holder.calcWrapper.visibility = View.VISIBLE
            holder.calcRiskBtn.visibility = View.GONE
        }

        // Do the actual calculation
        holder.doCalcBtn.setOnClickListener {
            // This uses the list fetched at bind time; when nothing matched, a new Garvan object
            // is built.
            val garvan = if (garvans.any()) {
                garvans.first()
            } else {
                Garvan()
            }

            // This is the same key the lookup at the top of onBindViewHolder matches on, so a
            // later bind can find this record.
            garvan.dxaScanningId = dxa.serverID

            // A blank field keeps the stored count (0 for a new calculation). If either field holds
            // text that is not a whole number, the user is told and nothing is saved or synced.
            try {
                // Fractures is parsed into a local and assigned last, so when falls fails to
                // parse, neither field has changed. For example, entering "3" and "x" leaves both
                // counts as they were.
                val fractures = holder.pastFractures.text.toString().let { if (it.isBlank()) garvan.fracturesAfterFifty else it.toInt() }
                garvan.fallsWithin12Months = holder.falls12.text.toString().let { if (it.isBlank()) garvan.fallsWithin12Months else it.toInt() }
                garvan.fracturesAfterFifty = fractures
            } catch (ignore: NumberFormatException) {
                Toast.makeText(context, "Indtast et gyldigt tal", Toast.LENGTH_SHORT).show()
                // Returning here leaves the form open with the entered text, so the user can
                // correct it.
                return@setOnClickListener
            }

            garvan.makeDirty()

            holder.calcWrapper.visibility = View.GONE
            holder.calcRiskBtn.visibility = View.VISIBLE
            // Rebinds every row, which reruns each Garvan lookup and resets forms and buttons as
            // at the top of onBindViewHolder.
            notifyDataSetChanged()

            // When this sync completes while the fragment is resumed, DXAScansFragment.onEvent
            // receives a SyncCompletedEvent for Garvan and reloads the scan list.
            Synchronizer.getSynchronizer(this@DXAScansRCVAdapter.context, Garvan::class.java).synchronize()
        }
    }
    // endregion

}
