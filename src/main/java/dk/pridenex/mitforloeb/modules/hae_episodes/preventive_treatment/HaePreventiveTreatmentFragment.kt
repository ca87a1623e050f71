/*
 * Shows one treatment in detail, identified by the server ID stored under TAG_SERVER_ID in the
 * fragment arguments. After the view is created it asks the presenter to load that ID. Each show
 * method fills one TextView, and exitViewWithToast leaves the screen; together they form the view
 * interface the presenter drives. The delete icon hands the ID to the presenter's delete dialog,
 * and the edit icon opens the modify dialog for the same ID. Content reloads when a HaeTreatment
 * sync completes while the fragment is resumed.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import bridavo.SyncCompletedEvent

import androidx.fragment.app.Fragment

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment.modify.HaeModifyPreventiveTreatmentDialog
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeTreatment

class HaePreventiveTreatmentFragment :
    AbstractMvpFragment<HaePreventiveTreatmentView, HaePreventiveTreatmentPresenter>(), HaePreventiveTreatmentView, View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_fragment_preventive_treatment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bDeleted = requireView()!!.findViewById<ImageView>(R.id.bDelete)
        bDeleted.setOnClickListener(this)
        val bEdit = requireView()!!.findViewById<ImageView>(R.id.bEdit)
        bEdit.setOnClickListener(this)
        // Bundle.getLong returns 0 when the key is missing, so a fragment not built through
        // newInstance loads ID 0.
        presenter.loadContent(requireArguments()!!.getLong(TAG_SERVER_ID))
    }

    override fun createPresenter(): HaePreventiveTreatmentPresenter {
        return HaePreventiveTreatmentPresenter()
    }

    override fun showTreatedAt(treatedAt: String) {
        val treatmentTreatedAt = requireView()!!.findViewById<TextView>(R.id.treatmentTreatedAt)
        treatmentTreatedAt.text = treatedAt
    }

    override fun showMedication(medication: String) {
        val treatmentMedication = requireView()!!.findViewById<TextView>(R.id.treatmentMedication)
        treatmentMedication.text = medication
    }

    override fun showDosage(dosage: String) {
        val treatmentDosage = requireView()!!.findViewById<TextView>(R.id.treatmentDosage)
        treatmentDosage.text = dosage
    }

    override fun showTreatmentType(type: String) {
        val treatmentType = requireView()!!.findViewById<TextView>(R.id.treatmentType)
        treatmentType.text = type
    }

    override fun showTreatmentImpact(impact: String) {
        val treatmentImpact = requireView()!!.findViewById<TextView>(R.id.treatmentImpact)
        treatmentImpact.text = impact
    }

    override fun showAdverseEffect(adverseEffect: String) {
        val treatmentAdverseEffect = requireView()!!.findViewById<TextView>(R.id.treatmentAdverseEffect)
        treatmentAdverseEffect.text = adverseEffect
    }

    override fun showBatchId(batchId: String) {
        val treatmentBatchId = requireView()!!.findViewById<TextView>(R.id.treatmentBatchId)
        treatmentBatchId.text = batchId
    }

    /**
     * The toast is shown before the fragment leaves the back stack, and popBackStackImmediate
     * returns to the previous screen at once. The fragment must still be attached for
     * fragmentManager to be non-null.
     */
    override fun exitViewWithToast(toast: String) {
        Toast.makeText(this.activity, toast, Toast.LENGTH_SHORT).show()
        fragmentManager!!.popBackStackImmediate()
    }

    override fun onClick(v: View?) {
        // Each branch returns after handling its icon, so a click reaches at most one action.
        if (v == null) return
        val i = v.id
        val bDeleted = requireView()!!.findViewById<ImageView>(R.id.bDelete)
        if (i == bDeleted.id) {
            // The same argument ID is passed through, so the dialog always acts on the treatment
            // currently shown.
            presenter.showDeleteDialog(requireActivity(), requireArguments()!!.getLong(TAG_SERVER_ID))
            return
        }
        val bEdit = requireView()!!.findViewById<ImageView>(R.id.bEdit)
        if (i == bEdit.id) {
            // The "modify_treatment" tag is the same one the list screen uses when it opens this
            // dialog to create a new treatment.
            val fragment: Fragment = HaeModifyPreventiveTreatmentDialog.Companion.newInstance(requireArguments()!!.getLong(TAG_SERVER_ID))
            FragmentController.get().transactFragments(activity, fragment, "modify_treatment")
            return
        }
    }

    /**
     * A sync of any other record type is ignored. The reload is posted to the UI thread because
     * the TextViews are written from presenter callbacks.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == HaeTreatment::class.java) {
            runOnUiThread(this) { presenter.loadContent(requireArguments()!!.getLong(TAG_SERVER_ID)) }
        }
    }

    /**
     * Content is loaded in onViewCreated and on sync events, not on resume; this registration only
     * controls whether those sync events arrive.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val TAG_SERVER_ID = "server_id"
        /**
         * Storing the ID in the arguments bundle rather than a field lets it survive fragment
         * re-creation and feeds every later getLong(TAG_SERVER_ID) call.
         */
        fun newInstance(serverID: Long): HaePreventiveTreatmentFragment {
            val fragment = HaePreventiveTreatmentFragment()
            val bundle = Bundle()
            bundle.putLong(TAG_SERVER_ID, serverID)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
