/*
 * Lets the user choose which video meeting invitations of one appointment are invited, then saves
 * the choice through a sync. The appointment arrives in the arguments bundle built by newInstance,
 * and its meeting id selects the stored invitations. The editable adapter flips the invited flags
 * on those same objects, and the save item marks all of them dirty, starts synchronization and
 * leaves the screen.
 */
package dk.pridenex.mitforloeb.modules.appointments.video_invitations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.Appointment
import dk.pridenex.model.RelativeVideoMeeting
import dk.pridenex.model.VideoMeetingInvitation
import dk.pridenex.sugarcipherlib.SugarRecord

/* Fragment enabling editing of VideoMeetingInvitations for a given VideoMeeting of the given Appointment */
class VideoMeetingInvitationsFragment : AbstractFragment() {
    /**
     * Set in onCreateView, which must run before onViewCreated reads the meeting id.
     */
    private lateinit var appointment: Appointment

    /**
     * Shared with the adapter, so the save step sees the edits made by the switches.
     */
    private lateinit var videoInvitations: List<VideoMeetingInvitation>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Works only when the fragment was built by newInstance; without that bundle the !!
        // throws.
        appointment = arguments!!.getSerializable(APPOINTMENT) as Appointment

        setHasOptionsMenu(true)

        return inflater.inflate(
            R.layout.appointments_video_invitations_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id is passed as text because the query takes string arguments for the
        // pexip_meeting_id column.
        val pexipMeetingId = appointment.pexipMeetingId.toString()
        videoInvitations = SugarRecord.find(
                VideoMeetingInvitation::class.java, "pexip_meeting_id = ?", pexipMeetingId)

        requireView().findViewById<RecyclerView>(R.id.recycler_video_invitations_editable).let {
            val videoInvitationsEditableAdapter = VideoInvitationsEditableAdapter(videoInvitations, context!!)
            it.adapter = videoInvitationsEditableAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_video_invitations_editable).let {
            it.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.save_icon) return super.onOptionsItemSelected(item)

        // Only the save item saves. Every loaded invitation, changed or not, is marked dirty
        // before the sync starts.
        videoInvitations.forEach { it.makeDirty() }

        // The screen is popped as soon as synchronize() returns; nothing here waits for a
        // completion event.
        Synchronizer.getSynchronizer(context, VideoMeetingInvitation::class.java).synchronize()

        activity!!.supportFragmentManager.popBackStackImmediate()

        return false
    }

    companion object {

        private const val APPOINTMENT = "appointment"

        /**
         * Stores the appointment under APPOINTMENT, the same key onCreateView reads back.
         */
        fun newInstance(appointment: Appointment): VideoMeetingInvitationsFragment {
            val videoMeetingInvitationsFragment = VideoMeetingInvitationsFragment()

            val bundle = Bundle()
            bundle.putSerializable(APPOINTMENT, appointment)
            videoMeetingInvitationsFragment.arguments = bundle

            return videoMeetingInvitationsFragment
        }
    }
}
