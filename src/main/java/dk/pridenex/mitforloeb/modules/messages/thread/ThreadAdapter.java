/*
 * Shows each message of one thread as its own row with sender, date, text, origin icon, upload bar
 * and status strip. Unlike the inbox, each row binds straight from its list entry, with no thread
 * lookup. setMessageList replaces the list and redraws it, and delete removes one row.
 * UploadProgressReceiver updates a message's upload percentage by server id and redraws the list.
 */
package dk.pridenex.mitforloeb.modules.messages.thread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.Message;
import dk.pridenex.model.User;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ThreadAdapter extends RecyclerView.Adapter<ThreadAdapter.ViewHolder> {

    /**
     * Looks up the child views once per inflated messages_row_message row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSubject;
        TextView tvSender;
        TextView tvMsgDate;
        TextView tvContent;
        LinearLayout messageStatus;
        ProgressBar uploadProgress;
        ImageView imgFromHospital;
        ImageView imgFromUser;

        public ViewHolder(View view) {
            super(view);

            tvSender = view.findViewById(R.id.row_message_sender);
            tvMsgDate = view.findViewById(R.id.row_message_date);
            tvContent = view.findViewById(R.id.row_message_content);
            messageStatus = view.findViewById(R.id.row_message_status);
            uploadProgress = view.findViewById(R.id.uploadProgress);
            imgFromHospital = view.findViewById(R.id.message_from_hospital);
            imgFromUser = view.findViewById(R.id.message_from_user);

        }
    }

    /**
     * Empty and immutable until setMessageList supplies a list, so delete needs that replacement
     * first.
     */
    public List<Message> messageList = Collections.emptyList();
    private Context context;


    public ThreadAdapter(Context context){

        this.context = context;

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messages_row_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Message message = messageList.get(position);


        // An exception is only printed, so the row keeps whatever this or an earlier bind already
        // set on the holder.
        try{

            Calendar cal = Calendar.getInstance();
            cal.setTime(message.getSentAt());

            // Set first so the empty-name check further down can overwrite it.
            holder.tvSender.setText(message.getNameOfUser());
            // The day number plus the locale's short month, so 5 March gives "5. Mar" in an
            // English locale.
            String messageDate = String.format(cal.get(Calendar.DATE) + ". %tb", cal);
            holder.tvMsgDate.setText(messageDate);

            // The bar is visible only for values strictly between 0 and 100.
            if(message.getVideoUploadProgress() < 100 && message.getVideoUploadProgress() > 0) {
                holder.uploadProgress.setVisibility(View.VISIBLE);

                holder.uploadProgress.setProgress(message.getVideoUploadProgress());
            } else {
                holder.uploadProgress.setVisibility(View.GONE);
            }

            // This layout has a single text view, so a subject is put in front of the content
            // there, joined by " - ".
            if(message.getSubject() != null && !message.getSubject().isEmpty()){
                //TODO Compound drawable to insert attachment and video icon
                holder.tvContent.setText(message.getSubject() + " - " + message.getContent());
            } else {
                holder.tvContent.setText(message.getContent());
            }

            // An empty name replaces the sender text set above with the current patient's full
            // name.
            if(message.getNameOfUser().equals("")){
                holder.tvSender.setText(User.Factory.getCurrent().getPatient().getFirstName() + " " + User.Factory.getCurrent().getPatient().getLastName());
            }

            // Exactly one of the two origin icons is visible.
            if(message.getFromPatient()){
                holder.imgFromUser.setVisibility(View.VISIBLE);
                holder.imgFromHospital.setVisibility(View.GONE);
            } else {
                holder.imgFromHospital.setVisibility(View.VISIBLE);
                holder.imgFromUser.setVisibility(View.GONE);
            }


            // Checked as draft, undelivered, read, unread; the draft and undelivered branches set
            // only the strip colour and leave the sender and date typeface and date colour as they
            // are on the holder.
            if(message.isDraft()){
                holder.messageStatus.setBackgroundColor(Color.rgb(200,200,200)); //TODO Colors
            } else if(!message.isDelivered()){
                holder.messageStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed)); //TODO Colors

            } else if(message.isRead()){
                holder.messageStatus.setBackgroundColor(Color.TRANSPARENT); //TODO Colors
                holder.tvSender.setTypeface(null, Typeface.NORMAL);
                holder.tvMsgDate.setTypeface(null, Typeface.NORMAL);
                holder.tvMsgDate.setTextColor(Color.BLACK); //TODO Colors
            } else {
                //Unread
                holder.messageStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary)); //TODO Colors
                holder.tvSender.setTypeface(null, Typeface.BOLD);
                holder.tvMsgDate.setTypeface(null, Typeface.BOLD);
                holder.tvMsgDate.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary)); //TODO Colors
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Removes and announces one position, which must lie inside a list that supports removal.
     */
    public void delete(int position){

        messageList.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public int getItemCount() {
        return messageList.size();
    }


    /**
     * Stores the caller's list object itself and rebinds every row.
     */
    public void setMessageList (List<Message> messageList){
        this.messageList = messageList;
        notifyDataSetChanged();
    }


    /**
     * Finds the first message whose decimal server id equals the "server_id" extra and stores the
     * "progress" extra, with 0 when it is missing; without a match nothing changes.
     */
    public class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            for(Message m : messageList){
                if(Long.toString(m.getServerID()).equals(intent.getStringExtra("server_id"))) {
                    m.setVideoUploadProgress(intent.getIntExtra("progress", 0));
                    // Redraws all rows so the updated percentage reaches its bar.
                    notifyDataSetChanged();
                    break;
                }
            }

        }
    }



}
