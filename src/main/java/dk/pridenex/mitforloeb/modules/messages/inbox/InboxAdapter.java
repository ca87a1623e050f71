/*
 * Turns a list of messages into inbox rows where each row stands for a whole thread. Each bind
 * loads every message of the row's thread, shows the one with the highest state, and counts the
 * thread for a badge. setMessageList swaps the backing list and redraws all rows, while delete
 * removes one row in place. The inner UploadProgressReceiver writes a broadcast video-upload
 * percentage into the matching message, and the next bind then shows or hides that row's progress
 * bar. The Context given at construction is used only to resolve colour resources.
 */
package dk.pridenex.mitforloeb.modules.messages.inbox;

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
import dk.pridenex.sugarcipherlib.SugarRecord;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    /**
     * Looks up the row's child views once per inflated messages_row_thread row, so binding does no
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvSubject, tvSender, tvMsgDate, tvContent, tvMessageCount;
        LinearLayout messageStatus;
        ImageView imgFromHospital, imgFromUser;
        ProgressBar uploadProgress;


        public ViewHolder(View view) {
            super(view);

            tvSender = view.findViewById(R.id.row_message_sender);
            tvMessageCount = view.findViewById(R.id.messageCount);
            tvMsgDate = view.findViewById(R.id.row_message_date);
            tvContent = view.findViewById(R.id.row_message_content);
            tvSubject = view.findViewById(R.id.row_message_subject);
            messageStatus = view.findViewById(R.id.row_message_status);
            uploadProgress = view.findViewById(R.id.uploadProgress);
            imgFromHospital = view.findViewById(R.id.message_from_hospital);
            imgFromUser = view.findViewById(R.id.message_from_user);

        }
    }



    /**
     * Starts as an immutable empty list so getItemCount returns 0 before setMessageList; delete
     * needs a list that supports removal.
     */
    public List<Message> messageList = Collections.emptyList();
    private Context context;


    public InboxAdapter(Context context){

        this.context = context;

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messages_row_thread, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Starts as the list's own entry, but the thread loop below may replace it with the thread
        // message that has the highest state.
        Message message = messageList.get(position);


        // Any exception below is only printed, and the row's texts, count and progress bar are
        // then cleared.
        try{

            // Every message sharing this row's thread UUID is loaded on each bind, so each row
            // costs a query. A message without a thread stands alone.
            List<Message> messages = message.getThreadUUID() == null ? Collections.singletonList(message) : SugarRecord.find(Message.class, "thread_uuid = ?", message.getThreadUUID());

            // The comparison is strict and starts from 0, so among equal states the first message
            // in query order wins; with states 1, 3, 3 the second message is shown, and if no
            // state exceeds 0 the list's own message stays.
            int lastState = 0;

            for(Message threadMessage : messages){
                // The state is recomputed on the message before it is read on the next line.
                threadMessage.setState();

                if(threadMessage.getState() > lastState){
                    lastState = threadMessage.getState();
                    message = threadMessage;

                }

            }


            // Counts the thread with a separate database query; a message without a thread counts
            // as 1, which hides the badge.
            long messageCount = message.getThreadUUID() == null ? 1 : SugarRecord.count(Message.class, "thread_uuid = ?", message.getThreadUUID());

            // The badge needs at least two messages, and it is set to GONE otherwise so a recycled
            // row does not keep an older count.
            if(messageCount > 1){
                holder.tvMessageCount.setVisibility(View.VISIBLE);
                holder.tvMessageCount.setText(Long.toString(messageCount));
            } else {
                holder.tvMessageCount.setVisibility(View.GONE);
            }


            // An empty sender name falls back to the current patient's first and last name; a null
            // name throws here and the catch clears the row.
            if(message.getNameOfUser().equals("")){
                holder.tvSender.setText(User.Factory.getCurrent().getPatient().getFirstName() + " " + User.Factory.getCurrent().getPatient().getLastName());
            } else {
                holder.tvSender.setText(message.getNameOfUser());
            }

            if(message.getFromPatient()){
                holder.imgFromUser.setVisibility(View.VISIBLE);
                holder.imgFromHospital.setVisibility(View.GONE);
            } else {
                holder.imgFromHospital.setVisibility(View.VISIBLE);
                holder.imgFromUser.setVisibility(View.GONE);
            }



            Calendar cal = Calendar.getInstance();
            cal.setTime(message.getSentAt());

            // The day number is joined into the pattern and %tb adds the locale's short month
            // name, so 5 March gives "5. Mar" in an English locale.
            String messageDate = String.format(cal.get(Calendar.DATE) + ". %tb", cal);

            holder.tvMsgDate.setText(messageDate);

            // The bar shows only strictly between 0 and 100; at 0 or 100 it is hidden, and at 42
            // it shows 42.
            if(message.getVideoUploadProgress() < 100 && message.getVideoUploadProgress() > 0) {

                holder.uploadProgress.setVisibility(View.VISIBLE);

                holder.uploadProgress.setProgress(message.getVideoUploadProgress());

            } else {
                holder.uploadProgress.setVisibility(View.GONE);
            }

            // With a subject, subject and content share the subject view; a null or empty subject
            // shows the content alone.
            if(message.getSubject() != null && !message.getSubject().isEmpty()){
                //TODO Compound drawable to insert attachment and video icon
                holder.tvSubject.setText(message.getSubject() + " - " + message.getContent());
                holder.tvSubject.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setText(message.getContent());
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvSubject.setVisibility(View.GONE);
            }

            // Checked in order: draft, undelivered, read, unread. The sender and date start with
            // a normal typeface and black date; only the unread branch makes them bold and coloured.
            holder.tvSender.setTypeface(null, Typeface.NORMAL);
            holder.tvMsgDate.setTypeface(null, Typeface.NORMAL);
            holder.tvMsgDate.setTextColor(Color.BLACK); //TODO Colors
            // Draft is checked before delivery, so a draft that is not delivered gets the grey
            // strip rather than the red one.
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
            // The trace is only printed; clearing the views keeps a recycled row from showing
            // another thread's data.
            e.printStackTrace();
            holder.tvSender.setText("");
            holder.tvMsgDate.setText("");
            holder.tvSubject.setText("");
            holder.tvContent.setText("");
            holder.tvMessageCount.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.GONE);
        }

    }



    /**
     * Only this position is announced, so the other rows animate instead of all rebinding; the
     * position must be inside the list.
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
     * Keeps the caller's list object itself, so delete and the receiver change that same list.
     */
    public void setMessageList (List<Message> messageList){
        this.messageList = messageList;
        notifyDataSetChanged();
    }


    /**
     * Matches a message by turning its server id into a decimal string and comparing it with the
     * "server_id" extra; only the first match is updated, and without that extra nothing matches.
     * A missing "progress" extra gives 0, which hides the bar.
     */
    public class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            for(Message m : messageList){
                if(Long.toString(m.getServerID()).equals(intent.getStringExtra("server_id"))) {
                    m.setVideoUploadProgress(intent.getIntExtra("progress", 0));
                    // Rebinds every row, and each inbox bind runs its thread queries again.
                    notifyDataSetChanged();
                    break;
                }
            }

        }
    }



}
