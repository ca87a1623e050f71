/*
 * Shows one informed consent with its title, description, optional relative name and the mandatory
 * articles tied to it, and lets the user give or withdraw consent once every article is read.
 * onCreateView starts syncs, reads the consent from the arguments, queries the stored mandatory
 * articles for the current CPR and this consent, and reveals the permission button if none is
 * unread. While resumed it takes sticky MandatoryArticleCallBack events, each of which opens the
 * next unread article or shows the button. Tapping the button flips the given flag, marks the
 * record dirty and syncs consents.
 */
package dk.pridenex.mitforloeb.modules.informed_concent;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import dk.pridenex.sugarcipherlib.query.Condition;
import dk.pridenex.sugarcipherlib.query.Select;

import java.util.List;

public class InformedConcentFragment extends AbstractFragment {

    /**
     * Filled only by setUpInformedConcentRecyclerView in onCreateView; the click handler,
     * goToNextMandatoryArticle and checkForMandatoryReadStatus all read this same list and it is
     * not queried again when events arrive.
     */
    private List<MandatoryArticle> mandatoryArticlesList;

    private Button btnGivePermission;
    private TextView txtInformedConcentTitle;
    private TextView txtInformedConcentDesc;
    private TextView relativeName;

    private LinearLayout permissionLayout;
    private LinearLayout relativeContainer;


    /**
     * Read from the arguments; the permission toggle changes given on this instance before forcing
     * a consent sync.
     */
    private InformedConsent informedConsent;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * The consent travels in the arguments Bundle under the key "informedConsent", which
     * onCreateView reads back, so the fragment must be created through this method.
     */
    public static InformedConcentFragment newInstance(InformedConsent informedConsent) {
        InformedConcentFragment fragment = new InformedConcentFragment();

        Bundle args = new Bundle();
        args.putSerializable("informedConsent", informedConsent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.informed_concent_fragment_informed_concent, container, false);

        txtInformedConcentTitle = view.findViewById(R.id.txtInformedConcentTitle);
        txtInformedConcentDesc = view.findViewById(R.id.txtInformedConcentDesc);

        btnGivePermission = view.findViewById(R.id.btnGivePermission);

        permissionLayout = view.findViewById(R.id.permissionLayout);
        relativeContainer = view.findViewById(R.id.relativeContainer);
        relativeName = view.findViewById(R.id.relativeName);

        forceInformedConcentSync();

        // Must be read before currentInformedConcent and before the article query, which filters
        // on this consent's server ID.
        informedConsent = (InformedConsent) getArguments().getSerializable("informedConsent");
        currentInformedConcent(informedConsent);
        setUpInformedConcentRecyclerView(view);

        // Has to follow setUpInformedConcentRecyclerView, which fills mandatoryArticlesList; with
        // no mandatory articles the button is shown at once.
        checkForMandatoryReadStatus();

        if (informedConsent.getRelativeName() != null){
            relativeContainer.setVisibility(View.VISIBLE);
            relativeName.setText(informedConsent.getRelativeName());
        } else {
            relativeContainer.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Matches rows on both the current user's CPR and this consent's server ID, the ID compared as
     * a string; ordering by id ascending fixes the order used for display and for picking the next
     * unread article.
     */
    private List<MandatoryArticle> getAllMandatoryArticles() {

        String currentCPR = User.Factory.getCurrent().getCurrentCpr();

        List<MandatoryArticle> mandatoryArticles = Select.from(MandatoryArticle.class)
                .where(Condition.prop("cpr").eq(currentCPR))
                .where(Condition.prop("informed_concent_id").eq(String.valueOf(informedConsent.getServerID())))
                .orderBy("id ASC")
                .list();

        return mandatoryArticles;
    }

    private void currentInformedConcent(InformedConsent informedConsent) {

        // The label offers the opposite of the current state: give when not yet given, withdraw
        // when given.
        if (!informedConsent.getGiven()){
            String permissionTitle = getString(R.string.informedConcent_give_permission);
            btnGivePermission.setText(permissionTitle);

        } else {
            String permissionTitle = getString(R.string.informedConcent_pull_back_permission);
            btnGivePermission.setText(permissionTitle);
        }

        txtInformedConcentTitle.setText(informedConsent.getTitle());
        txtInformedConcentDesc.setText(informedConsent.getDescription());

    }

    private void setUpInformedConcentRecyclerView(View view) {

        mandatoryArticlesList = getAllMandatoryArticles();
        MandatoryArticlesAdapter adapter = new MandatoryArticlesAdapter(getActivity(), mandatoryArticlesList);
        RecyclerView recyclerView = view.findViewById(R.id.mandatory_articles_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A tap opens the article at that position, passing the MandatoryArticle along with its
        // article ID.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                final MandatoryArticle mandatoryArticle = mandatoryArticlesList.get(position);
                FragmentController.get().showArticle(getActivity(), mandatoryArticle.getArticleID(), mandatoryArticle);
            }

            @Override
            public void onLongClick(View view, int position) {
                // Pattern {0, 25, 0} with repeat -1 means no delay, a 25 ms pulse, then one play
                // only.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 25, 0}, -1);
            }
        }));
    }

    /**
     * EventBus delivers MandatoryArticleCallBack here by the onEvent name and parameter type;
     * because onResume registers sticky, an event posted sticky while this fragment was paused
     * arrives when it resumes.
     */
    public void onEvent(MandatoryArticleCallBack mandatoryArticleCallBack) {
        updateMandatoryArticle(mandatoryArticleCallBack);
    }

    private void updateMandatoryArticle(MandatoryArticleCallBack mandatoryArticleCallBack) {
        // Removing the sticky event keeps the next registerSticky in onResume from delivering it
        // again.
        eventBus.removeStickyEvent(mandatoryArticleCallBack);

        goToNextMandatoryArticle();
    }

    /**
     * Opens the first article in id order whose readAt is null; for example with readAt set, null,
     * null it opens the second one. Only when none is unread, or the list is empty, is the
     * permission button shown.
     */
    private void goToNextMandatoryArticle() {
        for (MandatoryArticle item : mandatoryArticlesList){
            if (item.getReadAt() == null){
                FragmentController.get().showArticle(getActivity(), item.getArticleID(), item);
                return;
            }
        }
        showGivePermissionButton();
    }


    /**
     * The layout becomes visible at alpha 0, then fades to full opacity while sliding horizontally
     * by its own height; before the first layout pass getHeight returns 0, so there is no slide
     * when this runs from onCreateView.
     */
    private void showGivePermissionButton() {
        permissionLayout.setVisibility(View.VISIBLE);
        permissionLayout.setAlpha(0);
        permissionLayout.animate()
                .translationX(permissionLayout.getHeight())
                .alpha(1.0f);

        // The click listener is attached only here, so the button does nothing until every
        // mandatory article has been read.
        btnGivePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips given, relabels the button to offer the opposite action, and
                // calls makeDirty before forcing a sync of InformedConsent.
                if (!informedConsent.getGiven()){
                    btnGivePermission.setText(R.string.informedConcent_pull_back_permission);
                    informedConsent.setGiven(true);
                    informedConsent.makeDirty();

                    forceSync();
                } else {
                    btnGivePermission.setText(R.string.informedConcent_give_permission);
                    informedConsent.setGiven(false);
                    informedConsent.makeDirty();

                    forceSync();
                }
            }
        });
    }

    private void forceSync() {
        Synchronizer.getSynchronizer(getActivity(), InformedConsent.class).synchronize();
    }

    /**
     * The same walk as goToNextMandatoryArticle but opens nothing: it returns at the first unread
     * article and shows the button only when none is unread.
     */
    private void checkForMandatoryReadStatus() {
        for (MandatoryArticle item : mandatoryArticlesList){
            if (item.getReadAt() == null){
                return;
            }
        }
        showGivePermissionButton();
    }

    /**
     * Syncs both consents and mandatory articles, whereas forceSync syncs consents only.
     */
    private void forceInformedConcentSync(){
        Synchronizer.getSynchronizer(getActivity(), InformedConsent.class).synchronize();
        Synchronizer.getSynchronizer(getActivity(), MandatoryArticle.class).synchronize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers pending sticky events immediately; paired with unregister in
        // onPause, events reach this fragment only while it is resumed.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }
}
