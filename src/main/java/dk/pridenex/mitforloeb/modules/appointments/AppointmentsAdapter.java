/*
 * Shows appointments grouped into one row per map key, with the key text as a heading and a nested
 * vertical list of that group's appointments below it. The map is flattened into two parallel
 * lists, one of keys and one of values, that share indices, and each bind reads both lists at its
 * position. Row order follows the HashMap's iteration order, which HashMap does not define, so
 * groups are not sorted by their keys. After the map is replaced, the parallel lists must be
 * rebuilt before the view reads them again.
 */
package dk.pridenex.mitforloeb.modules.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.Appointment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AllAppointmentsViewHolder>{
    private static final String TAG = "AppointmentsAdapter";
    private LayoutInflater inflater;
    /**
     * Source map for the rows; monthAndYearList and appointmentListHolder are derived from it and
     * change only when createListOfAppointments runs.
     */
    private HashMap<String, List<Appointment>> appointments;
    private List<List<Appointment>> appointmentListHolder;
    private List<String> monthAndYearList;
    private Context context;

    /**
     * Only stores the map, so the row lists keep the old groups until swap or
     * createListOfAppointments is called, and the view is not told of any change.
     */
    public void setAppointments(HashMap<String, List<Appointment>> appointments) {
        this.appointments = appointments;
    }

    public AppointmentsAdapter(Context context, HashMap<String, List<Appointment>> appointments) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.appointments = appointments;
        this.appointmentListHolder = new ArrayList<>();
        this.monthAndYearList = new ArrayList<>();

        createListOfAppointments();
    }

    /**
     * Stores the new map and rebuilds the row lists, but does not notify the view, so the caller
     * must signal the change before the list redraws.
     */
    public void swap(HashMap<String, List<Appointment>> appointments){
        this.appointments = appointments;
        createListOfAppointments();
    }

    /**
     * Clears both lists first, then adds each entry's key and value in the same pass, so index i
     * in one list always matches index i in the other; an empty map leaves zero rows.
     */
    public void createListOfAppointments(){
        this.monthAndYearList.clear();
        this.appointmentListHolder.clear();

        for (Map.Entry mapEntry : appointments.entrySet()){
            monthAndYearList.add((String) mapEntry.getKey());
            appointmentListHolder.add((List<Appointment>) mapEntry.getValue());
        }
    }

    class AllAppointmentsViewHolder extends RecyclerView.ViewHolder{
        TextView txtAppointmentMonthYear;
        RecyclerView appointRecyclerView;

        public AllAppointmentsViewHolder(View itemView) {
            super(itemView);
            txtAppointmentMonthYear = itemView.findViewById(R.id.txtAppointmentMonthYear);
            appointRecyclerView = itemView.findViewById(R.id.appointments_list);
        }
    }

    @Override
    public AllAppointmentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.appointments_row_appointments, viewGroup, false);
        return new AllAppointmentsViewHolder(view);
    }

    /**
     * Each bind builds a fresh inner adapter and layout manager for its group, because a recycled
     * holder still carries the previous group's nested list.
     */
    @Override
    public void onBindViewHolder(AllAppointmentsViewHolder allAppointmentsViewHolder, int i) {

        String monthAndYear = monthAndYearList.get(i);
        List<Appointment> list = appointmentListHolder.get(i);

        allAppointmentsViewHolder.txtAppointmentMonthYear.setText(monthAndYear);
        // Setup the recycler view with information about the appointments for a given month.
        allAppointmentsViewHolder.appointRecyclerView.setAdapter(new AppointmentAdapter(context, list));
        allAppointmentsViewHolder.appointRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    public int getItemCount() {
        // One row per key, so the row count equals the number of groups.
        return this.monthAndYearList.size();
    }

}
