/*
 * Account screen that wires seven clickable rows to actions and keeps three badges in step with
 * local data. onViewCreated makes this fragment the click listener and fills the doctor row and
 * the badges from the repository. onResume registers on the EventBus and starts syncs, and onEvent
 * refreshes the matching row on the UI thread as each sync completes. onPause unregisters, so
 * completions that arrive while paused are not handled until the next resume syncs again. Both
 * forgetting the user and single-time logout end with the presenter clearing user data.
 */
package dk.pridenex.mitforloeb.modules.account

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import androidx.coordinatorlayout.widget.CoordinatorLayout
import de.greenrobot.event.EventBus
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.account.research_consents.ResearchConsentsFragment
import dk.pridenex.mitforloeb.modules.account.video_test.VideoTestFragment
import dk.pridenex.mitforloeb.modules.patient_responsible_doctor.PatientResponsibleDoctorFragment
import dk.pridenex.mitforloeb.modules.relatives.RelativesFragment
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.PatientResponsibleDoctor
import dk.pridenex.model.PatientResponsibleDoctorMessage
import dk.pridenex.model.RelativeNotification
import dk.pridenex.model.ResearchConsent
import dk.pridenex.model.User
import java.io.Serializable

/**
 * Implements AccountView for the presenter and OnClickListener for its rows. Each time the base
 * class calls createPresenter, it gets a new AccountPresenter.
 */
class AccountFragment : AbstractMvpFragment<AccountView, AccountPresenter>(), AccountView, View.OnClickListener, Serializable {

    override fun createPresenter(): AccountPresenter {
        return AccountPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().setTitle("Min Konto")
        return inflater.inflate(dk.pridenex.mitforloeb.R.layout.account_fragment_account,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All seven rows share this fragment as their listener, and onClick picks the action by
        // comparing view ids.
        requireView().findViewById<TextView>(R.id.account_video_test).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_forget_me).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_lock_app).setOnClickListener(this)
        requireView().findViewById<CoordinatorLayout>(R.id.account_research_consents).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.account_concent).setOnClickListener(this)
        requireView().findViewById<CoordinatorLayout>(R.id.account_relatives).setOnClickListener(this)
        requireView().findViewById<CoordinatorLayout>(R.id.account_patient_responsible_doctor).setOnClickListener(this)

        // Fills the screen from what is already stored. Later, the syncs started in onResume
        // refresh the doctor row and the consents badge through onEvent. The relatives badge is
        // only set here.
        updatePatientReponsibleDoctorButton()
        updateResearchConsentBadge()
        updateRelativesBadge()

    }

    override fun onClick(v: View?) {

        // A null view gives a null id, which matches no branch, so the click is ignored.
        var id: Int? = v?.id

        when (id) {
            // Each branch looks its view up again only to read its id. A found view carries the
            // same id as its R.id constant, so the match is the same as comparing with that
            // constant.
            requireView().findViewById<TextView>(R.id.account_forget_me).id -> {
                assertDialog()
            }
            requireView().findViewById<TextView>(R.id.account_lock_app).id -> {
                // A single-time login session is ended and user data is cleared. Otherwise only
                // MainActivity.requirePincode is called.
                if(SharedPreferencesManager.get().singleTimeLogin) {
                    singleTimeLogout()
                } else {
                    MainActivity.requirePincode()
                }
            }
            requireView().findViewById<CoordinatorLayout>(R.id.account_research_consents).id -> {
                FragmentController.get().transactFragments(activity, ResearchConsentsFragment(), "research_consents")
            }
            requireView().findViewById<TextView>(R.id.account_concent).id -> {
                presenter.showAppConsentDialog(requireActivity())
            }
            requireView().findViewById<CoordinatorLayout>(R.id.account_patient_responsible_doctor).id -> {
                FragmentController.get().transactFragments(activity, PatientResponsibleDoctorFragment(), "patient_responsible_doctor")
            }
            requireView().findViewById<CoordinatorLayout>(R.id.account_relatives).id -> {
                FragmentController.get().transactFragments(activity, RelativesFragment(), "relatives_fragment")
            }
            requireView().findViewById<TextView>(R.id.account_video_test).id -> {
                openVideoTest()
            }
        }
    }

    /**
     * Turns the single-time flag off and saves the current user before the presenter clears user
     * data, so the flag is already false when clearUserData runs.
     */
    private fun singleTimeLogout() {
        SharedPreferencesManager.get().singleTimeLogin = false
        User.Factory.getCurrent().save()
        presenter.clearUserData(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Registration in onResume is paired with unregistration in onPause, so events posted
        // while paused are not delivered here. The sync starts once registered, so its result
        // reaches onEvent.
        EventBus.getDefault().register(this)
        sync()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * EventBus calls this for each SyncCompletedEvent while the fragment is registered, on the
     * thread that posted it. That is why views are only touched through runOnUiThread. Doctor and
     * doctor-message syncs both refresh the doctor row, consent syncs refresh the consents badge,
     * and any other class is ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == PatientResponsibleDoctor::class.java || completedEvent.subjectClass == PatientResponsibleDoctorMessage::class.java) {
            this.runOnUiThread(this, {
                this.updatePatientReponsibleDoctorButton()
            })
        }
        else if (completedEvent.subjectClass == ResearchConsent::class.java) {
            this.runOnUiThread(this, {
                updateResearchConsentBadge()
            })
        }
    }

    /**
     * The row is shown only when at least one doctor is stored. With no doctors it is set to GONE,
     * so it takes no space in the layout.
     */
    private fun updatePatientReponsibleDoctorButton() {

        val doctors = RepositoryFactory.getRepository().find(PatientResponsibleDoctor::class.java, "") as List<PatientResponsibleDoctor>

        if (doctors.isNotEmpty()) {
            requireView().findViewById<CoordinatorLayout>(R.id.account_patient_responsible_doctor).visibility = View.VISIBLE
            this.updatePatientResponsibleDoctorBadge(doctors)
        } else {
            requireView().findViewById<CoordinatorLayout>(R.id.account_patient_responsible_doctor)?.visibility = View.GONE
        }
    }

    /**
     * Sums badgeCount over all doctors. For example, counts of 2, 0 and 1 show 3. At zero the
     * badge is INVISIBLE, which keeps its layout space, unlike the other two badges, which use
     * GONE.
     */
    private fun updatePatientResponsibleDoctorBadge(doctors: List<PatientResponsibleDoctor>) {
        var newMessagesCount = 0

        for (entry in doctors) {
            newMessagesCount += entry.badgeCount()
        }

        var badge = requireView().findViewById<TextView>(R.id.account_patient_responsible_doctor_badge)

        var badgeVisibility = if (newMessagesCount > 0) View.VISIBLE else View.INVISIBLE
        badge.visibility = badgeVisibility
        requireView().findViewById<TextView>(R.id.account_patient_responsible_doctor_badge).text = newMessagesCount.toString()
    }

    /**
     * The count comes from the badgeCount of a new RelativeNotification. The text is set even when
     * the badge is hidden, so a 0 remains behind the GONE view.
     */
    private fun updateRelativesBadge() {
        val newMessagesCount = RelativeNotification().badgeCount()

        var badgeVisibility = if (newMessagesCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<TextView>(R.id.account_relatives_badge).visibility = badgeVisibility
        requireView().findViewById<TextView>(R.id.account_relatives_badge).text = newMessagesCount.toString()
    }

    /**
     * Counts consents with no registered_at value. For example, two such rows show a badge of 2,
     * and none hides the badge.
     */
    private fun updateResearchConsentBadge() {
        val consentsCount = RepositoryFactory.getRepository().find(ResearchConsent::class.java,
                "registered_at IS NULL").size

        val badgeVisibility = if (consentsCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<TextView>(R.id.account_research_consents_badge).visibility = badgeVisibility
        requireView().findViewById<TextView>(R.id.account_research_consents_badge).text = consentsCount.toString()

    }

    /**
     * Asks for confirmation before forgetting the user. On Fortsæt, the done dialog is shown first
     * and then clearUserData runs. Fortryd only dismisses the dialog.
     */
    private fun assertDialog() {

        val builder = AlertDialog.Builder(this.activity)

        builder.setTitle("Glem mig på denne enhed")
        builder.setMessage("Hvis du vælger at fortsætte vil du blive logget ud og skal bruge NemID for at logge på igen. \nDu vil ikke længere modtage push-beskeder med f.eks. påmindelser")

        builder.setPositiveButton("Fortsæt") { dialog, which ->

            val done_builder = AlertDialog.Builder(this.activity)
            done_builder.setTitle("Glemt på enhed")
            done_builder.setMessage("Alle personlige oplysninger og registreringer er fjernet fra denne enhed")

            done_builder.setPositiveButton("OK") { dialog, which ->
            }

            val done_dialog = done_builder.create()
            done_dialog.show()

            presenter.clearUserData(requireActivity())
        }

        builder.setNegativeButton("Fortryd") { dialog, which ->
            dialog.dismiss()
        }

        builder.create()
        builder.show()
    }

    /**
     * Syncs three model classes in turn, and these are exactly the classes onEvent reacts to. A
     * class added here needs a matching branch in onEvent, or its views will not refresh after the
     * sync.
     */
    private fun sync() {
        Synchronizer.getSynchronizer(this.context, PatientResponsibleDoctor::class.java).synchronize()
        Synchronizer.getSynchronizer(this.context, PatientResponsibleDoctorMessage::class.java).synchronize()
        Synchronizer.getSynchronizer(this.context, ResearchConsent::class.java).synchronize()
    }

    private fun openVideoTest() {
        FragmentController.get().transactFragments(activity,
                VideoTestFragment.newInstance(0), "video_test_fragment")
    }
}
