/*
 * Binds a list of EducationCourse records to card rows in a RecyclerView. Each row shows the team
 * name and title. It then queries the stored sessions of that course for the earliest one after
 * the current time and prints that session's time, or leaves the field blank. Tapping the card or
 * its sessions button opens CourseSessionFragment for the course's server id through
 * FragmentController, so the Context given to the constructor must be a FragmentActivity. Callers
 * supply data with setItems; until then the list is empty and no rows are shown.
 */
package dk.pridenex.mitforloeb.modules.courses.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.courses.course_session.CourseSessionFragment;
import dk.pridenex.model.EducationCourse;
import dk.pridenex.model.EducationCourseSession;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 and nothing is bound
     * before setItems is called.
     */
    private List<EducationCourse> items = Collections.emptyList();

    private LayoutInflater inflater;
    /**
     * Kept for the click handler, which casts it to FragmentActivity; any other kind of Context
     * makes a tap fail with ClassCastException.
     */
    private Context context;

    public CourseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public CourseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.courses_row_course, parent, false);
        CourseAdapter.ViewHolder holder = new CourseAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CourseAdapter.ViewHolder holder, int position) {
        final EducationCourse currentItem = items.get(position);
        // The pattern prints a two-digit day, an unpadded month, a four-digit year, the literal
        // kl: and a 24-hour time. For example, day 5 of month 3 at 14:07 becomes 05/3 - followed
        // by the year, then kl: 14:07.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN);

        holder.teamName.setText(currentItem.getTeamName());
        holder.courseTitle.setText(currentItem.getTitle());

        // Matches sessions by this course's server id whose time is later than now in epoch
        // milliseconds, sorted by time ascending and limited to one. The result therefore holds at
        // most the next upcoming session, and the query runs again on every bind.
        List<EducationCourseSession> nextSession = EducationCourseSession.find(
                EducationCourseSession.class, "course_id = ? and time > ?",
                new String[]{Long.toString(currentItem.getServerID()), Long.toString(new Date().getTime())},
                null,
                "time ASC",
                "1");

        // The next-session text is cleared first and filled only when a future session is found.
        holder.nextSession.setText("");
        if (nextSession.size() > 0) {
            if (nextSession.get(0) != null) {
                holder.nextSession.setText(sdf.format(nextSession.get(0).getTime()));
            }
        }

        // Built on each bind so it captures this row's course; setting it on both views replaces
        // any listener left over from the item the recycled row showed before.
        View.OnClickListener goToSessions = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CourseSessionFragment fragment = CourseSessionFragment.Companion.newInstance(currentItem.getServerID());
                // The fragment is passed to FragmentController with the tag courses.
                FragmentController.get().transactFragments((FragmentActivity) context, fragment, "courses");
            }
        };

        holder.cardView.setOnClickListener(goToSessions);
        holder.bSessions.setOnClickListener(goToSessions);

    }


    public List<EducationCourse> getItems() {
        return items;
    }

    public void setItems(List<EducationCourse> items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once when the row is created, so each bind only sets text and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView teamName;
        TextView courseTitle;
        TextView nextSession;
        CardView cardView;
        Button bSessions;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            teamName = itemView.findViewById(R.id.team_name);
            courseTitle = itemView.findViewById(R.id.course_title);
            nextSession = itemView.findViewById(R.id.course_next_session);
            bSessions = itemView.findViewById(R.id.courses_btn_sessions);
        }
    }

    public void delete(int position) {
        notifyItemRemoved(position);
    }
}
