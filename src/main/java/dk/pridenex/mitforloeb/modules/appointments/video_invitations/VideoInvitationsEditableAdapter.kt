/*
 * Shows video meeting invitations as rows with a name and a switch, and writes each switch change
 * straight back into that invitation's invited flag. The invitation objects are the ones the
 * caller passed in, so the caller sees the edits without any callback and decides when to save
 * them.
 */
package dk.pridenex.mitforloeb.modules.appointments.video_invitations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.VideoMeetingInvitation

/* Adapter listing VideoMeetingInvitations with a switch for whether each one is invited */
class VideoInvitationsEditableAdapter constructor(private val items: List<VideoMeetingInvitation>, private val context: Context) :
        RecyclerView.Adapter<VideoInvitationsEditableAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(context)
                .inflate(R.layout.appointments_row_video_invitation_editable, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val invitation = items[position]

        holder.invitationNameView.text = invitation.name

        // Detach the listener of a recycled holder before setting the state
        holder.invitationSwitch.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so restoring the state of a recycled row doesn't
        // write that state into the invitation the row showed before.
        holder.invitationSwitch.isChecked = invitation.invited
        // The lambda captures the invitation for this position, so a toggle changes only the item
        // now shown, e.g. switching row 2 on sets invitation 2's invited from false to true.
        holder.invitationSwitch.setOnCheckedChangeListener { _, isChecked ->
            invitation.invited = isChecked
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val invitationNameView: TextView = itemView.findViewById(R.id.txt_invitation_name)
        val invitationSwitch: Switch = itemView.findViewById(R.id.switch_invitation_invited)
    }

    override fun getItemCount(): Int {
        return items.size;
    }
}
