/*
 * Binds a list of appointments, including private ones, to RecyclerView rows and opens another
 * fragment when a row is tapped. Each row shows the confirmation time formatted according to the
 * appointment's date-only flag, two meeting-place lines, a video-meeting icon and a colour strip.
 * The context used for navigation is taken from the parent view in onCreateViewHolder, so clicks
 * depend on that method having run, which is how every holder is created.
 */
package dk.pridenex.mitforloeb.modules.appointments;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.appointments.private_appointments.ModifyPrivateAppointmentFragment;
import dk.pridenex.model.Appointment;
import dk.pridenex.model.PrivateAppointment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder>
{
    /**
     * The caller's list is held directly, so counts and positions follow any change made to it;
     * getItemCount, binding and the click handler all index into it.
     */
    private List<Appointment> list;
    private LayoutInflater inflater;
    /**
     * Set from the parent view in onCreateViewHolder rather than from the constructor argument,
     * which only feeds the inflater; the click handler casts it to FragmentActivity.
     */
    private Context context;
    private static final String TAG = Appointment.class.getSimpleName();

    public AppointmentAdapter(Context context, List<Appointment> list)
    {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        View convertView = inflater.inflate(R.layout.appointments_row_appointment, parent, false);
        ViewHolder holder = new ViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Appointment appoint = list.get(position);
        SimpleDateFormat format;
        // Date-only appointments drop the time part; otherwise the time follows the literal 'kl:'
        // in 24-hour form. The day is two digits and the month unpadded, so day 5 of month 3
        // starts as 05/3 followed by " - " and the year.
        if(appoint.getShowOnlyDate())
        {
            format = new SimpleDateFormat("dd/M - yyyy", Locale.GERMAN);
        }
        else
        {
            format = new SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN);
        }

        String date = format.format(appoint.getConfirmationAt());

        // Uses an exact class check, so only appointments whose runtime class is not
        // PrivateAppointment can show the icon, and short-circuiting means getVideoMeeting is
        // never called on a PrivateAppointment.
        if ((appoint.getClass() != PrivateAppointment.class) && appoint.getVideoMeeting())
        {
            holder.videoMeetingIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.videoMeetingIcon.setVisibility(View.GONE);
        }

        holder.txtAppointmentDate.setText(date);
        holder.txtAppointMeetingPlace.setText(appoint.getMeetingPlace());
        holder.txtAppointMeetingPlace2.setText(appoint.getMeetingPlace2());

        // getColor is expected without the leading '#'. An unparseable value is logged, and the
        // row's background colour is cleared.
        try
        {
            // Private appointments always get one fixed colour, whatever getColor holds.
            if(appoint instanceof PrivateAppointment)
                holder.statusColor.setBackgroundColor(Color.parseColor("#A4C639"));
            else
                holder.statusColor.setBackgroundColor(Color.parseColor("#" + appoint.getColor()));

        }
        catch(IllegalArgumentException e)
        {
            Log.e(TAG, "Unknown color: " + e.getLocalizedMessage() );
            holder.statusColor.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView videoMeetingIcon;
        TextView txtAppointmentDate;
        TextView txtAppointMeetingPlace;
        TextView txtAppointMeetingPlace2;
        LinearLayout statusColor;
        LinearLayout relativeContainer;
        TextView relativeName;

        public ViewHolder(View itemView)
        {
            super(itemView);
            videoMeetingIcon = itemView.findViewById(R.id.videoMeetingIcon);
            txtAppointmentDate = itemView.findViewById(R.id.txtAppointmentDate);
            txtAppointMeetingPlace = itemView.findViewById(R.id.txtMeetingPlace);
            txtAppointMeetingPlace2 = itemView.findViewById(R.id.txtMeetingPlace2);
            statusColor = itemView.findViewById(R.id.statusColor);
            relativeContainer = itemView.findViewById(R.id.appoint_relative_con);
            relativeName = itemView.findViewById(R.id.appoint_relative_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the row was removed or the data
                    // changed before layout caught up, so returning here avoids indexing the list
                    // with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Appointment selectedAppointment = list.get(position);
                    // Private appointments open ModifyPrivateAppointmentFragment for that
                    // appointment; all others open DetailedAppointmentFragment, each under its own
                    // fragment tag.
                    if (selectedAppointment instanceof PrivateAppointment) {
                        FragmentController.get().transactFragments((FragmentActivity) context, ModifyPrivateAppointmentFragment.Companion.newInstance((PrivateAppointment) selectedAppointment), "modify_private_appointment_fragment");
                    } else {
                        DetailedAppointmentFragment mfragment = DetailedAppointmentFragment.Companion.newInstance(selectedAppointment);
                        FragmentController.get().transactFragments((FragmentActivity) context, mfragment, "appointmentFragment");
                    }
                }
            });
        }
    }
}
