/*
 * Lists the informed consents for the current user's patient group and opens
 * InformedConcentFragment for a tapped row. While resumed it is registered on EventBus and starts
 * syncs of consents and mandatory articles; when a SyncCompletedEvent for InformedConsent arrives,
 * it re-queries the stored rows and sets a new adapter on the UI thread. The click handler reads
 * informedConcentsList, so that field and the adapter are replaced together.
 */
package dk.pridenex.mitforloeb.modules.informed_concent;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bridavo.SyncCompletedEvent;
import bridavo.Synchronizer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.model.InformedConsent;
import dk.pridenex.model.MandatoryArticle;
import dk.pridenex.model.User;

import java.util.List;

import kotlin.Unit;

public class InformedConsentsFragment extends AbstractFragment {

    private List<InformedConsent> informedConcentsList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.informed_concent_fragment_informed_concents_list, container, false);

        // The list holds the rows stored now; onEvent reloads it when the sync started in onResume
        // is done.
        setUpInformedConcentListRecyclerView(view);

        return view;

    }


    /**
     * Reads stored rows only and starts no sync; the user's patient group code is bound to the
     * single ? placeholder.
     */
    public static List<InformedConsent> getInformedConsents() {
        String currentPatientGroup = User.Factory.getCurrent().getCurrentPatientGroupCode();
        return InformedConsent.find(InformedConsent.class, "patient_group_code = ?", currentPatientGroup);
    }

    private void setUpInformedConcentListRecyclerView(View view) {

        informedConcentsList = getInformedConsents();

        InformedConcentAdapter adapter = new InformedConcentAdapter(getActivity(), informedConcentsList);
        RecyclerView recyclerView = view.findViewById(R.id.informed_concent_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes informedConcentsList, the same list object the current
                // adapter shows.
                InformedConsent ic = informedConcentsList.get(position);

                Log.i(InformedConsentsFragment.class.getSimpleName(), "Informed chosen: " + ic.toString());

                InformedConcentFragment icFragment = InformedConcentFragment.newInstance(ic);
                FragmentController.get().transactFragments(getActivity(), icFragment, "informed_concent_list_fragment");

            }

            @Override
            public void onLongClick(View view, int position) {
                // cancel stops any vibration still running before the 25 ms pulse starts.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
                vibrator.vibrate(new long[]{0, 25, 0}, -1);
            }
        }));
    }

    private void forceSync() {
        Synchronizer.getSynchronizer(getActivity(), InformedConsent.class).synchronize();
        Synchronizer.getSynchronizer(getActivity(), MandatoryArticle.class).synchronize();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Information / accept");
        // Registering before the sync starts means a completion event posted during forceSync is
        // not missed.
        EventBus.getDefault().register(this);
        forceSync();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no sync event is handled once the fragment is
        // paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * EventBus calls this on the syncing thread, so the list is reloaded on the UI thread.
     */
    public void onEvent(SyncCompletedEvent event) {
        // Completion of the MandatoryArticle sync is ignored; only the consent sync triggers a
        // reload.
        if (event.getSubjectClass() == InformedConsent.class) {
            // The lambda returns Unit.INSTANCE because the helper takes a Kotlin function that
            // returns Unit.
            runOnUiThreadOf(this, () -> {
                informedConcentsList = getInformedConsents();
                ((RecyclerView) requireView().findViewById(R.id.informed_concent_list)).setAdapter(new InformedConcentAdapter(getActivity(), informedConcentsList));
                return Unit.INSTANCE;
            });
        }
    }
}
