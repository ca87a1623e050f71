/*
 * Prompts the user about unanswered research consents once a fresh sync of them has finished. The
 * constructor subscribes to the default EventBus and then starts a ResearchConsent sync. onEvent
 * receives the completion event, looks for a consent with no registered_at value and, if one
 * exists, shows a dialog on the UI thread that can open the consents list. After the first
 * ResearchConsent completion the instance unsubscribes, so one instance prompts at most once.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import de.greenrobot.event.EventBus
import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.ResearchConsent

class ResearchConsentNotification(context: Context) : ContextWrapper(context) {
    init {
        // Registering before the sync starts ensures the completion event cannot arrive while the
        // instance is not yet subscribed.
        registerEventBus()
        Synchronizer.getSynchronizer(context, ResearchConsent::class.java).synchronize()

    }


    /**
     * The greenrobot EventBus delivers events to public methods named onEvent, matched by
     * parameter type.
     */
    fun onEvent(event: SyncCompletedEvent) {
        if(event.subjectClass == ResearchConsent::class.java) {
            // Any single unanswered consent is enough to prompt, so only the first match is taken.
            if(RepositoryFactory.getRepository().find(ResearchConsent::class.java, "registered_at is null").firstOrNull() != null) {
                (MyApp.context as MainActivity).runOnUiThread {
                    val alertDialogBuilder = AlertDialog.Builder(MyApp.context)
                    alertDialogBuilder.setTitle("Du har et ubesvaret samtykke til forskning")
                    alertDialogBuilder.setMessage("Tryk på Besvar for at gå til dine samtykkeerklæringer")
                    alertDialogBuilder.setNegativeButton("Senere") { di, _ -> di.dismiss() }
                    alertDialogBuilder.setPositiveButton("Besvar") { _, _ ->
                        FragmentController.get().transactFragments(MainActivity.getInstance(), ResearchConsentsFragment(), "research_consents")
                    }
                    alertDialogBuilder.create()
                    alertDialogBuilder.show()
                }
            }
            // The instance unsubscribes whether or not a prompt was shown, but events for other
            // subject classes leave it subscribed.
            unregisterEventBus()
        }
    }


    private fun registerEventBus() {
        EventBus.getDefault().register(this)
    }

    private fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }


}
