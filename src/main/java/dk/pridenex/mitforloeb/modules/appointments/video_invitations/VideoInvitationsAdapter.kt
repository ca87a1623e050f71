/*
 * Shows a fixed list of video meeting invitations in a RecyclerView, one row per invitation
 * holding only its name. Rows are inflated without attaching to the parent, and each bind copies
 * the name of the invitation at that position into the row's text view; the list is only read
 * here.
 */
package dk.pridenex.mitforloeb.modules.appointments.video_invitations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.VideoMeetingInvitation

/* Adapter listing the names of VideoMeetingInvitations */
class VideoInvitationsAdapter constructor(private val items: List<VideoMeetingInvitation>, private val context: Context) :
        RecyclerView.Adapter<VideoInvitationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.appointments_row_video_invitation, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val invitation = items[position]

        holder.invitationNameView.text = invitation.name
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so a recycled row reuses the same text view without searching
         * again.
         */
        val invitationNameView: TextView = itemView.findViewById(R.id.txt_invitation_name)
    }

    override fun getItemCount(): Int {
        // The count follows the list given at construction; nothing here notifies the view if that
        // list changes.
        return items.size;
    }
}
