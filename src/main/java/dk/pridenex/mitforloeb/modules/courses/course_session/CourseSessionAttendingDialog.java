/*
 * Dialog where the user states who attends a course session (pregnant, partner, guest), or that
 * they are not going and why. The session arrives serialized in the fragment arguments. setUpViews
 * attaches the listeners first and then restores switch state from the session, so the restore
 * runs through the same checked-change logic that keeps the switches consistent. Checked-change
 * handling enables guest only when exactly one of pregnant or partner is chosen and shows the
 * reason card for not going. Click handling makes attending and not going exclusive and lets only
 * one reason stay selected. Saving resets the session's attendance fields, copies the switch
 * states back and runs the synchronizer for EducationCourseSession.
 */
package dk.pridenex.mitforloeb.modules.courses.course_session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import bridavo.Synchronizer;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.EducationCourseSession;

import java.util.ArrayList;
import java.util.List;

public class CourseSessionAttendingDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private EducationCourseSession courseSession;
    private Switch swPregnant;
    private Switch swPartner;
    private Switch swGuest;
    private Switch swNotGoing;

    private Switch swRejection0;
    private Switch swRejection1;
    private Switch swRejection2;
    private Switch swRejectionOther;

    private Button bSave;
    private CardView notAttendingCardView;
    private EditText etRejectionNote;

    /**
     * Fixed reason texts that label the first three reason switches, are saved verbatim as the
     * note when one of them is chosen, and are compared with the stored note on restore; the array
     * must hold at least three entries.
     */
    private String[] rejectionNotes;

    /**
     * Stores the session as a Serializable argument so it is available again if the fragment is
     * recreated. The dialog must be created here, because onCreateView reads the session only from
     * its arguments.
     */
    public static CourseSessionAttendingDialog newInstance(EducationCourseSession courseSession) {

        Bundle args = new Bundle();

        CourseSessionAttendingDialog fragment = new CourseSessionAttendingDialog();
        args.putSerializable("course_session", courseSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.courses_dialog_attending_course_session, container, false);
        this.courseSession = (EducationCourseSession) getArguments().getSerializable("course_session");
        setUpViews(v);
        return v;
    }

    private void setUpViews(View v) {

        bSave = v.findViewById(R.id.attending_course_btn_save);
        bSave.setOnClickListener(this);

        LinearLayout partnerLayout = v.findViewById(R.id.attending_course_partner_layout);

        // The partner row is hidden when family data exists but getPregnantCpr or getPartnerCpr is
        // null; when the session has no family, the row stays visible.
        if (courseSession.getFamily() != null) {
            if (courseSession.getFamily().getPregnantCpr() == null || courseSession.getFamily().getPartnerCpr() == null) {
                partnerLayout.setVisibility(View.GONE);
            }
        }

        notAttendingCardView = v.findViewById(R.id.attending_course_not_attending_cardview);
        // Hidden by default; it is shown again only when not going is restored or checked.
        notAttendingCardView.setVisibility(View.GONE);

        List<Switch> switches = new ArrayList<>();
        switches.add(swPregnant = v.findViewById(R.id.attending_course_pregnant));
        switches.add(swPartner = v.findViewById(R.id.attending_course_partner));
        switches.add(swGuest = v.findViewById(R.id.attending_course_guest));
        switches.add(swNotGoing = v.findViewById(R.id.attending_course_not_going));

        // Pregnant and partner also get click listeners. A click, unlike setChecked during the
        // restore, also clears not going.
        swPregnant.setOnClickListener(this);
        swPartner.setOnClickListener(this);

        for (Switch s : switches) {
            s.setOnCheckedChangeListener(this);
        }

        List<Switch> rSwitches = new ArrayList<>();
        rSwitches.add(swRejection0 = v.findViewById(R.id.attending_course_rejection_0));
        rSwitches.add(swRejection1 = v.findViewById(R.id.attending_course_rejection_1));
        rSwitches.add(swRejection2 = v.findViewById(R.id.attending_course_rejection_2));
        rSwitches.add(swRejectionOther = v.findViewById(R.id.attending_course_rejection_other));
        // Of the reason switches, only other gets a checked-change listener, which enables the
        // free-text note; all four get click listeners that make them mutually exclusive.
        swRejectionOther.setOnCheckedChangeListener(this);

        for (Switch s : rSwitches) {
            s.setOnClickListener(this);
        }

        // Because ^ binds tighter than &&, this first test means exactly one of pregnant or
        // partner, and no guest. For example, pregnant true, partner false and guest true skip the
        // first two branches and check pregnant and guest in the third. When both pregnant and
        // partner are set, the guest flag is not restored. A session with none of the four flags
        // leaves every switch unchecked.
        if (courseSession.isPregnant() ^ courseSession.isPartner() && !courseSession.isGuest()) {
            if (courseSession.isPregnant()) {
                swPregnant.setChecked(true);
            } else {
                swPartner.setChecked(true);
            }

        } else if (courseSession.isPregnant() && courseSession.isPartner()) {
            swPregnant.setChecked(true);
            swPartner.setChecked(true);
        } else if (courseSession.isPregnant() ^ courseSession.isPartner() && courseSession.isGuest()) {
            if (courseSession.isPregnant()) {
                swPregnant.setChecked(true);
            } else {
                swPartner.setChecked(true);
            }

            // By this point, the attendee switch's checked-change handler has already enabled the
            // guest switch.
            swGuest.setChecked(true);
        } else if (courseSession.isNotGoing()) {
            swNotGoing.setChecked(true);
            notAttendingCardView.setVisibility(View.VISIBLE);
        }

        rejectionNotes = new EducationCourseSession().getRejectionNotes();
        ((TextView) v.findViewById(R.id.rejection_note_0)).setText(rejectionNotes[0]);
        ((TextView) v.findViewById(R.id.rejection_note_1)).setText(rejectionNotes[1]);
        ((TextView) v.findViewById(R.id.rejection_note_2)).setText(rejectionNotes[2]);

        // Must be assigned before the restore below, because checking other calls
        // onCheckedChanged, which enables this field.
        etRejectionNote = v.findViewById(R.id.attending_course_rejection_note);

        // Restores the saved reason: a fixed reason checks its switch, any other text goes to "other".
        String savedNote = courseSession.getRejectionNote();
        if (courseSession.isNotGoing() && savedNote != null && !savedNote.isEmpty()) {
            if (savedNote.equals(rejectionNotes[0])) {
                swRejection0.setChecked(true);
            } else if (savedNote.equals(rejectionNotes[1])) {
                swRejection1.setChecked(true);
            } else if (savedNote.equals(rejectionNotes[2])) {
                swRejection2.setChecked(true);
            } else {
                swRejectionOther.setChecked(true);
                etRejectionNote.setText(savedNote);
            }
        }
    }

    /**
     * Guest is allowed only with exactly one of pregnant or partner; with both or neither it is
     * disabled and unchecked. For example, checking partner while pregnant is on clears guest.
     */
    private void setGuestAttendingEnabled() {
        if (swPregnant.isChecked() ^ swPartner.isChecked()) {
            swGuest.setEnabled(true);
        } else {
            swGuest.setEnabled(false);
            swGuest.setChecked(false);
        }
    }

    /**
     * Each uncheck fires onCheckedChanged, so clearing pregnant and partner also disables and
     * clears guest through setGuestAttendingEnabled.
     */
    private void setAttendingChecked() {
        if (swNotGoing.isChecked()) {
            swPregnant.setChecked(false);
            swPartner.setChecked(false);
            swGuest.setChecked(false);
        }
    }

    /**
     * Only shows or hides the card and enables or disables the reason switches. Their checked
     * state is kept, and saving ignores it unless not going is checked.
     */
    private void setRejectionBoxEnabled(boolean b) {
        if (b) {
            notAttendingCardView.setVisibility(View.VISIBLE);
        } else {
            notAttendingCardView.setVisibility(View.GONE);
        }

        swRejection0.setEnabled(b);
        swRejection1.setEnabled(b);
        swRejection2.setEnabled(b);
        swRejectionOther.setEnabled(b);
    }

    private void saveAttendingInformation() {
        // Resetting first means any unchecked switch saves as false and the note saves as empty,
        // unless not going is checked with a chosen reason.
        setDefaults();

        if (swPregnant.isChecked()) {
            courseSession.setPregnant(true);
        }

        if (swPartner.isChecked()) {
            courseSession.setPartner(true);
        }

        if (swGuest.isChecked()) {
            courseSession.setGuest(true);
        }

        if (swNotGoing.isChecked()) {
            courseSession.setNotGoing(true);

            // The first checked reason in this order wins, though the click handler normally keeps
            // only one checked. With not going checked but no reason chosen, the note stays empty.
            if (swRejection0.isChecked()) {
                courseSession.setRejectionNote(rejectionNotes[0]);
            } else if (swRejection1.isChecked()) {
                courseSession.setRejectionNote(rejectionNotes[1]);
            } else if (swRejection2.isChecked()) {
                courseSession.setRejectionNote(rejectionNotes[2]);
            } else if (swRejectionOther.isChecked()) {
                courseSession.setRejectionNote(etRejectionNote.getText().toString());
            }
        }

        courseSession.makeDirty();

        Synchronizer synchronizer = Synchronizer.getSynchronizer(getActivity(), EducationCourseSession.class);
        synchronizer.synchronize();
    }

    private void setDefaults() {
        courseSession.setPregnant(false);
        courseSession.setPartner(false);
        courseSession.setGuest(false);
        courseSession.setNotGoing(false);
        courseSession.setRejectionNote("");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Views are matched by id, so the layout must give each switch a distinct id.
        if (compoundButton.getId() == swPregnant.getId()) {
            setGuestAttendingEnabled();
        } else if (compoundButton.getId() == swPartner.getId()) {
            setGuestAttendingEnabled();
        } else if (compoundButton.getId() == swGuest.getId()) {
            // toggling the guest switch needs no further handling
        } else if (compoundButton.getId() == swNotGoing.getId()) {
            // The card follows the not-going state. Checking it also clears the attending
            // switches, while unchecking it leaves them as they are.
            setRejectionBoxEnabled(swNotGoing.isChecked());
            setAttendingChecked();
        } else if (compoundButton.getId() == swRejectionOther.getId()) {
            etRejectionNote.setEnabled(swRejectionOther.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        // Saving dismisses the dialog and shows a short toast; none of the checks that follow
        // match the save button.
        if (view.getId() == bSave.getId()) {
            saveAttendingInformation();
            this.getDialog().dismiss();
            Toast.makeText(getActivity(), "Tak for dit svar!", Toast.LENGTH_SHORT).show();
        }

        // Runs after the switch has toggled, so tapping pregnant or partner, on or off, unchecks
        // not going, and that change hides the reason card.
        if (view.getId() == swPregnant.getId() || view.getId() == swPartner.getId()) {
            swNotGoing.setChecked(false);
        }

        // Clicks give the reason switches radio-like behaviour: the tapped one keeps its new state
        // and the others are cleared. Tapping an already checked reason therefore leaves none
        // selected.
        if (view.getId() == swRejection0.getId()) {
            swRejection1.setChecked(false);
            swRejection2.setChecked(false);
            swRejectionOther.setChecked(false);
        } else if (view.getId() == swRejection1.getId()) {
            swRejection0.setChecked(false);
            swRejection2.setChecked(false);
            swRejectionOther.setChecked(false);
        } else if (view.getId() == swRejection2.getId()) {
            swRejection0.setChecked(false);
            swRejection1.setChecked(false);
            swRejectionOther.setChecked(false);
        } else if (view.getId() == swRejectionOther.getId()) {
            swRejection0.setChecked(false);
            swRejection1.setChecked(false);
            swRejection2.setChecked(false);
            // Unchecking other by tapping another reason disables the note through
            // onCheckedChanged. Here the field follows other's own state and takes focus even when
            // other was just turned off.
            etRejectionNote.setEnabled(swRejectionOther.isChecked());
            etRejectionNote.requestFocus();
        }
    }
}
