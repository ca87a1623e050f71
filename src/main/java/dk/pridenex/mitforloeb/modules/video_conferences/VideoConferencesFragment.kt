/*
 * Shows the current user's video conferences in a pull-to-refresh list and passes row taps to the
 * presenter, which offers to open the conference link. A refresh starts a sync through
 * Synchronizer. The list is only reloaded when EventBus delivers a SyncCompletedEvent for
 * VideoConference, and finishRefreshing then stops the spinner and asks the presenter to reload.
 * Events reach the fragment only between onResume and onPause, and each resume starts a new sync.
 */
package dk.pridenex.mitforloeb.modules.video_conferences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.VideoConference

class VideoConferencesFragment : AbstractMvpFragment<VideoConferencesView, VideoConferencesPresenter>(), VideoConferencesView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until initRecyclerView runs, so showContent's safe calls leave the list unchanged if
     * content arrives before then.
     */
    var adapter: VideoConferencesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = "Video Konferencer"

        return inflater.inflate(R.layout.video_conferences_fragment_video_conference, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The SwipeRefreshLayout with id contentView is both the pull target and the spinner that
        // refresh and finishRefreshing turn on and off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.contentView).setOnRefreshListener(this)
        initRecyclerView()
        setHasOptionsMenu(true)
}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.info_icon) {
            val builder = AlertDialog.Builder(activity!!)

            builder.setTitle("")
            builder.setMessage(SharedPreferencesManager.get().disclaimer
            )
            builder.setNeutralButton("Ok") { dialog, id -> dialog.dismiss() }
            builder.create()
            builder.show()

        }
        return true
    }

    override fun createPresenter(): VideoConferencesPresenter {
        return VideoConferencesPresenter()
    }

    override fun showContent(conferences: List<VideoConference>) {
        adapter?.items = conferences
        // The whole list is replaced, so every row is rebound.
        adapter?.notifyDataSetChanged()
        val view = requireView().findViewById<TextView>(R.id.vcNoContent)
        // Hides the empty-state text whenever content arrives, which undoes showNoContent.
        view.visibility = View.GONE
    }

    override fun showNoContent() {
        val view = requireView().findViewById<TextView>(R.id.vcNoContent)
        view.visibility = View.VISIBLE
    }

    override fun showCallDialog(dialog: AlertDialog.Builder) {
        dialog.show()
    }

    override fun onRefresh() {
        refresh(true)
    }

    /**
     * Only the spinner depends on showRefreshing, because the sync starts either way. Its result
     * comes later as a SyncCompletedEvent, not as a return value.
     */
    override fun refresh(showRefreshing: Boolean) {
        val refLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.contentView)
        refLayout.setRefreshing(showRefreshing)
        Synchronizer.getSynchronizer(activity, VideoConference::class.java).synchronize()
    }

    /**
     * EventBus calls this for each SyncCompletedEvent posted while the fragment is registered.
     * Completions for other model classes are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == VideoConference::class.java) {
            finishRefreshing()
        }
    }

    override fun finishRefreshing() {
        // Runs on the UI thread because the event may arrive on another thread. The presenter
        // reads the synced data after the spinner is stopped.
        runOnUiThread {
            val refLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.contentView)
            refLayout.setRefreshing(false)
            presenter.loadVideoConferences()
        }
    }

    private fun initRecyclerView() {
        adapter = VideoConferencesAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //Set Listener for itemClick
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(RecyclerTouchListener(activity, requireView().findViewById<RecyclerView>(R.id.recyclerView), object : RecyclerTouchListener.ClickListener {

            // The presenter uses this position as an index into its own new query. The query must
            // therefore return rows in the same order as the list the adapter shows.
            override fun onClick(view: View, position: Int) {
                presenter.buildDialog(activity!!, position)
            }

            // Long presses do nothing.
            override fun onLongClick(view: View, position: Int) {
            }
        }))
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregister in onPause, so sync events only reach the fragment while it is
        // resumed. Each load shows the spinner and starts a sync once registered; the list is
        // only filled once the sync reports completion.
        EventBus.getDefault().register(this)
        refresh(true)
    }

    override fun onPause() {
        super.onPause()
        // After this, sync completions are not delivered here, and the next onResume registers
        // again and starts a new sync.
        EventBus.getDefault().unregister(this)
    }
}
