/*
 * Shows the current user's medicine travel passport for the current patient group, or the state of
 * a request for one. Records are read from the local store with Select, and changes are made by
 * setting fields, calling makeDirty and then running the Synchronizer for MedicineTravelPassport.
 * When a sync finishes, a SyncCompletedEvent arrives through EventBus between onResume and
 * onPause, and the screen is re-evaluated on the UI thread. checkForMedicineTravelPassport decides
 * what is shown: an unexpired passport fills the card, a pending request with no issued_at shows
 * the after-request layout, and otherwise the request button is shown. That method uses the delete
 * menu item, so it can run only after onCreateOptionsMenu.
 */
package dk.pridenex.mitforloeb.modules.medicine_passport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bridavo.SyncCompletedEvent;
import bridavo.Synchronizer;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.model.MedicineTravelPassport;
import dk.pridenex.model.User;
import dk.pridenex.sugarcipherlib.query.Condition;
import dk.pridenex.sugarcipherlib.query.Select;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class MedicineTravelPassportFragment extends AbstractFragment {
    private static boolean isShowing;
    private TextView txtIssuedTo, txtIssuedAt, txtExpiresAt, content, txtDepartment, txtIssuedBy, txtPassportNumber, requestedBy, txtPassportNumberAfterRequest;
    private CardView medicineTravelPassportCardView;
    private Button btnRequestMedicinePassport;
    private LinearLayout linearLayoutBeforeRequest, linearLayoutAfterRequest;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Dialog medicineDialog;
    /**
     * Set when a pending request exists alongside a current passport, or after a renewal request.
     * While true, the renewal prompt in setUpMedicineTravelPassport is not shown.
     */
    private boolean isRequested;
    /**
     * Assigned only in onCreateOptionsMenu and dereferenced by checkForMedicineTravelPassport.
     */
    private MenuItem deleteButton;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstance) {
        getActivity().setTitle("Medicinpas");

        View view = layoutInflater
                .inflate(R.layout.medicine_passport_fragment_medicine_travelpassport,
                        viewGroup, false);
        txtIssuedTo = view.findViewById(R.id.txtIssuedTo);
        txtIssuedAt = view.findViewById(R.id.txtIssuedAt);
        txtExpiresAt = view.findViewById(R.id.txtExpiresAt);
        txtDepartment = view.findViewById(R.id.txtDepartment);
        txtIssuedBy = view.findViewById(R.id.txtIssuedBy);
        content = view.findViewById(R.id.txtContent);
        txtPassportNumber = view.findViewById(R.id.txtPassportNumber);
        medicineTravelPassportCardView = view.findViewById(R.id.medicine_passport_card_view);
        btnRequestMedicinePassport = view.findViewById(R.id.btnRequestMedicinePassport);
        requestedBy = view.findViewById(R.id.msg_requested_by);
        linearLayoutBeforeRequest = view.findViewById(R.id.linearRequestLayout);
        linearLayoutAfterRequest = view.findViewById(R.id.linearAfterRequestlayout);
        txtPassportNumberAfterRequest = view.findViewById(R.id.txtPassportAfterRequest);
        medicineDialog = new Dialog(getContext());

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Starts a sync at once. Its completion is handled by onEvent only while the fragment is
        // registered on the EventBus.
        forceSync();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_delete, menu);
        deleteButton = menu.findItem(R.id.delete_icon);

        // The first check is made here because deleteButton exists only from this point.
        checkForMedicineTravelPassport();
    }

    /**
     * Treats every selected item as delete. It soft-deletes the current passport and any pending
     * request by setting deletedAt, marks each as dirty, syncs, and re-checks the screen after
     * each removal.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MedicineTravelPassport medicine = getCurrentMedicinePassport();
        if(medicine != null) {
            medicine.setDeletedAt(DateTime.now().toDate());
            medicine.makeDirty();
            Synchronizer.getSynchronizer(getContext(), MedicineTravelPassport.class).synchronize();

            checkForMedicineTravelPassport();
        }

        MedicineTravelPassport requestMedicine = getMedicinepassportRequest();
        if(requestMedicine != null){
            requestMedicine.setDeletedAt(DateTime.now().toDate());
            requestMedicine.makeDirty();

            Synchronizer.getSynchronizer(getContext(), MedicineTravelPassport.class).synchronize();
            checkForMedicineTravelPassport();
        }
        return true;

    }

    /**
     * Matches the current user's CPR and patient group id. first() gives null when nothing
     * matches.
     */
    private MedicineTravelPassport getCurrentMedicinePassport() {
        User user = User.Factory.getCurrent();
        String cpr = user.getCurrentCpr();
        Long patientGroupId = user.getCurrentPatientGroup().getId();
        // Epoch milliseconds, compared against expired_at. Only unexpired, undeleted passports match, and the
        // latest expiry comes first.
        long currentDate = new Date().getTime();

        return Select.from(MedicineTravelPassport.class)
                .where(Condition.prop("patient_group_id").eq(patientGroupId),
                        Condition.prop("cpr").eq(cpr),
                        Condition.prop("expired_at").gt(currentDate),
                        Condition.prop("deleted_at").isNull())
                .orderBy("expired_at DESC").first();
    }

    /**
     * A pending request is a record for this user and group that has no issued_at yet and is not
     * deleted. No ordering is given, so with several pending requests the query decides which one
     * comes back.
     */
    private MedicineTravelPassport getMedicinepassportRequest() {
        User user = User.Factory.getCurrent();
        String cpr = user.getCurrentCpr();
        Long patientGroupId = user.getCurrentPatientGroup().getId();

        return Select.from(MedicineTravelPassport.class)
                .where(Condition.prop("patient_group_id").eq(patientGroupId),
                        Condition.prop("cpr").eq(cpr),
                        Condition.prop("issued_at").isNull(),
                        Condition.prop("deleted_at").isNull())
                .first();
    }

    private void forceSync() {
        Synchronizer.getSynchronizer(getActivity(), MedicineTravelPassport.class).synchronize();
    }

    /**
     * Both branches that lack a current passport wire the request button, which always opens the
     * first-request dialog (callerID 0).
     */
    private void checkForMedicineTravelPassport() {
        if (getCurrentMedicinePassport() == null) {
            medicineTravelPassportCardView.setVisibility(View.GONE);

            if (getMedicinepassportRequest() != null) {
                deleteButton.setVisible(true);
                showRequestUntilMedicinePassportCreation(String.valueOf(getMedicinepassportRequest().getPassportNumber()));
            } else {
                deleteButton.setVisible(false);
                linearLayoutAfterRequest.setVisibility(View.GONE);
                linearLayoutBeforeRequest.setVisibility(View.VISIBLE);
            }
            btnRequestMedicinePassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRequestMedicinePassportDialog(0);
                }
            });

        } else {
            deleteButton.setVisible(true);
            medicineTravelPassportCardView.setVisibility(View.VISIBLE);
            linearLayoutBeforeRequest.setVisibility(View.GONE);
            // A request that is still pending next to a valid passport counts as a renewal already
            // asked for.
            if (getMedicinepassportRequest() != null) {
                isRequested = true;
            }
            setUpMedicineTravelPassport();
        }
    }

    /**
     * callerID 0 is a first request and callerID 1 is the renewal prompt for a passport expiring
     * soon. The positive button gets a null listener here and its real one in onShow, so invalid
     * input shows an error and the dialog stays open.
     */
    private void showRequestMedicinePassportDialog(final int callerID) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        if (callerID == 0) {
            alert.setMessage("Anmod om et medicinpas");
        } else if (callerID == 1) {
            alert.setMessage("Dit medicinpas udløber om mindre end en måned,\n vil du anmode om et nyt?");
        }
        final EditText edtPassportNumber = new EditText(getContext());
        edtPassportNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPassportNumber.setHint("Indtast dit pas nummer");
        alert.setView(edtPassportNumber);
        alert.setNegativeButton("Annuller", (dialog, which) -> {
            dialog.cancel();
        });
        alert.setPositiveButton("Anmod", null);

        AlertDialog alertDialog = alert.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String mPassportNumber = edtPassportNumber.getText().toString();

                        // Exactly nine characters are required. With numeric input, nine digits
                        // stay at or below 999999999, which fits in an int, so parseInt cannot
                        // overflow.
                        if (mPassportNumber.length() == 9) {
                            MedicineTravelPassport medicineTravelPassport = new MedicineTravelPassport();
                            medicineTravelPassport.setPassportNumber(Integer.parseInt(mPassportNumber));
                            medicineTravelPassport.setPatientGroupId(User.Factory.getCurrent().getCurrentPatientGroup().getId());
                            medicineTravelPassport.setCpr(User.Factory.getCurrent().getCurrentCpr());
                            medicineTravelPassport.makeDirty();

                            // A first request switches straight to the after-request layout with
                            // the typed number. A renewal only sets isRequested, so the prompt is
                            // not shown again.
                            if (callerID == 0) {
                                showRequestUntilMedicinePassportCreation(mPassportNumber);
                            } else if (callerID == 1) {
                                isRequested = true;
                            }
                            Synchronizer.getSynchronizer(getActivity(), MedicineTravelPassport.class).synchronize();

                            dialogInterface.dismiss();
                        } else {
                            edtPassportNumber.setError("Dit pas nummer er ikke korrekt!");
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * getRelativeName gives a name when the request was sent on the patient's behalf. Otherwise a
     * fixed string resource is shown.
     */
    private void showRequestUntilMedicinePassportCreation(String mPassportNumber) {
        String name = getMedicinepassportRequest().getRelativeName();

        if (name != null) {
            requestedBy.setText(name + " har sendt en anmodning om et medicinpas på vegne af dig");
        } else {
            requestedBy.setText(R.string.travel_after_message);
        }

        linearLayoutBeforeRequest.setVisibility(View.GONE);
        linearLayoutAfterRequest.setVisibility(View.VISIBLE);
        txtPassportNumberAfterRequest.setText(mPassportNumber);
    }

    /**
     * Only called when getCurrentMedicinePassport is non-null. It runs again on every check, for
     * example after each completed sync, so the renewal prompt can reappear until isRequested is
     * set.
     */
    private void setUpMedicineTravelPassport() {

        MedicineTravelPassport medicineTravelPassport = getCurrentMedicinePassport();

        txtIssuedTo.setText(User.Factory.getCurrent().getPatient().getFirstName() + " " + User.Factory.getCurrent().getPatient().getLastName());
        txtIssuedAt.setText(simpleDateFormatter(medicineTravelPassport.getIssuedAt()));
        txtExpiresAt.setText(simpleDateFormatter(medicineTravelPassport.getExpiredAt()));
        txtDepartment.setText(medicineTravelPassport.getDepartment());
        txtIssuedBy.setText(medicineTravelPassport.getIssuedBy());
        String htmlContent = medicineTravelPassport.getContent();

        // The stored content is HTML and is rendered as styled text.
        Spanned content = Html.fromHtml(htmlContent);
        this.content.setText(content);
        txtPassportNumber.setText(String.valueOf(medicineTravelPassport.getPassportNumber()));


        if (compareMedicineExpirationDate(medicineTravelPassport.getExpiredAt())) {
            if (!isRequested) {
                showRequestMedicinePassportDialog(1);
            }
        }
    }

    /**
     * Day 5 of month 3 at 14:07 formats as "05/3", then the four-digit year, then "kl: 14:07"; the
     * month is not zero-padded.
     */
    private String simpleDateFormatter(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/M yyyy 'kl:' HH:mm", Locale.GERMAN);

        return simpleDateFormat.format(date);
    }

    /**
     * True when the expiry falls before the same moment one calendar month from now. Expired
     * passports never reach this check, because the query keeps only expired_at later than now.
     */
    private boolean compareMedicineExpirationDate(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        Date oneMonthfromNow = calendar.getTime();

        return date.before(oneMonthfromNow);
    }

    /**
     * The spinner stays on until finishRefreshing runs on a SyncCompletedEvent for this class.
     */
    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        Synchronizer.getSynchronizer(getActivity(), MedicineTravelPassport.class).synchronize();
    }


    /**
     * EventBus may deliver on a background thread, so the UI work is moved to the UI thread.
     * Events for other classes are ignored.
     */
    public void onEvent(SyncCompletedEvent event) {
        if (event.getSubjectClass() == MedicineTravelPassport.class) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            });
        }
    }

    private void finishRefreshing() {
        this.swipeRefreshLayout.setRefreshing(false);

        checkForMedicineTravelPassport();

    }

    @Override
    public void onPause() {
        // Unregistering on pause means sync completions that arrive while paused are not handled.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
