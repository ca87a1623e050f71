/*
 * Shows a mixed list of relative-related items in a RecyclerView, with one of four row layouts per
 * item. getItemViewType maps each item's runtime class to a code from 0 to 3. onCreateViewHolder
 * inflates the layout and holder for that code. onBindViewHolder picks a branch by holder class,
 * casts the item at the same position and fills the row's views. The codes in those two methods
 * have to stay in step, because a mismatch pairs a holder with the wrong item class.
 */
package dk.pridenex.mitforloeb.modules.relatives

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.IRelative
import dk.pridenex.model.RelativeInvitation
import dk.pridenex.model.RelativeNotification
import dk.pridenex.model.RelativeRelation

import dk.pridenex.mitforloeb.util.DateUtil

class RelativesIndexAdapter(val context: Context, val presenter: RelativesPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter reads positions from this list but never signals changes, so code that assigns a
     * new list has to notify the RecyclerView.
     */
    var items: List<IRelative> = emptyList()

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * The when checks classes in order. A RelativeBar matches none of the named classes, so it
     * falls to 3, and onCreateViewHolder's else branch turns that code into a bar row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is RelativeInvitation -> 0
            is RelativeRelation -> 1
            is RelativeNotification -> 2
            else -> 3
        }
    }

    /**
     * The holder's class was chosen from the view type of this same position, so each cast below
     * matches as long as items has not changed since the type was read.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InvitationViewHolder) {
            val item = items[position] as RelativeInvitation

            // The name set here is a default; the branches below may replace it for invitations
            // whose direction is "invitation_from_me".
            holder.personName.text = item.name
            holder.patientGroup.text = item.patientGroupName

            holder.expiresAt.text = "Udløber d. ${DateUtil.formatDate(item.expiresAt)}"
            // A null acceptedAt is treated as pending. An outgoing pending invitation shows the
            // cpr in the name field, and an outgoing accepted one shows relativeName.
            if (item.acceptedAt == null) {
                holder.title.text = "Invitation"
                if (item.direction == "invitation_from_me") {
                    holder.personName.text = item.cpr
                }
            } else {
                if (item.direction == "invitation_from_me") {
                    holder.personName.text = item.relativeName
                }

                // Only accepted invitations get a direction-dependent title, so the title has two
                // wordings for accepted invitations and one for pending ones.
                holder.title.text = if (item.direction == "invitation_from_me") "Invitation - afventer din godkendelse" else "Invitation - afventer godkendelse"
            }
        } else if (holder is RelationViewHolder) {
            val item = items[position] as RelativeRelation

            holder.personName.text = item.name
            holder.patientGroup.text = item.patientGroupName
        } else if (holder is RelativeNotificationViewHolder) {
            val item = items[position] as RelativeNotification
            holder.relativeName.text = item.relativeName
            holder.relativeCPR.text = item.relativeCpr
            // Both branches set the colour because holders are reused. If only one branch set it,
            // a recycled row could keep the previous item's read or unread shading.
            if (item.readAt != null) {
                holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            holder.createdAt.text = DateUtil.formatDateTime(item.createdAt)
            holder.content.text = item.text
        } else if (holder is BarViewHolder) {
            val item = items[position] as RelativeBar
            holder.title.text = item.title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false for attachToRoot lets the RecyclerView attach each row itself, while
        // parent still supplies the layout params.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.relatives_row_invitation, parent, false)

                InvitationViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.relatives_row_relation, parent, false)

                RelationViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.relative_notification_card_view, parent, false)

                RelativeNotificationViewHolder(view)
            }
            else -> {
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.relatives_row_bar, parent, false)

                return BarViewHolder(view)
            }
        }
    }

    /**
     * The view lookups run once per inflated row, and the holder is then rebound many times as
     * rows scroll.
     */
    inner class InvitationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.relative_row_invitation_title)
        val personName: TextView = view.findViewById(R.id.relative_row_invitation_name)
        val patientGroup: TextView = view.findViewById(R.id.relative_row_invitation_patient_group)
        val expiresAt: TextView = view.findViewById(R.id.relative_row_invitation_expire)
        val bar: View = view.findViewById(R.id.relative_row_invitation_bar)
    }

    inner class RelationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val personName: TextView = view.findViewById(R.id.relative_row_relation_name)
        val patientGroup: TextView = view.findViewById(R.id.relative_row_relation_patient_group)
    }

    inner class RelativeNotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var relativeName: TextView = itemView.findViewById(R.id.relatives_name)
        var relativeCPR: TextView = itemView.findViewById(R.id.relatives_cpr)
        var createdAt: TextView = itemView.findViewById(R.id.created_at)
        var content: TextView = itemView.findViewById(R.id.content)
        var status: LinearLayout = itemView.findViewById(R.id.row_notification_status)
    }

    /**
     * Gives a plain heading label the IRelative type, so it can sit in the same items list as real
     * entries.
     */
    class RelativeBar(val title: String) : IRelative

    inner class BarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.relatives_row_bar_textView)
    }
}
