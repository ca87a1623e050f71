/*
 * Shows a course's sessions as rows with the title, participants, formatted time and address. Each
 * row's more button starts a ZipDownloader for the session's article id under the current user's
 * patient group code. Its change button opens CourseSessionAttendingDialog for that session, where
 * attendance is edited. The Context passed in serves as the inflater source and, cast to
 * FragmentActivity, as the dialog's host, so it must be a FragmentActivity. Items come from
 * setItems; the list starts empty, so no rows show until then.
 */
package dk.pridenex.mitforloeb.modules.courses.course_session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.persistence.zip.ZipDownloader;
import dk.pridenex.model.EducationCourseSession;
import dk.pridenex.model.User;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CourseSessionAdapter extends RecyclerView.Adapter<CourseSessionAdapter.ViewHolder> {

    /**
     * Empty instead of null, so getItemCount returns 0 before setItems is called.
     */
    private List<EducationCourseSession> items = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    public CourseSessionAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CourseSessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.courses_row_course_session, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EducationCourseSession courseSession = items.get(position);
        // Uses the same date pattern as the course list rows, so both screens format times alike.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN);

        holder.participants.setText(courseSession.getParticipants());
        holder.title.setText(courseSession.getTitle());

        // Time and address are optional and are cleared when absent.
        if (courseSession.getTime() != null) {
            holder.time.setText(sdf.format(courseSession.getTime()));
        } else {
            holder.time.setText("");
        }

        if (courseSession.getAddress() != null) {
            holder.address.setText(courseSession.getAddress());
        } else {
            holder.address.setText("");
        }

        // Listeners are set again on every bind, replacing those of a recycled row. They capture
        // the final courseSession, so a tap acts on the session this row shows now.
        holder.bMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user is read when the button is tapped, not when the row is bound,
                // so the patient group code is the one in effect at tap time.
                new ZipDownloader(context,
                        User.Factory.getCurrent().getCurrentPatientGroupCode(),
                        "DirectArticle",
                        courseSession.getArticleId())
                        .startDownload();
            }
        });

        holder.bChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session reaches the dialog through newInstance's arguments. The Context must
                // be a FragmentActivity for the cast to reach its support fragment manager, where
                // the dialog is shown under the tag attending_dialog.
                CourseSessionAttendingDialog dialog = CourseSessionAttendingDialog.newInstance(courseSession);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "attending_dialog");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resolves the six row views once per created row, so binding never repeats the look-ups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView address;
        TextView participants;
        Button bMore;
        Button bChange;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_course_session_title);
            time = itemView.findViewById(R.id.row_course_session_time);
            address = itemView.findViewById(R.id.row_course_session_address);
            bMore = itemView.findViewById(R.id.row_course_session_btn_more);
            bChange = itemView.findViewById(R.id.row_course_session_btn_change_participants);
            participants = itemView.findViewById(R.id.row_course_session_tv_participants);
        }
    }

    public void delete(int position) {
        notifyItemRemoved(position);
    }

    public List<EducationCourseSession> getItems() {
        return items;
    }

    public void setItems(List<EducationCourseSession> items) {
        this.items = items;
    }
}
