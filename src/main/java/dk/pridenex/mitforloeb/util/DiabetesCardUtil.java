package dk.pridenex.mitforloeb.util;

import bridavo.SyncCompletedEvent;
import bridavo.SyncFailedEvent;
import bridavo.Synchronizer;

import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import dk.pridenex.mitforloeb.controllers.PersistenceController;
import dk.pridenex.model.DiabetesCard;
import dk.pridenex.model.User;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is mainly for housing common functionality for diabetes cards used in different places
 */
public class DiabetesCardUtil {

    /**
     * Gets the current diabetes card
     * <p>
     * Diabetes cards are synchronized with forceSync() before the card of the current
     * patient relation is looked up.
     *
     * @param context
     * @return the first card of the current patient relation, or null if there is none
     */
    private static DiabetesCard getCurrent(FragmentActivity context) {
        // The sync runs on a thread of its own, so the query waits for its completion or failure
        // event, at most 10 seconds. The query requires a current user with a current patient
        // relation, and the server ID is passed as a string argument.
        SyncWait wait = new SyncWait();
        EventBus.getDefault().register(wait);
        forceSync(context);
        try {
            wait.done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(wait);
        List<DiabetesCard> cards = DiabetesCard.find(DiabetesCard.class, "patient_relation_id = ?", "" + User.Factory.getCurrent().getCurrentPatientRelation().getServerID());
        return !cards.isEmpty() ? cards.get(0) : null;
    }

    public static boolean hasCurrentDiabetesCard(FragmentActivity context) {
        // Each call syncs again before checking.
        return getCurrent(context) != null;
    }


    public static void openCurrentDiabetesCard(FragmentActivity context) {
        // getCurrent returns null when the patient has no card, so callers should check
        // hasCurrentDiabetesCard first.
        openDiabetesCard(context, getCurrent(context));
    }

    public static void openDiabetesCard(FragmentActivity context, DiabetesCard card) {
        // The card's PDF bytes are written to an external file named Diabeteskort.pdf before the
        // viewer is opened.
        FileUtil.openPublicPDF(context, PersistenceController.get(context).writeExternalFile(context, "Diabeteskort.pdf", card.getPdf()));
    }

    private static void forceSync(FragmentActivity context) {
        Synchronizer.getSynchronizer(context, DiabetesCard.class).synchronize();
    }

    /**
     * Public, as EventBus calls onEvent only on public classes; it runs on the syncing thread.
     */
    public static class SyncWait {
        private final CountDownLatch done = new CountDownLatch(1);

        public void onEvent(SyncCompletedEvent event) {
            if (event.getSubjectClass() == DiabetesCard.class) done.countDown();
        }

        public void onEvent(SyncFailedEvent event) {
            if (event.getSubjectClass() == DiabetesCard.class) done.countDown();
        }
    }
}
