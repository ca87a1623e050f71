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

    private lateinit var appointment: Appointment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Throws if the fragment was not created through newInstance, because only that puts the
        // appointment into the arguments.
        appointment = arguments!!.getSerializable(TAG_APPOINTMENT) as Appointment

        return inflater.inflate(R.layout.appointments_fragment_detailed_appointment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The match ignores case. INVISIBLE keeps the row's space in the layout, unlike GONE.
        if (appointment.activity.equals("Ukendt", true)) {
            val activityLayout = requireView().findViewById<LinearLayout>(R.id.activity_layout)

            // Set the visibility of the activity to 4 ~> Invisible
            activityLayout.visibility = View.INVISIBLE
        } else {
            (requireView().findViewById(R.id.txtAppointmentActivity) as TextView).text = appointment.activity
        }

        // The staff row is hidden only when the title is also null or "Ukendt". Any other title
        // leaves the row visible with the layout's own text.
        if (appointment.performingStaff == null || appointment.performingStaff.equals("Ukendt", true)) {

            if (appointment.title == null) {
                (requireView().findViewById(R.id.performingStaff_layout) as LinearLayout). visibility = View.GONE
            } else if (appointment.title.equals("Ukendt", true)) {
                (requireView().findViewById(R.id.performingStaff_layout) as LinearLayout).visibility = View.GONE
            }
        } else {
            // The staff name and title go on two lines of one text view.
            val primaryStaffText = "${appointment.performingStaff}\n${appointment.title}"
            (requireView().findViewById(R.id.txtAppointmentPrimaryStaff) as TextView).text = primaryStaffText
        }

        // The month is not zero-padded ("M"), while day, hour and minute are. The time part is
        // left out when showOnlyDate is set.
        val sdf: SimpleDateFormat
        if (appointment.showOnlyDate) {
            sdf = SimpleDateFormat("dd/M - yyyy", Locale.GERMAN)
        } else {
            sdf = SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN)
        }

        if (appointment.videoMeeting) {

            // Video meeting activity:
            (requireView().findViewById(R.id.statusHeader) as TextView).text =
                "Status på videomøde"

            (requireView().findViewById(R.id.activityHeader) as TextView).text =
                "Emne"

            (requireView().findViewById(R.id.meetingPlaceHeader) as TextView).text =
                "Forventet varighed"

            (requireView().findViewById(R.id.txtAppointmentMeetingPlace) as TextView).text =
                "${appointment.videoDuration} minutter"

            (requireView().findViewById(R.id.txtAppointmentMeetingPlace2) as TextView).visibility =
                View.GONE

            // UI fields of video invitations:
            var numberOfVideoRelatives = RelativeRelation.findVideoRelatives().size

            // Only rows for this meeting that are marked invited are listed. The meeting id is
            // passed as a string argument.
            val invitations = SugarRecord.find(
                VideoMeetingInvitation::class.java,
                "pexip_meeting_id = ? AND invited = true" ,
                *arrayOf("${appointment.pexipMeetingId}")
            )

            // If the patient has invited relatives:
            if (invitations.size > 0) {
                (requireView().findViewById(R.id.txtDisclaimerNoRelatives) as TextView).visibility =
                    View.GONE

                populateVideoInvitationsRecycler(invitations)

            } else if (numberOfVideoRelatives > 0 || User.isRelative()) {

                (requireView().findViewById(R.id.txtDisclaimerNoRelatives) as TextView).visibility =
                    View.GONE

                // If the patient has not yet invited relatives..
            }

            // Handle edit button listener:
            if (appointment.eligibleForVideoInviting(User.getCurrent())) {

                (requireView().findViewById(R.id.btnMeetingInvitationsEdit) as ImageView).setOnClickListener{

                    FragmentController.get().transactFragments(
                        activity,
                        VideoMeetingInvitationsFragment.newInstance(appointment),
                        "video_meeting_invitations_fragment")
                }
            } else {
                (requireView().findViewById(R.id.btnMeetingInvitationsEdit) as ImageView).visibility =
                    View.GONE
            }
        } else {
            // Normal appointment
            (requireView().findViewById(R.id.layoutMeetingInvitations) as LinearLayout).visibility = View.GONE

            (requireView().findViewById(R.id.txtAppointmentMeetingPlace) as TextView).text =
                appointment.meetingPlace
            (requireView().findViewById(R.id.txtAppointmentMeetingPlace2) as TextView).text =
                appointment.meetingPlace2
        }

        (requireView().findViewById(R.id.txtAppointmentStatus) as TextView).text =
            appointment.statusTranslated()

        (requireView().findViewById(R.id.txtAppointmentTime) as TextView).text =
            sdf.format(appointment.confirmationAt!!)

        (requireView().findViewById(R.id.txtAppointmentPathway) as TextView).text =
            appointment.pathwayName

    }

    private fun populateVideoInvitationsRecycler(invitations: List<VideoMeetingInvitation>) {

        // Requires the fragment to be attached, or context!! throws.
        val adapter = VideoInvitationsAdapter(invitations, context!!)

        (requireView().findViewById(R.id.recyclerMeetingInvitations) as RecyclerView).adapter = adapter

        (requireView().findViewById(R.id.recyclerMeetingInvitations) as RecyclerView).layoutManager =
            LinearLayoutManager(context)
    }


    companion object {

        private const val TAG_APPOINTMENT = "appointment"

        /**
         * Use this factory so onCreateView finds the appointment under TAG_APPOINTMENT; arguments
         * also survive fragment re-creation.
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
