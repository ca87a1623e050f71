/*
 * Shows the details of one appointment that arrives as a Serializable in the fragment arguments.
 * newInstance stores it under a fixed key, onCreateView reads it back before inflating the layout,
 * and onViewCreated fills the fields from it. Video meetings reuse the meeting-place row to show
 * the expected duration and can show invitations loaded through SugarRecord in a RecyclerView,
 * with an edit button that opens the invitations fragment. Normal appointments hide the
 * invitations section and show both meeting-place lines. The time pattern depends on showOnlyDate.
 */
package dk.pridenex.mitforloeb.modules.appointments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.appointments.video_invitations.VideoInvitationsAdapter
import dk.pridenex.mitforloeb.modules.appointments.video_invitations.VideoMeetingInvitationsFragment
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.Appointment
import dk.pridenex.model.RelativeRelation
import dk.pridenex.model.User
import dk.pridenex.model.VideoMeetingInvitation
import dk.pridenex.sugarcipherlib.SugarRecord
import java.text.SimpleDateFormat
import java.util.Locale

class DetailedAppointmentFragment : AbstractFragment() {

    /**
     * Set in onCreateView, so it is ready by the time onViewCreated and the click listener use it.
     */
    private lateinit var appointment: Appointment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Throws if the fragment was built without newInstance, because arguments is then null.
        appointment = arguments!!.getSerializable(TAG_APPOINTMENT) as Appointment

        return inflater.inflate(R.layout.appointments_fragment_detailed_appointment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The comparison ignores case. INVISIBLE keeps the row's space in the layout, while GONE
        // would collapse it.
        if (appointment.activity.equals("Ukendt", true)) {
            val activityLayout = requireView().findViewById<LinearLayout>(R.id.activity_layout)

            // Set the visibility of the activity to 4 ~> Invisible
            activityLayout.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtAppointmentActivity).text = appointment.activity
        }

        // With no usable staff, the row is hidden only when the title is null or "Ukendt".
        // Otherwise the row stays visible with the layout's own text.
        if (appointment.performingStaff == null || appointment.performingStaff.equals("Ukendt", true)) {

            if (appointment.title == null) {
                requireView().findViewById<LinearLayout>(R.id.performingStaff_layout). visibility = View.GONE
            } else if (appointment.title.equals("Ukendt", true)) {
                requireView().findViewById<LinearLayout>(R.id.performingStaff_layout).visibility = View.GONE
            }
        } else {
            // Puts the staff name and the title on two lines of the same TextView.
            val primaryStaffText = "${appointment.performingStaff}\n${appointment.title}"
            requireView().findViewById<TextView>(R.id.txtAppointmentPrimaryStaff).text = primaryStaffText
        }

        val sdf: SimpleDateFormat
        if (appointment.showOnlyDate) {
            // Day padded to two digits, month unpadded, then the year. Locale.GERMAN keeps the
            // digits and names independent of the device locale.
            sdf = SimpleDateFormat("dd/M - yyyy", Locale.GERMAN)
        } else {
            // Same date, followed by the quoted literal "kl:" and a 24-hour time.
            sdf = SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN)
        }

        if (appointment.videoMeeting) {

            // Video meeting activity:
            requireView().findViewById<TextView>(R.id.statusHeader).text =
                "Status på videomøde"

            requireView().findViewById<TextView>(R.id.activityHeader).text =
                "Emne"

            requireView().findViewById<TextView>(R.id.meetingPlaceHeader).text =
                "Forventet varighed"

            requireView().findViewById<TextView>(R.id.txtAppointmentMeetingPlace).text =
                "${appointment.videoDuration} minutter"

            // The duration needs only one line, so the second meeting-place line is removed.
            requireView().findViewById<TextView>(R.id.txtAppointmentMeetingPlace2).visibility =
                View.GONE

            // UI fields of video invitations:
            var numberOfVideoRelatives = RelativeRelation.findVideoRelatives().size

            // Selects this meeting's invitations whose invited flag is true. The pexip id goes in
            // as a string bind argument.
            val invitations = SugarRecord.find(
                VideoMeetingInvitation::class.java,
                "pexip_meeting_id = ? AND invited = true" ,
                *arrayOf("${appointment.pexipMeetingId}")
            )

            // If the patient has invited relatives:
            if (invitations.size > 0) {
                // When invitations exist, the no-relatives disclaimer is hidden and the list is
                // filled.
                requireView().findViewById<TextView>(R.id.txtDisclaimerNoRelatives).visibility =
                    View.GONE

                populateVideoInvitationsRecycler(invitations)

            } else if (numberOfVideoRelatives > 0 || User.isRelative()) {

                // The disclaimer is also hidden when video relatives exist or the current user is
                // a relative. The list is left without an adapter here.
                requireView().findViewById<TextView>(R.id.txtDisclaimerNoRelatives).visibility =
                    View.GONE

                // If the patient has not yet invited relatives..
            }

            // Handle edit button listener:
            if (appointment.eligibleForVideoInviting(User.getCurrent())) {

                // Only users who pass eligibleForVideoInviting get a working edit button. All
                // others have it removed at the else branch.
                requireView().findViewById<ImageView>(R.id.btnMeetingInvitationsEdit).setOnClickListener{

                    // Opens the invitations editor for this same appointment under the given
                    // fragment tag.
                    FragmentController.get().transactFragments(
                        activity,
                        VideoMeetingInvitationsFragment.newInstance(appointment),
                        "video_meeting_invitations_fragment")
                }
            } else {
                requireView().findViewById<ImageView>(R.id.btnMeetingInvitationsEdit).visibility =
                    View.GONE
            }
        } else {
            // Normal appointment
            requireView().findViewById<LinearLayout>(R.id.layoutMeetingInvitations).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.txtAppointmentMeetingPlace).text =
                appointment.meetingPlace
            requireView().findViewById<TextView>(R.id.txtAppointmentMeetingPlace2).text =
                appointment.meetingPlace2
        }

        // Status, time and pathway are filled for both video and normal appointments.
        requireView().findViewById<TextView>(R.id.txtAppointmentStatus).text =
            appointment.statusTranslated()

        // Throws if confirmationAt is null.
        requireView().findViewById<TextView>(R.id.txtAppointmentTime).text =
            sdf.format(appointment.confirmationAt!!)

        requireView().findViewById<TextView>(R.id.txtAppointmentPathway).text =
            appointment.pathwayName

    }

    /**
     * Needs an attached fragment, since context!! throws otherwise. The LinearLayoutManager lays
     * the invitations out as a vertical list.
     */
    private fun populateVideoInvitationsRecycler(invitations: List<VideoMeetingInvitation>) {

        val adapter = VideoInvitationsAdapter(invitations, context!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerMeetingInvitations).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recyclerMeetingInvitations).layoutManager =
            LinearLayoutManager(context)
    }


    companion object {

        /**
         * The one key shared by newInstance for writing and onCreateView for reading.
         */
        private const val TAG_APPOINTMENT = "appointment"

        /**
         * Build the fragment this way so that onCreateView finds the appointment in its arguments.
         */
        fun newInstance(appointment: Appointment): DetailedAppointmentFragment {
            val detailedAppointmentFragment = DetailedAppointmentFragment()

            val bundle = Bundle()
            bundle.putSerializable(TAG_APPOINTMENT, appointment)
            detailedAppointmentFragment.arguments = bundle

            return detailedAppointmentFragment
        }
    }
}
