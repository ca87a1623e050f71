/*
 * Shows a mixed list of HAE episodes, treatments and severity records in a RecyclerView, with one
 * of four row layouts per item. getItemViewType checks the runtime type of each entry in items,
 * and for treatments whether episodeId is 0, to pick a view type. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the item back and fills that holder's views.
 * Treatment and severity rows have edit and delete buttons whose listeners read items at
 * adapterPosition when clicked, so items must still match the rows on screen. Deleting sets
 * deletedAt and calls makeDirty on the record; a treatment is then also removed from items, while
 * a severity deletion triggers a synchronize instead.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import bridavo.Synchronizer
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities.modify.HaeModifySeverityDialog
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments.modify.HaeModifyTreatmentDialog
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeEpisode
import dk.pridenex.model.HaeSeverity
import dk.pridenex.model.HaeTreatment
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date

/**
 * context is used for inflation and dialogs, and edit clicks cast it to FragmentActivity, so the
 * adapter must be created with an activity of that kind.
 */
class HaeRCVAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType; 0, returned for unrecognised items, is not one
     * of them.
     */
    companion object {
        private const val EPISODE = 1
        private const val TREATMENT = 2
        private const val SEVERITY = 3
        private const val PREVENTIVE_TREATMENT = 4
    }
    /**
     * Holds HaeEpisode, HaeTreatment and HaeSeverity objects in display order; the treatment
     * delete casts this to ArrayList and removes from it in place, so a mutable ArrayList must be
     * assigned before that button is used.
     */
    var items = emptyList<Any>()
    /**
     * Created once from the constructor context and reused for every row inflation.
     */
    var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any viewType not matched, including the 0 fallback, gets the episode layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EPISODE -> EpisodeViewHolder(inflater.inflate(R.layout.hae_row_episode, parent, false))
            TREATMENT -> TreatmentViewHolder(inflater.inflate(R.layout.hae_row_treatment, parent, false))
            SEVERITY ->  SeverityViewHolder(inflater.inflate(R.layout.hae_row_severity, parent, false))
            PREVENTIVE_TREATMENT -> PreventiveTreatmentViewHolder(inflater.inflate(R.layout.hae_row_preventive_treatment, parent, false))
            else -> EpisodeViewHolder(inflater.inflate(R.layout.hae_row_episode, parent, false))
        }
    }

    /**
     * holder.itemViewType came from getItemViewType for the same position, so each branch's cast
     * of items[position] matches the branch's holder class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == EPISODE) {
            val episode = items[position] as HaeEpisode
            val viewHolder = holder as EpisodeViewHolder
            viewHolder.occurredAt.text = DateUtil.formatDateTime(episode.occurredAt)
            // The stored location joins several choices with '#', so "A#B" shows as "A, B", and
            // the literal free-text option label is swapped for locationOther.
            viewHolder.location.text = episode.location
                    .replace("#", ", ")
                    .replace("Anden (udspecificer)", episode.locationOther)
            // Both branches set visibility because holders are recycled; a row that showed a
            // relative would otherwise keep showing it for an item without one.
            if (episode.relativeName != null) {
                viewHolder.relativeContainer.visibility = View.VISIBLE
                viewHolder.relativeName.text = episode.relativeName
            } else {
                viewHolder.relativeContainer.visibility = View.GONE
            }
        } else if (holder.itemViewType == TREATMENT) {
            val treatment = items[position] as HaeTreatment
            val viewHolder = holder as TreatmentViewHolder
            // The collapsed title repeats the time and medication, giving "<formatted time> -
            // <medication>".
            viewHolder.treatmentTitle.text = DateUtil.formatDateTime(treatment.treatedAt) + " - " + treatment.medication
            viewHolder.treatedAt.text = DateUtil.formatDateTime(treatment.treatedAt)
            viewHolder.medication.text = treatment.medication
            // As with location, the free-text dosage option label is replaced by the typed
            // dosageOther value.
            viewHolder.dosage.text = treatment.dosage.replace("Andet (udspecificer)", treatment.dosageOther)
            viewHolder.type.text = treatment.treatmentType
            viewHolder.impact.text = treatment.treatmentImpact
            viewHolder.adverseEffect.text = treatment.adverseEffect
            viewHolder.batchId.text = treatment.batchId
            if (treatment.relativeName != null) {
                viewHolder.relativeContainer.visibility = View.VISIBLE
                viewHolder.relativeName.text = treatment.relativeName
            } else {
                viewHolder.relativeContainer.visibility = View.GONE
            }
        } else if (holder.itemViewType == SEVERITY) {
            val severity = items[position] as HaeSeverity
            val viewHolder = holder as SeverityViewHolder
            viewHolder.changedAt.text = DateUtil.formatDateTime(severity.changedAt)
            viewHolder.value.text = severity.value.toString()
            if (severity.relativeName != null) {
                viewHolder.relativeContainer.visibility = View.VISIBLE
                viewHolder.relativeName.text = severity.relativeName
            } else {
                viewHolder.relativeContainer.visibility = View.GONE
            }
        }else if (holder.itemViewType == PREVENTIVE_TREATMENT) {
            val treatment = items[position] as HaeTreatment
            val viewHolder = holder as PreventiveTreatmentViewHolder
            viewHolder.treatedAt.text = DateUtil.formatDateTime(treatment.treatedAt)
            // Preventive rows show medication and resolved dosage on one line, separated by a
            // single space.
            viewHolder.medication.text = treatment.medication + " " + treatment.dosage.replace("Andet (udspecificer)", treatment.dosageOther)
            if (treatment.relativeName != null) {
                viewHolder.relativeContainer.visibility = View.VISIBLE
                viewHolder.relativeName.text = treatment.relativeName
            } else {
                viewHolder.relativeContainer.visibility = View.GONE
            }
        }
    }

    /**
     * A HaeTreatment whose episodeId is 0L counts as preventive; any other episodeId gives a
     * normal TREATMENT row.
     */
    override fun getItemViewType(position: Int): Int {
        if (items[position] is HaeEpisode) {
            return EPISODE
        } else if (items[position] is HaeTreatment) {
            val treatment = items[position] as HaeTreatment
            // A treatment without an episode is a preventive treatment
            if(treatment.episodeId == 0L) {
                return PREVENTIVE_TREATMENT
            }
            return TREATMENT
        } else if (items[position] is HaeSeverity) {
            return SEVERITY
        }
        // For an item of any other type 0 is returned: onCreateViewHolder then inflates an episode
        // row, and onBindViewHolder matches no branch and leaves it unbound.
        return 0
    }

    /**
     * Each holder looks its views up once when inflated, so binding only sets text and visibility.
     */
    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val occurredAt = itemView.findViewById<TextView>(R.id.occurredAt)
        val location = itemView.findViewById<TextView>(R.id.location)
        val relativeContainer = itemView.findViewById<LinearLayout>(R.id.relative_container)
        val relativeName = itemView.findViewById<TextView>(R.id.relative_name)
    }

    inner class TreatmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val treatmentTitle = itemView.findViewById<TextView>(R.id.treatmentTitle)
        val treatedAt = itemView.findViewById<TextView>(R.id.treatmentTreatedAt)
        val medication = itemView.findViewById<TextView>(R.id.treatmentMedication)
        val dosage = itemView.findViewById<TextView>(R.id.treatmentDosage)
        val type = itemView.findViewById<TextView>(R.id.treatmentType)
        val impact = itemView.findViewById<TextView>(R.id.treatmentImpact)
        val adverseEffect = itemView.findViewById<TextView>(R.id.treatmentAdverseEffect)
        val batchId = itemView.findViewById<TextView>(R.id.treatmentBatchId)
        val relativeContainer = itemView.findViewById<LinearLayout>(R.id.relative_container)
        val relativeName = itemView.findViewById<TextView>(R.id.relative_name)

        /**
         * Listeners are attached once per holder and read adapterPosition at click time, so a
         * recycled holder acts on whatever item it currently shows.
         */
        init {
            val bDelete = itemView.findViewById<ImageView>(R.id.bDelete)
            bDelete.setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Er du sikker på at du vil slette denne behandling?")
                builder.setPositiveButton("Ja", { dialogInterface: DialogInterface, i: Int ->
                    val treatment = items[adapterPosition] as HaeTreatment
                    treatment.deletedAt = Date()
                    (items[adapterPosition] as HaeTreatment).makeDirty()
                    (items as ArrayList<Any>).removeAt(adapterPosition)
                    notifyDataSetChanged()
                })
                builder.setNeutralButton("Luk", { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                })
                val dialog = builder.create()
                dialog.show()
            }
            val bEdit = itemView.findViewById<ImageView>(R.id.bEdit)
            bEdit.setOnClickListener {
                // Opens the treatment editor for this row's serverID and episodeId through
                // FragmentController under the tag "modify_treatment".
                val dialog = HaeModifyTreatmentDialog.newInstance((items[adapterPosition] as HaeTreatment).serverID, (items[adapterPosition] as HaeTreatment).episodeId)
                val controller = FragmentController.get()
                controller.transactFragments(context as FragmentActivity, dialog, "modify_treatment")
            }
        }
    }

    inner class SeverityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val changedAt = itemView.findViewById<TextView>(R.id.severityChangedAt)
        val value = itemView.findViewById<TextView>(R.id.severityValue)
        val relativeContainer = itemView.findViewById<LinearLayout>(R.id.relative_container)
        val relativeName = itemView.findViewById<TextView>(R.id.relative_name)

        init {
            itemView.findViewById<ImageView>(R.id.bEditSeverity).setOnClickListener {
                // Unlike the treatment editor, the severity editor is shown directly on a new
                // transaction from the activity's supportFragmentManager.
                val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                HaeModifySeverityDialog.newInstance((items[adapterPosition] as HaeSeverity).serverID, (items[adapterPosition] as HaeSeverity).episodeId).show(transaction, "dialog")
            }
            itemView.findViewById<ImageView>(R.id.bDeleteSeverity).setOnClickListener {
                // The stored record is looked up by server_id when delete is tapped, before
                // confirmation; first() throws if no stored row matches that id.
                val severity = SugarRecord.find(HaeSeverity::class.java, "server_id = ?", *arrayOf((items[adapterPosition] as HaeSeverity).serverID.toString())).first()
                val builder = android.app.AlertDialog.Builder(context)
                builder.setMessage("Er du sikker på at du vil slette denne sværhedsgrad?")
                builder.setPositiveButton("Ja", { dialogInterface: DialogInterface, i: Int ->
                    severity.deletedAt = Date()
                    severity.makeDirty()
                    // After marking the record, a synchronize runs for HaeSeverity; items is not
                    // changed here, so the row stays until the list is reassigned.
                    Synchronizer.getSynchronizer(context, HaeSeverity::class.java).synchronize()
                })
                builder.setNeutralButton("Luk", { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                })
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Preventive rows are display-only: the holder attaches no edit or delete listeners.
     */
    inner class PreventiveTreatmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val treatedAt = itemView.findViewById<TextView>(R.id.treatedAt)
        val medication = itemView.findViewById<TextView>(R.id.medication)
        val relativeContainer = itemView.findViewById<LinearLayout>(R.id.relative_container)
        val relativeName = itemView.findViewById<TextView>(R.id.relative_name)
    }
}
