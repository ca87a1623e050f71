/*
 * Displays a mixed contact list in which each element's runtime class decides its row type, with
 * separate layouts for addresses, employees, telephone numbers and list items. getItemViewType
 * maps the class to an int code, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder casts the element back and fills the holder's views. Employees are not shown
 * one per row but spread over a two-column grid held by one stored employee holder. The list is
 * empty until setItems supplies one.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.domain.ListItem;
import dk.pridenex.mitforloeb.modules.contact.domain.Address;
import dk.pridenex.mitforloeb.modules.contact.domain.Employee;
import dk.pridenex.mitforloeb.modules.contact.domain.TelephoneNumber;

import java.util.Collections;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Possible list-contents for List<Object> list
    private final int ADDRESS = 1;
    private final int EMPLOYEE = 2;
    private final int TELEPHONE = 3;
    private final int LISTITEM = 4;

    /**
     * Holder whose two columns show every employee; it is set on the first employee bind and kept
     * for the adapter's lifetime, even after setItems replaces the list.
     */
    private EmployeeViewHolder employeeViewHolder;
    /**
     * Column adapters for the employee grid, recreated on each employee bind rather than updated.
     */
    private ContactGridAdapter contactGridAdapterColOne, contactGridAdapterColTwo;
    private LayoutInflater inflater;
    /**
     * Starts as an empty immutable list, so getItemCount returns zero before setItems is called.
     */
    private List<Object> list = Collections.emptyList();
    private Context context;

    public ContactAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear at the next bind; the full
     * refresh rebinds every row.
     */
    public void setItems(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Changes no data and only tells the view that the row at position was removed, so the caller
     * removes the element from the list given to setItems before calling this.
     */
    public void delete(int position) {

        notifyItemRemoved(position);
    }

    /**
     * Inflates one layout per type code from getItemViewType; the same code chooses the holder
     * class that onBindViewHolder later casts back to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch(viewType){
            case ADDRESS:
                view = inflater.inflate(R.layout.contact_row_address, parent, false);
                holder = new AddressViewHolder(view);
                break;
            case EMPLOYEE:
                view = inflater.inflate(R.layout.contact_employee_grid, parent, false);
                holder = new EmployeeViewHolder(view);
                break;

            case TELEPHONE:
                view = inflater.inflate(R.layout.contact_row_telephonenumber, parent, false);
                holder = new TelephoneViewHolder(view);
                break;

            case LISTITEM:
                view = inflater.inflate(R.layout.contact_row_list_item, parent, false);
                holder = new ListItemViewHolder(view);
                break;

        }
        return holder;
    }

    /**
     * Switches on the holder's own type code, so each cast of list.get(position) matches the class
     * getItemViewType found at that position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()){

            case ADDRESS:
                Address address = (Address) list.get(position);
                ((AddressViewHolder) holder).address.setText(address.getAddress());
                break;

            case EMPLOYEE:
                // The first employee holder bound is stored and reused for every later employee
                // position. The two column adapters are rebuilt from the whole list on each
                // employee bind and shown in the stored holder's columns instead of its own row.
                if (employeeViewHolder == null) employeeViewHolder = (EmployeeViewHolder) holder;
                contactGridAdapterColOne = new ContactGridAdapter(context);
                contactGridAdapterColTwo = new ContactGridAdapter(context);

                // Odd positions go to column one and even positions to column two. For example,
                // positions 1 and 3 fill column one, and 2 and 4 fill column two. Each employee
                // in the list is added once per rebuild.
                for (int i = 0; i < list.size(); i++) {
                    // Non-employee elements are skipped but keep their indices, so the odd/even
                    // split counts positions in the whole list, not employees; with an address, an
                    // employee and an employee, the first employee (index 1) goes to column one
                    // and the second (index 2) to column two.
                    if (!(list.get(i) instanceof Employee)) continue;
                    if (i % 2 != 0){
                        contactGridAdapterColOne.addItem((Employee) list.get(i));
                    } else {
                        contactGridAdapterColTwo.addItem((Employee) list.get(i));
                    }
                }
                // Layout managers and adapters go to the stored holder's columns, not to the
                // holder passed in for this position.
                employeeViewHolder.colOne.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                employeeViewHolder.colOne.setAdapter(contactGridAdapterColOne);
                employeeViewHolder.colTwo.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                employeeViewHolder.colTwo.setAdapter(contactGridAdapterColTwo);
                break;

            case TELEPHONE:
                TelephoneNumber telephoneNumber = (TelephoneNumber)list.get(position);
                TelephoneViewHolder telephoneViewHolder = (TelephoneViewHolder) holder;
                telephoneViewHolder.contactTitle.setText(telephoneNumber.getTitle());
                telephoneViewHolder.contactPhoneNumber.setText(telephoneNumber.getPhonenumber());
                break;

            case LISTITEM:
                ListItem listItem = (ListItem) list.get(position);
                ((ListItemViewHolder)holder).title.setText(listItem.getTitle());
                break;

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Tests the element's class in a fixed order and returns the first matching code; an element
     * of none of the four classes gets zero.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof Address){
            return ADDRESS;
        } else if (list.get(position) instanceof Employee){
            return EMPLOYEE;
        } else if (list.get(position) instanceof TelephoneNumber){
            return TELEPHONE;
        } else if (list.get(position) instanceof ListItem){
            return LISTITEM;
        }
        return 0;
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView address;

        AddressViewHolder(View itemView) {
            super(itemView);
            address =  itemView.findViewById(R.id.contact_address);
        }
    }

    /**
     * Two nested lists that the employee bind fills with the column adapters.
     */
    private class EmployeeViewHolder extends RecyclerView.ViewHolder {
        RecyclerView colOne, colTwo;

        EmployeeViewHolder(View itemView) {
            super(itemView);
            colOne = itemView.findViewById(R.id.employee_grid_col_one);
            colTwo = itemView.findViewById(R.id.employee_grid_col_two);
        }
    }

    private class TelephoneViewHolder extends RecyclerView.ViewHolder {
        TextView contactTitle;
        TextView contactPhoneNumber;

        TelephoneViewHolder(View itemView) {
            super(itemView);
            contactTitle =  itemView.findViewById(R.id.telephonenumber_title);
            contactPhoneNumber = itemView.findViewById(R.id.telephonenumber_number);
        }
    }

    private class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ListItemViewHolder(View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.list_item_title);
        }
    }
}
