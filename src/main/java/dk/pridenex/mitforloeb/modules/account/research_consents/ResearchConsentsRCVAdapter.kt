/*
 * Binds a list of research consents into card rows and opens a detail screen for the tapped
 * consent. The caller assigns items. Each bind reads the consent at that position and shows or
 * hides the relative block. It looks up the patient group by the consent's patientGroupID to show
 * its qualified name, and shows either the registration date or a fixed label when there is no
 * answer. Tapping a row passes a new SingleResearchConsentFragment for that consent to
 * FragmentController, which needs context to be a FragmentActivity.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.account.research_consents.single_research_consent.SingleResearchConsentFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.ResearchConsent
import dk.pridenex.sugarcipherlib.SugarRecord

class ResearchConsentsRCVAdapter(val context: Context) : RecyclerView.Adapter<ResearchConsentsRCVAdapter.ConsentViewHolder>() {
    /**
     * Assigning a new list does not redraw any rows by itself, so the caller must also notify the
     * adapter.
     */
    var items: List<ResearchConsent> = listOf()
    var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is set only once the adapter is attached, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentViewHolder {
        val view = inflater.inflate(R.layout.research_consent_row_consent, parent, false)
        return ConsentViewHolder(view)
    }

    override fun onBindViewHolder(holder: ConsentViewHolder, position: Int) {
        // RecyclerView passes only positions below getItemCount, which is items.size.
        val currentItem = items[position]
        // Rows are recycled, so both branches must set visibility. Otherwise a row reused from a
        // consent with a relative would keep showing the old relative block.
        if(currentItem.relativeName != null){
            holder.relativeContainer.visibility = View.VISIBLE
            holder.relativeName.setText(currentItem.relativeName)
        } else {
            holder.relativeContainer.visibility = View.GONE
        }
        holder.given.setText(if (currentItem.given) "Accepteret D." else "Afvist D.")
        // The group is queried on every bind. first() throws NoSuchElementException when no
        // PatientGroup has that id.
        holder.consentFrom.setText(SugarRecord.find(PatientGroup::class.java, "id = ?",
                currentItem.patientGroupID.toString()).first().qualifiedName)
        // When there is no registration date, the answer label is hidden, because no answer exists
        // to show.
        if (currentItem.registeredAt == null) {
            holder.registeredAt.setText("Ubesvaret")
            holder.given.visibility = View.GONE
        } else {
            holder.registeredAt.setText(DateUtil.formatDate(currentItem.registeredAt))
            holder.given.visibility = View.VISIBLE
        }
        // The listener is replaced on every bind, so it captures the consent now in this row
        // rather than one from an earlier bind.
        holder.consentRow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val controller = FragmentController.get()
                // This cast throws ClassCastException if the adapter was built with a context that
                // is not a FragmentActivity.
                controller.transactFragments(context as FragmentActivity,
                        SingleResearchConsentFragment.newInstance(currentItem),
                        "Research_Consent")

            }
        })
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them.
     */
    inner class ConsentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var registeredAt: TextView = itemView.findViewById(R.id.consent_registered_at)
        var given: TextView = itemView.findViewById(R.id.consent_given)
        var consentRow: CardView = itemView.findViewById(R.id.consent_row)
        var consentFrom: TextView = itemView.findViewById(R.id.consent_requested_from)
        val relativeContainer: LinearLayout = itemView.findViewById(R.id.relative_container)
        val relativeName: TextView = itemView.findViewById(R.id.relative_name)
    }
}
