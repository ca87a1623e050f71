/*
 * Lets the user pick a course template for their current patient group from a spinner and, on
 * confirming, moves on to the role selector dialog. getCourseTemplates loads the templates from
 * the local SugarRecord store and fills a parallel list of titles. The spinner shows the titles,
 * and getSelectedEducationCourse maps the spinner position back to a template by index. Both lists
 * are fields filled in onCreateDialog and read later by the button handler, so their order must
 * stay aligned.
 */
package dk.pridenex.mitforloeb.modules.courses.application.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.EducationCourseTemplate;
import dk.pridenex.model.User;
import dk.pridenex.sugarcipherlib.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class CourseTemplateSelectorDialog extends DialogFragment {

    private Spinner courseTemplateSelectorSpinner;
    /**
     * Titles in the same order as educationCourseList: index i in one list corresponds to index i
     * in the other.
     */
    private ArrayList<String> educationCourseTemplates;
    private List<EducationCourseTemplate> educationCourseList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.courses_dialog_course_template_selector, null);

        getCourseTemplates();
        courseTemplateSelectorSpinner = view.findViewById(R.id.courseTemplateSpinner);

        if (educationCourseTemplates != null) {
            setUpSpinner(courseTemplateSelectorSpinner, educationCourseTemplates);
        } else {
            setUpSpinner(courseTemplateSelectorSpinner, new ArrayList<String>());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setTitle("Vil du tilmeldes dette kursus?");

        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If no template can be resolved, the click opens nothing and the dialog simply
                // closes.
                if (getSelectedEducationCourse() != null) {
                    DialogFragment fragmentDialog = CourseRoleSelectorDialog.newInstance(getSelectedEducationCourse());
                    fragmentDialog.show(getActivity().getSupportFragmentManager(), "role_selector_dialog");
                }
            }
        })
                .setNegativeButton("Annuller", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Returns null when either list is empty. Otherwise it returns the template at the selected
     * index if its title matches the spinner entry. If the titles differ, it returns a newly
     * constructed empty template, which is non-null and so still opens the role dialog.
     */
    private EducationCourseTemplate getSelectedEducationCourse() {
        int pos = courseTemplateSelectorSpinner.getSelectedItemPosition();

        EducationCourseTemplate learn = new EducationCourseTemplate();
        if (educationCourseTemplates.size() != 0 && educationCourseList.size() != 0) {
            if (educationCourseTemplates.get(pos).equals(educationCourseList.get(pos).getTitle())) {
                return educationCourseList.get(pos);
            }
        } else {
            return null;
        }

        return learn;
    }

    private void getCourseTemplates() {
        educationCourseTemplates = new ArrayList<>();
        // The result depends on the current user's current patient group, and that group and its
        // id must be set because both are dereferenced here.
        educationCourseList = SugarRecord.find(EducationCourseTemplate.class, "patient_group_id = ?", User.Factory.getCurrent().getCurrentPatientGroup().getId().toString());
        if (educationCourseList.size() != 0) {

            for (EducationCourseTemplate course : educationCourseList)
                educationCourseTemplates.add(course.getTitle());
        }
    }

    private void setUpSpinner(Spinner spinner, ArrayList<String> str) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, str);
        spinner.setAdapter(adapter);
    }
}
