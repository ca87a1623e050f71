/*
 * Shows the severities of one episode in a vertical list and lets the user add new ones or sync
 * them. onViewCreated wires the swipe refresh and new button, builds the adapter, then asks the
 * presenter to load; the presenter answers through showContent. A swipe starts a HaeSeverity sync.
 * While the fragment is resumed it is registered on EventBus, so the matching SyncCompletedEvent
 * stops the spinner and reloads the list. The new button opens HaeModifySeverityDialog for the
 * same episode id.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.hae_episodes.HaeRCVAdapter
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities.modify.HaeModifySeverityDialog
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeSeverity

/**
 * Shows the severities of the episode whose id is in this fragment's arguments, and reloads
 * them after each HaeSeverity sync.
 */
class HaeSeveritiesFragment : AbstractMvpFragment<HaeSeveritiesView, HaeSeveritiesPresenter>(), HaeSeveritiesView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Stays null until initRecyclerView runs, and showContent dereferences it with !!, so content
     * can only be shown after onViewCreated.
     */
    var adapter: HaeRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_fragment_episode_severities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.episodeSeveritiesRefreshLayout).setOnRefreshListener(this)
        view.findViewById<ImageView>(R.id.bNew).setOnClickListener(this)
        // Must come before loadContent, because the presenter calls showContent synchronously and
        // that needs the adapter.
        initRecyclerView()
        presenter.loadContent(episodeId())
    }

    override fun createPresenter(): HaeSeveritiesPresenter {
        return HaeSeveritiesPresenter()
    }

    /**
     * Replaces the whole list and redraws every row; no per-item change is computed.
     */
    override fun showContent(severities: MutableList<HaeSeverity>) {
        adapter!!.items = severities
        adapter!!.notifyDataSetChanged()
    }

    override fun onRefresh() {
        refresh(true)
    }

    /**
     * Only the spinner depends on showRefreshing; the sync always starts, and the spinner is
     * cleared later in finishRefreshing.
     */
    override fun refresh(showRefreshing: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.episodeSeveritiesRefreshLayout).isRefreshing = showRefreshing
        Synchronizer.getSynchronizer(activity, HaeSeverity::class.java).synchronize()
    }

    /**
     * EventBus delivers to this method by its name and parameter type. Events for other synced
     * classes are ignored, so the spinner keeps running until the HaeSeverity sync reports
     * completion.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.getSubjectClass() == HaeSeverity::class.java) {
            finishRefreshing()
        }
    }

    override fun finishRefreshing() {
        // The completion event may arrive off the main thread, so the view change and reload are
        // run on the UI thread.
        runOnUiThread {
            view!!.findViewById<SwipeRefreshLayout>(R.id.episodeSeveritiesRefreshLayout).isRefreshing = false
            presenter.loadContent(episodeId())
        }
    }

    /**
     * Prefers the id in this instance's arguments and falls back to the last id written to shared
     * preferences. For example, after newInstance(42) and then newInstance(7), the first fragment
     * still reads 42.
     */
    private fun episodeId(): Long {
        return arguments?.takeIf { it.containsKey(TAG_EPISODE_ID) }?.getLong(TAG_EPISODE_ID)
                ?: SharedPreferencesManager.get().getLong(TAG_EPISODE_ID)
    }

    private fun initRecyclerView() {
        adapter = HaeRCVAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.severitiesRecyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.severitiesRecyclerView).adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The clicked view's id is compared with bNew's id, looked up on each click; clicks on
            // any other view do nothing.
            view!!.findViewById<ImageView>(R.id.bNew).id -> {
                val ft = activity!!.supportFragmentManager.beginTransaction()
                val dialog = HaeModifySeverityDialog.newInstance(episodeId())
                dialog.show(ft, "dialog")
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so a sync that finishes while the fragment
        // is paused does not reload the list.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The same key is used for the Bundle and for shared preferences.
         */
        private val TAG_EPISODE_ID = "episode_id"
        fun newInstance(episodeId: Long): HaeSeveritiesFragment {
            val fragment = HaeSeveritiesFragment()
            val args: Bundle = Bundle()
            // The id goes to the Bundle, so each instance keeps its own episode. It is also stored
            // in shared preferences.
            args.putLong(TAG_EPISODE_ID, episodeId)
            SharedPreferencesManager.get().putLong(TAG_EPISODE_ID, episodeId)
            fragment.arguments = args
            return fragment
        }
    }
}
