/*
 * Shows the current user's appointments and private appointments grouped into month sections, with
 * a filter dialog, a colour legend, an info box, pull-to-refresh and a button that opens the
 * private appointment editor. The sections are built by listMonths from locally stored data,
 * filtered by the current filter and keyed by a month-and-year label. On resume the fragment
 * registers with EventBus and starts syncs for appointments, private appointments and video
 * meeting invitations; when the appointment sync reports completion, finishRefreshing rebuilds the
 * sections on the UI thread and may scroll to the current month. The filter field is shared by the
 * filter dialog, listMonths and isVisible.
 */
package dk.pridenex.mitforloeb.modules.appointments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bridavo.SyncCompletedEvent;
import bridavo.Synchronizer;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.appointments.private_appointments.ModifyPrivateAppointmentFragment;
import dk.pridenex.mitforloeb.persistence.json.JSONParser;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.mitforloeb.util.DateUtil;
import dk.pridenex.mitforloeb.util.MathUtil;
import dk.pridenex.model.Appointment;
import dk.pridenex.model.PrivateAppointment;
import dk.pridenex.model.User;
import dk.pridenex.model.VideoMeetingInvitation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends AbstractFragment
{
    private RecyclerView appointmentRecyclerView;
    private AppointmentsAdapter appointmentsAdapter;
    private FloatingActionButton addAppointment;

    /**
     * Cleared in onPause, so the info box appears only when this fragment instance creates its
     * view before its first pause, not when the view is recreated later.
     */
    private boolean showInfo = true;
    /**
     * Starts true and is set again by pull-to-refresh; finishRefreshing consumes it, so the list
     * jumps to the current month after the first completed sync or a manual refresh, not after
     * every sync.
     */
    private boolean scroll = true;

    /**
     * Filter keys compared by equals and equalsIgnoreCase throughout the class; the default hides
     * both cancelled and past appointments.
     */
    private String HIDE_CANCELLED  = "hide_cancelled";
    private String  HIDE_CANCELLED_AND_PAST = "hide_cancelled_and_past";
    private String  SHOW_ALL = "show_all";
    private String filter = HIDE_CANCELLED_AND_PAST;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView disclaimerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        getActivity().setTitle("Aftaler");
        View view = inflater.inflate(R.layout.appointments_fragment_appointment, container, false);
        disclaimerView = view.findViewById(R.id.txt_appointments_empty);
            // disclaimerView has to be looked up before this call, because building the adapter
            // runs listMonths, which hides that view when appointments exist.
            setUpAppointmentsRecyclerView(view);
            setUpRefreshLayout(view);
            setUpFab(view);

        this.setHasOptionsMenu(true);
        // A missing entry or key in the global data throws JSONException, which is only printed,
        // so the view is still returned without the info box.
        try {
            showInfoBox();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_info_filter, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	super.onOptionsItemSelected(item);

    	if(item != null)
    	{
            if (item.getItemId() == R.id.filter_icon)
                showFilterDialog();

            else if (item.getItemId() == R.id.info_icon)
                showLegendDialog();
        }

    	// Returns true for every item, so any selection counts as handled here.
    	return true;
    }

    private void showFilterDialog()
    {
        // Create Alert dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filtrer aftaler");
        // Declare linear layout to insert different views.
        LinearLayout linear = new LinearLayout(builder.getContext());
        // Make linear layout to vertical layout(Add different views vertical order)
        linear.setOrientation(LinearLayout.VERTICAL);
        // Declare radio group view.
        RadioGroup radioGroup = new RadioGroup(linear.getContext());
        // Create radio button and set text.
        final RadioButton  futureAppointments = buildRadioButton("Aftaler",R.id.appointments_future_appointments, linear.getContext(), filter.equalsIgnoreCase(HIDE_CANCELLED_AND_PAST));
        // Each button starts checked only when the current filter matches its key, so reopening
        // the dialog shows the active choice; the buttons map in order to HIDE_CANCELLED_AND_PAST,
        // HIDE_CANCELLED and SHOW_ALL.
        final RadioButton  hideCancelled = buildRadioButton("Aftaler inkl. tidligere aftaler",R.id.appointments_hide_cancelled, linear.getContext(), filter.equalsIgnoreCase(HIDE_CANCELLED));
        final RadioButton  showAll = buildRadioButton("Aftaler inkl. annullerede",R.id.appointments_show_all, linear.getContext(), filter.equalsIgnoreCase(SHOW_ALL));

        radioGroup.addView(futureAppointments);
        radioGroup.addView(hideCancelled);
        radioGroup.addView(showAll);

        // Add radio group to linear layout.
        linear.addView(radioGroup);
        TextView disclaim = new TextView(getActivity());
        disclaim.setText("Annullerede aftaler kan ogs\u00e5 v\u00e6re tider, du ikke har kendskab til, som er brugt til intern planl\u00e6gning.");
        linear.addView(disclaim);

        // Each radio tap applies its filter at once and rebuilds the sections; the dialog's button
        // only closes it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == futureAppointments)
                    filter = HIDE_CANCELLED_AND_PAST;
                else if(v == hideCancelled)
                    filter = HIDE_CANCELLED;
                else if(v == showAll)
                    filter = SHOW_ALL;

                appointmentsAdapter.swap(listMonths());
                appointmentsAdapter.notifyDataSetChanged();
            }};

            futureAppointments.setOnClickListener(listener);
            hideCancelled.setOnClickListener(listener);
            showAll.setOnClickListener(listener);

        // Set above linear layout as a custom dialog view.
        builder.setView(linear, Math.round(MathUtil.dipToPixels(getActivity(), 16.0f)), Math.round(MathUtil.dipToPixels(getActivity(), 16.0f)), Math.round(MathUtil.dipToPixels(getActivity(), 16.0f)), 0);

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog filterDialog = builder.create();
        filterDialog.show();
    }

    private RadioButton buildRadioButton(String title, int id, Context context, boolean checked)
    {
        RadioButton returnButton = new RadioButton(context);
        returnButton.setText(title);
        returnButton.setId(id);
        returnButton.setChecked(checked);

        return returnButton;
    }

    private void showLegendDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        WebView v = new WebView(getActivity());
        // The legend's content comes from a bundled HTML asset shown in a WebView that serves as
        // the dialog's body beneath a fixed message.
        v.loadUrl("file:///android_asset/appointments_legend.html");
        builder.setTitle("Om farver");
        builder.setMessage("Nedenfor fremg\u00e5r betydningen af dine aftalers farvemarkering");
        builder.setView(v);
        builder.setNegativeButton("Luk", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog loadimageDialog = builder.create();
        loadimageDialog.show();
    }

    private void showInfoBox() throws JSONException
    {
        if(!showInfo)
            return;

        // Header and text are read from the "appointment_dialog" object of the global data JSON;
        // any missing key throws before a dialog is built.
        JSONObject apndialogJSON = JSONParser.get().getGlobalDataJSON().getJSONObject("appointment_dialog");
        String header = apndialogJSON.getString("header");
        String text = apndialogJSON.getString("text");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(header);
        builder.setMessage(text);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });        

        AlertDialog loadimageDialog = builder.create();
        loadimageDialog.show();
    }	


    private void setUpRefreshLayout(View view)
    {
        swipeRefreshLayout = view.findViewById(R.id.fragment_appointment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() 
                {
                    @Override
                    public void onRefresh() {
                        // Setting scroll before syncing makes the completed refresh scroll back to
                        // the current month.
                        scroll = true;
                        forceSyncOfAppointments();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers in onResume and unregisters in onPause, so events are delivered
        // only while it is resumed. The sync starts once registered, so its result is not lost.
        EventBus.getDefault().register(this);
        forceSyncOfAppointments();
    }

    @Override
    public void onPause() {
        super.onPause();
        showInfo = false;
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings({ "rawtypes" })
	public void onEvent(SyncCompletedEvent event)
    {
    	// Only completion of the Appointment sync ends the refresh; events whose subject is
    	// PrivateAppointment or VideoMeetingInvitation are ignored here, even though
    	// forceSyncOfAppointments starts those syncs too.
    	if(event.getSubjectClass() == Appointment.class)
        	finishRefreshing();
    }

    private void finishRefreshing()
    {
        // Cancel the refresh animation
        requireActivity().runOnUiThread(() -> {
            // Runs inside runOnUiThread because EventBus delivers onEvent on the posting thread,
            // which may not be the main thread.
            swipeRefreshLayout.setRefreshing(false);
            // The null checks cover an event that arrives before setUpAppointmentsRecyclerView has
            // created the adapter and list.
            if (appointmentsAdapter != null && appointmentRecyclerView != null) {
                appointmentsAdapter.swap(listMonths());
                appointmentsAdapter.notifyDataSetChanged();
                if (scroll) {
                    appointmentRecyclerView.scrollToPosition(getPositionOfCurrentMonthInMap());
                    scroll = false;
                }
            }
        });
    }

    private void forceSyncOfAppointments()
    {
        // Three separate syncs are started one after another; only the Appointment sync's
        // completion is watched by onEvent.
        Synchronizer appointmentsSync = Synchronizer.getSynchronizer(getActivity(), Appointment.class);
        appointmentsSync.synchronize();
        Synchronizer privateAppSync = Synchronizer.getSynchronizer(getActivity(), PrivateAppointment.class);
        privateAppSync.synchronize();
        Synchronizer vmeetingSync = Synchronizer.getSynchronizer(getActivity(), VideoMeetingInvitation.class);
        vmeetingSync.synchronize();
    }

    private void setUpAppointmentsRecyclerView(View view)
    {
        appointmentsAdapter = new AppointmentsAdapter(getActivity(), listMonths());
        appointmentRecyclerView = view.findViewById(R.id.appointments_listholder);
        appointmentRecyclerView.setAdapter(appointmentsAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        appointmentRecyclerView.setLayoutManager(llm);
        // The first scroll uses whatever is already stored locally, before any sync has completed.
        appointmentRecyclerView.scrollToPosition(getPositionOfCurrentMonthInMap());
    }

    private void setUpFab(View view)
    {
        addAppointment = view.findViewById(R.id.btnAddAppointment);
        addAppointment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing null opens the private appointment editor with no appointment to edit.
                FragmentController.get().transactFragments(getActivity(), ModifyPrivateAppointmentFragment.Companion.newInstance(null), "modify_private_appointment");
            }
        });
    }

    private LinkedHashMap<String, List<Appointment>> listMonths()
    {
        // Both queries are limited to the cpr of the current user.
        String cpr = User.Factory.getCurrent().getCurrentCpr();
        Date today = new Date();
        // Only hours and minutes are zeroed; seconds and milliseconds keep their current values,
        // so "today" falls within the first minute of the day and serves as the past/future
        // boundary here and in isVisible.
        today.setHours(0);
        today.setMinutes(0);
        String todayMillis = Long.toString(today.getTime());

    	List<Appointment> allAppointments = Appointment.find(Appointment.class, "cpr = ?", cpr);
        List<PrivateAppointment> privateAppointments = PrivateAppointment.find(PrivateAppointment.class, "cpr = ? AND deleted_at IS NULL AND confirmation_at > ?", cpr, todayMillis);
        // Only hides the empty-state text; nothing in this class makes it visible again.
        if(allAppointments.size() > 0 || privateAppointments.size() > 0){
            disclaimerView.setVisibility(View.GONE);
        }

        // Past private appointments are included unless past appointments are hidden
        if(filter.equals(SHOW_ALL) || filter.equals(HIDE_CANCELLED)) {
            // This query replaces the earlier one, dropping the confirmation_at bound so past
            // private appointments are loaded too, while deleted ones stay excluded.
            privateAppointments = PrivateAppointment.find(PrivateAppointment.class, "cpr = ? AND deleted_at IS NULL", cpr);
        }

        // Private appointments are appended to the list returned by find, then the combined list
        // is sorted by Appointment's natural order and reversed; the LinkedHashMap below keeps
        // that order for its month sections.
        allAppointments.addAll(privateAppointments);
        Collections.sort(allAppointments);
        Collections.reverse(allAppointments);

    	LinkedHashMap<String, List<Appointment>> months = new LinkedHashMap<>();
    	List<Integer> identifiers = new ArrayList<>();
    	Calendar calendar = Calendar.getInstance();
    	for(Appointment appointment : allAppointments)
    	{
            // Hidden items create no section, so a month whose appointments are all filtered out
            // does not appear.
            if(!isVisible(appointment, today))
                continue;

    		calendar.setTime(appointment.getConfirmationAt());
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);

            // Joins the zero-based month and the year as digits, so the fourth month gives 3
            // followed by the year's digits; the identifiers record which months already have a
            // section.
            int currentIdentifier = Integer.parseInt(String.valueOf(currentMonth) + String.valueOf(currentYear));

            if(!identifiers.contains(currentIdentifier))
            {
            	identifiers.add(currentIdentifier);
            	List<Appointment> appointments = new ArrayList<>();
            	appointments.add(appointment);
            	months.put(getMonthAndYear(appointment.getConfirmationAt()), appointments);        		
            }
            else
            {
            	// The label is rebuilt from the same date through getMonthAndYear, so it matches
            	// the key used when this month's section was created and get finds that list.
            	months.get(getMonthAndYear(appointment.getConfirmationAt())).add(appointment);      
            }
    	}

    	return months;
    }

    private boolean isVisible(Appointment appointment, Date today)
    {
        // SHOW_ALL keeps everything, HIDE_CANCELLED drops cancelled items, HIDE_CANCELLED_AND_PAST
        // also drops items confirmed before the start of today, and any other filter value hides
        // every item.
        boolean visible = true;
        if(filter.equalsIgnoreCase(SHOW_ALL))
                return true;

        if(filter.equalsIgnoreCase(HIDE_CANCELLED))
        {
            if (appointment.isCancelled())
            {
                visible = false;
            }
        }
        else if(filter.equalsIgnoreCase(HIDE_CANCELLED_AND_PAST))
        {
            // Compared against the near-midnight "today" from listMonths, so appointments later
            // today, and earlier today after the first minute, stay visible.
            if (appointment.isCancelled() || appointment.getConfirmationAt().before(today))
            {
                visible = false;
            }
        }
        else
        {
            visible = false;
        }

        return visible;
    }

    private String getMonthAndYear(Date date)
    {
        // The month name is formatted in US English and passed to DateUtil.getMonthInDanish, then
        // joined to the four-digit year by a space; listMonths and getPositionOfCurrentMonthInMap
        // both use this exact label as the map key.
        SimpleDateFormat first = new SimpleDateFormat("MMMM", Locale.US);
        SimpleDateFormat second = new SimpleDateFormat("yyyy", Locale.GERMAN);

    	String monthAndYear = DateUtil.getMonthInDanish(first.format(date)) + " " + second.format(date);
    	
    	return monthAndYear;
    }

    private int getPositionOfCurrentMonthInMap()
    {
        //returnerer positionen af den aktuelle m\u00e5ned
        int count = 0;
        Date todayDate = new Date();
        String monthAndyear = getMonthAndYear(todayDate);
        // listMonths runs up to three times here, each time re-querying stored data and rebuilding
        // the sections under the current filter.
        List<String> keyList = new ArrayList<>(listMonths().keySet());

        // If the current month has a section, its index among the keys is the result.
        if(listMonths().containsKey(monthAndyear))
        {
            count = keyList.indexOf(monthAndyear);
        }
        else
        {
            // Otherwise walks the sections in map order and returns the index of the first one
            // holding an appointment confirmed after now; value always equals i. With no such
            // appointment, or no sections, the result stays 0.
            for(Map.Entry<String,List<Appointment>> entry : listMonths().entrySet())
            {
                int value = 0;
                for(int i = 0; i < entry.getValue().size(); i++)
                {
                    if(entry.getValue().get(value).getConfirmationAt().after(todayDate))
                    {
                        count = keyList.indexOf(entry.getKey());
                        return count;
                    }
                    value++;
                }
            }
        }

        return count;
    }
}
