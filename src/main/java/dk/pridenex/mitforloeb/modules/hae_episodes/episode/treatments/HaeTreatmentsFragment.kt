/*
 * Shows the treatments of one episode as a list, with pull-to-refresh and a button that opens a
 * dialog for adding a treatment. When the view is created it wires the listeners, builds the
 * adapter and asks the presenter to load, and the presenter answers through showContent. A swipe
 * starts a sync of HaeTreatment records. When a SyncCompletedEvent for that class arrives, the
 * spinner stops and the list is loaded again. Events reach the fragment only between onResume and
 * onPause.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.hae_episodes.HaeRCVAdapter
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments.modify.HaeModifyTreatmentDialog
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeTreatment

class HaeTreatmentsFragment : AbstractMvpFragment<HaeTreatmentsView, HaeTreatmentsPresenter>(), HaeTreatmentsView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in initRecyclerView. Until then it is null, so the safe calls in showContent skip the
     * update.
     */
    var adapter: HaeRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_fragment_episode_treatments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.episodeTreatmentsRefreshLayout)!!.setOnRefreshListener(this)

        view.findViewById<Button>(R.id.bNewTreatment)!!.setOnClickListener(this)
        initRecyclerView()
        // The episode id is read from the arguments newInstance wrote, or else from the stored value.
        presenter.loadContent(episodeId())
    }

    private fun episodeId(): Long {
        // The containsKey check matters because getLong returns 0 for a missing key. takeIf turns
        // that case into null, so the elvis falls back to shared preferences.
        return arguments?.takeIf { it.containsKey(TAG_EPISODE_ID) }?.getLong(TAG_EPISODE_ID)
                ?: SharedPreferencesManager.get().getLong(TAG_EPISODE_ID)
    }

    private fun initRecyclerView() {
        // Must run after the view exists, because requireView throws before onCreateView has
        // returned a view.
        adapter = HaeRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.treatmentsRecyclerView)!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.treatmentsRecyclerView)!!.adapter = adapter
    }

    override fun createPresenter(): HaeTreatmentsPresenter {
        return HaeTreatmentsPresenter()
    }

    override fun showContent(treatments: List<HaeTreatment>) {
        // The whole list is replaced, and notifyDataSetChanged redraws every row.
        adapter?.items = treatments
        adapter?.notifyDataSetChanged()
    }

    override fun onRefresh() {
        refresh(true)
    }

    /**
     * The spinner set here stays on until finishRefreshing clears it when the matching sync event
     * comes in.
     */
    override fun refresh(showRefreshing: Boolean) {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.episodeTreatmentsRefreshLayout)!!
        refreshLayout.isRefreshing = showRefreshing

        Synchronizer.getSynchronizer(activity, HaeTreatment::class.java).synchronize()
    }

    override fun onClick(view: View?) {
        if (view == null) return

        when (view.id) {
            // Compares the clicked id with the button's id, so only the new-treatment button opens
            // the dialog.
            requireView().findViewById<Button>(R.id.bNewTreatment)!!.id -> {
                val modifyTreatmentDialog = HaeModifyTreatmentDialog.newInstance(episodeId())
                FragmentController.get().transactFragments(activity, modifyTreatmentDialog, "modify_treatment")
            }
        }
    }

    /**
     * EventBus calls this by its onEvent name. The class check keeps syncs of other record types
     * from reloading this list.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == HaeTreatment::class.java) {
            finishRefreshing()
        }
    }

    override fun finishRefreshing() {
        // The view changes go through runOnUiThread, since the sync event may be posted from a
        // thread other than the main one.
        runOnUiThread(this) {
            val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.episodeTreatmentsRefreshLayout)!!
            refreshLayout.isRefreshing = false

            presenter.loadContent(episodeId())
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps each register paired with one
        // unregister.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
    
    companion object {
        private const val TAG_EPISODE_ID = "episode_id"

        // The episode id is kept in the arguments bundle, so each instance keeps its own episode.
        // It is also stored in shared preferences.
        fun newInstance(episodeId: Long): HaeTreatmentsFragment {
            val haeTreatmentsFragment = HaeTreatmentsFragment()
            val bundle = Bundle()
            bundle.putLong(TAG_EPISODE_ID, episodeId)
            SharedPreferencesManager.get().putLong(TAG_EPISODE_ID, episodeId)
            haeTreatmentsFragment.setArguments(bundle)
            return haeTreatmentsFragment
        }
    }

}
