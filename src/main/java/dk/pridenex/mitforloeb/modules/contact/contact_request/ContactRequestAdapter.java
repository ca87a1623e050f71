/*
 * Shows contact requests one per row, each with an optional relative's name, a colored status bar,
 * a sent time and an answered time. setRequestList stores the list in reversed order and refreshes
 * the view, and onBindViewHolder reads the request at the row position and sets every field. Each
 * request's display comes from three timestamps: an answered time, a dirty time that replaces the
 * sent time with fixed text, and the sent time itself.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.ContactRequest;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactRequestAdapter extends RecyclerView.Adapter<ContactRequestAdapter.ViewHolder> {

    /**
     * Empty until setRequestList is called, so no rows show before then.
     */
    private List<ContactRequest> requestList = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private SimpleDateFormat simpleDateFormat;


    public ContactRequestAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // One formatter shared by all rows; the pattern gives a two-digit day, month and year,
        // then the hour without a leading zero and two-digit minutes, in the device's default
        // locale.
        this.simpleDateFormat = new SimpleDateFormat("dd/MM/yy H:mm", Locale.getDefault());
    }

    /**
     * Only notifies the view; nothing is removed from requestList.
     */
    public void delete(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_row_contact_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactRequest contactRequest = requestList.get(position);

        // Fill the relatives name if the request is for a relative.
        if (contactRequest.getRelativeName() != null){
            holder.relativeContainer.setVisibility(View.VISIBLE);
            holder.relativeName.setText(contactRequest.getRelativeName());
        }else{
            holder.relativeContainer.setVisibility(View.GONE);
        }

        // Colors the status bar of the request to indicate status.
        if (contactRequest.getAnsweredAt() != null){
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        }else if(contactRequest.getDirtyAt() != null){
            holder.status.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        }else{
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Set the proper date to when it was sent.
        if (contactRequest.getDirtyAt() != null){
            holder.sentAt.setText("Ikke afsendt");
        }else{
            holder.sentAt.setText(simpleDateFormat.format(contactRequest.getSentAt()));
        }

        // Set the proper date to when the request was answered.
        try{
            holder.answeredAt.setText(simpleDateFormat.format(contactRequest.getAnsweredAt()));
        }catch(NullPointerException e){
            holder.answeredAt.setText("Afventer");
        }
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }

    /**
     * Collections.reverse reorders the caller's list in place, so the caller sees the reversed
     * order too, and passing the same list twice restores its first order; requests A, B, C show
     * as C, B, A.
     */
    public void setRequestList(List<ContactRequest> requestList) {
        this.requestList = requestList;
        Collections.reverse(this.requestList);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The status layout's background color marks the request's state.
         */
        LinearLayout status, relativeContainer;
        TextView relativeName;
        TextView sentAt;
        TextView answeredAt;

        public ViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.contact_request_status);
            sentAt = view.findViewById(R.id.contact_request_sent_at);
            answeredAt = view.findViewById(R.id.contact_request_answered_at);

            relativeContainer = view.findViewById(R.id.contact_request_relative_container);
            relativeName = view.findViewById(R.id.contact_request_relative_name);
        }
    }
}
