/*
 * Shows the current user's treatment list and keeps it in step with server sync. On view creation
 * it wires the swipe-to-refresh layout and the new-treatment button, builds the list adapter, then
 * asks the presenter to query local storage, which comes back through showContent. A swipe starts
 * a sync of HaeTreatment records; when EventBus delivers the matching SyncCompletedEvent,
 * finishRefreshing stops the spinner and queries again. Tapping a row opens that treatment's
 * detail screen by its server ID, and the button opens the modify dialog with no ID. Events arrive
 * only between onResume and onPause, which is when the bus registration is held.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview.treatments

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
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.hae_episodes.HaeRCVAdapter
import dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment.HaePreventiveTreatmentFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment.modify.HaeModifyPreventiveTreatmentDialog
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeTreatment

class HaeLatestTreatmentsFragment :
    AbstractMvpFragment<HaeLatestTreatmentsView, HaeLatestTreatmentsPresenter>(), HaeLatestTreatmentsView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Stays null until initRecyclerView runs, so showContent and the row click handler depend on
     * onViewCreated having built it first.
     */
    var adapter: HaeRCVAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_fragment_latest_treatments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val refreshLayout = requireView()!!.findViewById<SwipeRefreshLayout>(R.id.treatmentsRefreshLayout)
        refreshLayout.setOnRefreshListener(this)
        val bNewTreatment = requireView()!!.findViewById<Button>(R.id.bNewTreatment)
        bNewTreatment.setOnClickListener(this)
        initRecyclerView()
        // Runs after initRecyclerView so that the adapter exists when the presenter calls back
        // into showContent.
        presenter.loadContent()
    }

    override fun createPresenter(): HaeLatestTreatmentsPresenter {
        return HaeLatestTreatmentsPresenter()
    }

    override fun showContent(treatments: List<HaeTreatment>) {
        // Swaps the whole list and redraws every row, so an empty query result shows an empty list
        // rather than keeping the old rows.
        adapter!!.items = treatments
        adapter!!.notifyDataSetChanged()
    }

    override fun onRefresh() {
        refresh(true)
    }

    /**
     * Sets the spinner to the requested state, then starts a sync of the HaeTreatment records for
     * the activity; the spinner stays on until finishRefreshing clears it.
     */
    override fun refresh(showRefreshing: Boolean) {
        val refreshLayout = requireView()!!.findViewById<SwipeRefreshLayout>(R.id.treatmentsRefreshLayout)
        refreshLayout.setRefreshing(showRefreshing)
        Synchronizer.getSynchronizer(getActivity(), HaeTreatment::class.java).synchronize()
    }

    /**
     * EventBus finds this handler by its onEvent name while the fragment is registered. Sync
     * completions for other record types are ignored, so only a finished HaeTreatment sync reloads
     * this list.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == HaeTreatment::class.java) {
            finishRefreshing()
        }
    }

    override fun finishRefreshing() {
        // The hop to the UI thread comes first, so the spinner and the list are only touched from
        // the UI thread whichever thread posted the event.
        runOnUiThread(this) {
            val refreshLayout = requireView()!!.findViewById<SwipeRefreshLayout>(R.id.treatmentsRefreshLayout)
            refreshLayout.setRefreshing(false)
            presenter.loadContent()
        }
    }

    private fun initRecyclerView() {
        adapter = HaeRCVAdapter(requireActivity())
        requireView()!!.findViewById<RecyclerView>(R.id.treatmentsRecyclerView).adapter = adapter
        requireView()!!.findViewById<RecyclerView>(R.id.treatmentsRecyclerView).setLayoutManager(LinearLayoutManager(requireActivity()))
        requireView()!!.findViewById<RecyclerView>(R.id.treatmentsRecyclerView).addOnItemTouchListener(RecyclerTouchListener(requireActivity(), requireView()!!.findViewById<RecyclerView>(R.id.treatmentsRecyclerView), object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View?, position: Int) {
                // The row position indexes straight into the adapter's current items, so a tap on
                // row 2 opens the treatment at items[2] using its serverID.
                FragmentController.get().transactFragments(activity, HaePreventiveTreatmentFragment.Companion.newInstance((adapter!!.items.get(position) as HaeTreatment).serverID), "EpisodeFragment")
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))
    }

    override fun onClick(v: View?) {
        val i = v!!.id
        val bNewTreatment = requireView()!!.findViewById<Button>(R.id.bNewTreatment)
        // Only the new-treatment button registers this listener, so the ID check only ever matches
        // that button.
        if (i == bNewTreatment.id) {
            val fragment = HaeModifyPreventiveTreatmentDialog()
            FragmentController.get().transactFragments(activity, fragment, "modify_treatment")
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means sync events reach the fragment only
        // while it is on screen. Reloading here picks up edits made on screens opened from this
        // one.
        EventBus.getDefault().register(this)
        presenter.loadContent()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
