/*
 * Builds the application overview dialog in one of two modes, chosen by an integer passed through
 * the fragment arguments. newInstance packs the EducationFamily and the mode code into a Bundle.
 * onCreateDialog reads them back, fills the applicant, partner, due date and comment views, and
 * then picks the buttons. Mode 0 is a confirmation step whose submit button marks the family dirty
 * and returns to the application list. Any other mode shows the handling status through
 * showTreatedLayout and offers only an OK button. The view fields are assigned in onCreateDialog
 * and read by showTreatedLayout, so that method depends on onCreateDialog having run first.
 */
package dk.pridenex.mitforloeb.modules.courses.application.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.courses.application.application_list.CourseApplicationSelectorFragment;
import dk.pridenex.mitforloeb.util.DeviceUtil;
import dk.pridenex.model.EducationFamily;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseApplicationOverviewDialog extends DialogFragment {

    private LinearLayout applicantOverviewCause;
    private LinearLayout causeOfCancellationLayout;
    private EducationFamily family;
    private TextView txtTreated;
    private TextView txtCauseOfCancellation;
    private int overviewID;
    /**
     * Bundle key for the mode. The family itself is stored under the literal key "Family", which
     * onCreateDialog must match.
     */
    private static final String OVERVIEW_CODE = "overviewID";


    /**
     * Values go through setArguments rather than constructor parameters, so the framework can
     * restore them if the fragment is recreated.
     */
    public static CourseApplicationOverviewDialog newInstance(EducationFamily educationFamily, int overviewCode) {
        CourseApplicationOverviewDialog fragment = new CourseApplicationOverviewDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Family", educationFamily);
        bundle.putInt(OVERVIEW_CODE, overviewCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because AlertDialog.Builder attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.courses_dialog_request_overview, null);

        TextView pregnantCprView = view.findViewById(R.id.txtOverviewPregnantCpr);
        TextView pregnantEmailView = view.findViewById(R.id.txtOverviewEmail);
        TextView pregnantPhoneView = view.findViewById(R.id.txtOverviewPhone);
        TextView pregnantConsentView = view.findViewById(R.id.txtOverviewConsent);
        TextView partnerCprView = view.findViewById(R.id.txtOverviewPCpr);
        TextView partnerEmailView = view.findViewById(R.id.txtOverviewPEmail);
        TextView partnerPhoneView = view.findViewById(R.id.txtOverviewPPhone);
        TextView partnerConsentView = view.findViewById(R.id.txtOverviewPConsent);
        TextView dueDateView = view.findViewById(R.id.txtOverviewDueDate);
        TextView commentView = view.findViewById(R.id.txtOverviewComment);
        txtTreated = view.findViewById(R.id.txtOverviewTreated);
        txtCauseOfCancellation = view.findViewById(R.id.txtOverviewCause);

        causeOfCancellationLayout = view.findViewById(R.id.overviewCauseOfCancellationLayout);
        applicantOverviewCause = view.findViewById(R.id.applicantOverviewCauseLayout);
        LinearLayout commentLayout = view.findViewById(R.id.overviewCommentLayout);
        LinearLayout overviewPartnerLayout = view.findViewById(R.id.overviewPartnerLayout);

        Bundle fragmentArguments = getArguments();
        // Any failure reading the arguments, such as a missing bundle, is logged and leaves family
        // null, so the view filling below is skipped.
        try {
            family = (EducationFamily) fragmentArguments.getSerializable("Family");
            overviewID = fragmentArguments.getInt(OVERVIEW_CODE);
        } catch (Exception e) {
            Log.e(CourseApplicationOverviewDialog.class.getSimpleName(), "Error in bundle family: " + e.getLocalizedMessage());
            family = null;
        }

        if (family != null) {

            dueDateView.setText(dateFormatter(family.getDueDate()));
            pregnantCprView.setText(family.getPregnantCpr());
            pregnantEmailView.setText(family.getPregnantEmail());
            pregnantPhoneView.setText(family.getPregnantPhone());
            if (family.isPregnantConsent())
                pregnantConsentView.setText("Ja");
            else
                pregnantConsentView.setText("Nej");
            // A null partner CPR is taken to mean there is no partner, so the whole partner
            // section is hidden instead of being shown with blank fields.
            if (family.getPartnerCpr() != null) {
                partnerCprView.setText(family.getPartnerCpr());
                partnerEmailView.setText(family.getPartnerEmail());
                partnerPhoneView.setText(family.getPartnerPhone());
                if (family.isPartnerConsent())
                    partnerConsentView.setText("Ja");
                else
                    partnerConsentView.setText("Nej");
            } else
                overviewPartnerLayout.setVisibility(View.GONE);

            // In the same way, a null comment hides the comment section.
            if (family.getComment() != null)
                commentView.setText(family.getComment());
            else
                commentLayout.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle("Anmodningsoversigt");

        // In mode 0 the status section is hidden. "Indsend" marks the family dirty and navigates
        // away, while the negative button only closes the dialog.
        if (overviewID == 0) {
            applicantOverviewCause.setVisibility(View.GONE);
            builder.setPositiveButton("Indsend", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    family.makeDirty();
                    returnToList();
                }
            }).setNegativeButton("Gå tilbage", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            // Any non-zero mode fills the status section before the dialog is created, so the
            // status text is in place when the dialog first appears.
            showTreatedLayout();

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        return builder.create();
    }


    private static String dateFormatter(Date aTime) {
        SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy");
        return format.format(aTime);
    }

    /**
     * Called only from the submit button, after makeDirty. A new selector fragment is created on
     * each call rather than reusing an existing one.
     */
    private void returnToList() {

        CourseApplicationSelectorFragment selectorFragment = new CourseApplicationSelectorFragment();
        FragmentController.get().transactFragments(getActivity(), selectorFragment, "EducationApply");
        DeviceUtil.hideKeyboard(getActivity());

    }

    /**
     * The status comes from two fields. No course id and no cancellation gives "Ikke behandlet
     * endnu", a course id without a cancellation gives "Godkendt", and a cancellation without a
     * course id gives "Afvist" and reveals the cause. If both are set, no branch matches, so the
     * status text keeps what the layout holds and the cause section is not made visible.
     */
    private void showTreatedLayout() {

        applicantOverviewCause.setVisibility(View.VISIBLE);

        if (family.getCourseID() == null && family.getCancelledAt() == null) {
            txtTreated.setText("Ikke behandlet endnu");
        } else if (family.getCourseID() != null && family.getCancelledAt() == null) {
            txtTreated.setText("Godkendt");
        } else if (family.getCancelledAt() != null && family.getCourseID() == null) {
            txtTreated.setText("Afvist");
            causeOfCancellationLayout.setVisibility(View.VISIBLE);
            txtCauseOfCancellation.setText(family.getCauseOfCancelletation());
        }
    }

}
