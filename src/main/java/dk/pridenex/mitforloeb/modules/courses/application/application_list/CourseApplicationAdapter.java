/*
 * Shows a user's course applications as RecyclerView rows and opens a read-only overview dialog
 * for a tapped row. The rows come from items, which starts as an empty list, so the adapter
 * reports zero rows until setItems supplies data. onCreateViewHolder inflates a row, and its
 * holder caches the views and wires the tap. onBindViewHolder then fills those views from the
 * EducationFamily at the bound position. The tap handler reads the same items list at click time,
 * so it resolves against whatever list the adapter holds then.
 */
package dk.pridenex.mitforloeb.modules.courses.application.application_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.modules.courses.application.dialogs.CourseApplicationOverviewDialog;
import dk.pridenex.model.EducationFamily;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CourseApplicationAdapter extends RecyclerView.Adapter<CourseApplicationAdapter.ApplicationViewHolder> {

    private List<EducationFamily> items = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Used for inflation and, cast to FragmentActivity, to reach the fragment manager when a row
     * is tapped, so the adapter must be built with a FragmentActivity context.
     */
    private Context context;

    public CourseApplicationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.courses_row_application, parent, false);
        return new ApplicationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplicationViewHolder holder, int position) {
        final EducationFamily family = items.get(position);

        // Both branches set visibility because holders are recycled: without the GONE branch, a
        // row with no relative could keep the container shown for an earlier item.
        if (family.getRelativeName() != null) {
            holder.relativeContainer.setVisibility(View.VISIBLE);
            holder.relativeName.setText(family.getRelativeName());
        } else {
            holder.relativeContainer.setVisibility(View.GONE);
        }

        holder.txtApplicants.setText(String.valueOf(family.getApplicants()));
        holder.txtApplicationDate.setText(dateFormatter(family.getCreatedAt()));
        holder.txtCourseApplied.setText(family.getCourseTitle(family.getCourseTemplateID(), family.getCpr()));
        holder.txtTreated.setText(family.getStatus());
        // The cancellation block follows the same recycling rule: it is shown with its cause only
        // for rejected applications and hidden otherwise.
        if (family.isRejected()) {
            holder.causeOfCancellationLayout.setVisibility(View.VISIBLE);
            holder.txtCauseOfCancellation.setText(family.getCauseOfCancelletation());
        } else {
            holder.causeOfCancellationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<EducationFamily> getItems() {
        return items;
    }

    /**
     * Only swaps the reference and makes no notify call, so rows show the new list only once the
     * RecyclerView rebinds. The caller's list is used directly, so the caller's later changes to
     * it show up too.
     */
    public void setItems(List<EducationFamily> items) {
        this.items = items;
    }

    public class ApplicationViewHolder extends RecyclerView.ViewHolder {
        TextView txtApplicants;
        TextView txtApplicationDate;
        TextView txtTreated;
        TextView txtCourseApplied;
        TextView txtCauseOfCancellation;
        LinearLayout causeOfCancellationLayout;
        LinearLayout relativeContainer;
        TextView relativeName;

        public ApplicationViewHolder(View itemView) {
            super(itemView);
            txtApplicants = itemView.findViewById(R.id.txtApplicants);
            txtApplicationDate = itemView.findViewById(R.id.txtApplicationDate);
            txtTreated = itemView.findViewById(R.id.txtTreated);
            txtCourseApplied = itemView.findViewById(R.id.txtCourseApplied);
            txtCauseOfCancellation = itemView.findViewById(R.id.txtCauseOfCancellation);
            causeOfCancellationLayout = itemView.findViewById(R.id.causeOfCancellationLayout);

            relativeContainer = itemView.findViewById(R.id.relativeNameContainer);
            relativeName = itemView.findViewById(R.id.txtCourseApplicationRelativeValue);

            itemView.findViewById(R.id.applicationCardview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it matches the holder's current place in the list.
                    int pos = getAdapterPosition();

                    // Overview code 1 selects the dialog's read-only status mode, as any value
                    // other than 0 does.
                    DialogFragment newFragment = CourseApplicationOverviewDialog.newInstance(items.get(pos), 1);
                    newFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "overviewApplication");
                }
            });
        }
    }

    /**
     * The pattern gives a two-digit day, an unpadded month and a four-digit year: day 5 of month 3
     * renders as "05-3-" followed by the year. A new formatter per call means no SimpleDateFormat
     * instance is shared, and that class is not thread-safe.
     */
    private String dateFormatter(Date aTime) {
        SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy");
        return format.format(aTime);
    }
}
