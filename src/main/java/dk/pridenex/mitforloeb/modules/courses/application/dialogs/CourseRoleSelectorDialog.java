/*
 * Asks whether the user is the pregnant person or the partner, then opens the course application
 * form for the given course template in that role. newInstance stores the template in the
 * arguments. onCreateDialog reads it back, builds a plain Dialog around the inflated layout and
 * wires the two buttons. Each button opens CourseApplicationFragment with a role string, "partner"
 * or "pregnant", through FragmentController and then cancels the dialog.
 */
package dk.pridenex.mitforloeb.modules.courses.application.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.courses.application.single_application.CourseApplicationFragment;
import dk.pridenex.model.EducationCourseTemplate;

public class CourseRoleSelectorDialog extends DialogFragment {

    /**
     * Kept in a field so the button listeners, which are created inside onCreateDialog, can cancel
     * the same dialog that method returns.
     */
    private Dialog dialog;
    private static final String TAG_TEMPLATE = "template";
    private EducationCourseTemplate educationCourseTemplate;


    public static CourseRoleSelectorDialog newInstance(EducationCourseTemplate template) {
        CourseRoleSelectorDialog roleDialog = new CourseRoleSelectorDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_TEMPLATE, template);
        roleDialog.setArguments(bundle);

        return roleDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.courses_dialog_role_selector_application, null);

        // The template is read from the arguments on every dialog creation, so it is available
        // again after the fragment is recreated.
        educationCourseTemplate = (EducationCourseTemplate) getArguments().getSerializable(TAG_TEMPLATE);

        Button btnPregnant = view.findViewById(R.id.btnImPregnant);
        Button btnPartner = view.findViewById(R.id.btnImPartner);

        dialog = new Dialog(getActivity());
        dialog.setContentView(view);

        btnPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPartnerAsApplicant(educationCourseTemplate);
                dialog.cancel();
            }
        });

        btnPregnant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPregnantAsApplicant(educationCourseTemplate);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        return dialog;
    }

    /**
     * The role string is the only difference between the two paths. Both use the same
     * "application_fragment" transaction tag.
     */
    private void setPartnerAsApplicant(EducationCourseTemplate template) {
        CourseApplicationFragment newFragment = CourseApplicationFragment.Companion.newInstance(template, "partner");
        FragmentController.get().transactFragments(getActivity(), newFragment, "application_fragment");
    }

    private void setPregnantAsApplicant(EducationCourseTemplate template) {
        CourseApplicationFragment newFragment = CourseApplicationFragment.Companion.newInstance(template, "pregnant");
        FragmentController.get().transactFragments(getActivity(), newFragment, "application_fragment");
    }
}
