/*
 * Lists stored audio sessions and keeps them current. The presenter reads every session from the
 * local database and hands them to showContent, which swaps the adapter's items. Pulling to
 * refresh starts a sync of AudioSession records; the fragment listens on the default EventBus only
 * while resumed, and the matching SyncCompletedEvent stops the spinner and reloads from the
 * database on the UI thread. Tapping a row opens that session by its server id, and the menu shows
 * an info dialog.
 */
package dk.pridenex.mitforloeb.modules.audio_sessions.index

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.audio_sessions.show.AudioSessionFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.AudioSession

class AudioSessionsFragment : AbstractMvpFragment<AudioSessionsView, AudioSessionsPresenter>(), AudioSessionsView {

    /**
     * Null until initRecyclerView runs; showContent uses safe calls, so a load before then changes
     * nothing.
     */
    var adapter: AudioSessionsRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.audio_sessions_fragment_audio_sessions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity!!.title = "Konsultationer"

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refresh()
        }

        setHasOptionsMenu(true)

        initRecyclerView()

        // Must follow initRecyclerView, or showContent would find no adapter and the first load
        // would be lost.
        presenter.loadContent()
    }

    override fun createPresenter(): AudioSessionsPresenter {
        return AudioSessionsPresenter()
    }

    override fun showContent(items: List<AudioSession>) {
        adapter?.items = items
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    /**
     * The item id is not checked, so any selected menu item opens the info dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)

        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setMessage(
            "Her kan du aflytte de af dine konsultationer/samtaler " +
            "der er blevet optaget. Optagelsen er et tilbud, som " +
            "du vil blive orienteret om, på de forløb der understøtter det."
        )
        alertDialogBuilder.setNegativeButton("Ok") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }

        alertDialogBuilder.create()
        alertDialogBuilder.show()

        return true
    }

    fun refresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // The spinner stays on until onEvent receives the completion event for this class.
        Synchronizer.getSynchronizer(activity, AudioSession::class.java).synchronize()
    }

    /**
     * EventBus calls this by its onEvent name; events for other subject classes are ignored, so
     * only an AudioSession sync ends the refresh.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == AudioSession::class.java) {
            finishRefreshing()
        }
    }

    fun finishRefreshing() {
        // The event is not assumed to arrive on the main thread, so the view update and reload are
        // posted to it.
        runOnUiThread(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            presenter.loadContent()
        }
    }

    private fun initRecyclerView() {
        adapter = AudioSessionsRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.audio_sessions_rcv).run {
            adapter = this@AudioSessionsFragment.adapter
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

            addOnItemTouchListener(
                    RecyclerTouchListener(
                            activity,
                            this,
                            object : RecyclerTouchListener.ClickListener {
                                override fun onClick(view: View, position: Int) {
                                    // The position indexes the adapter's current items, which is
                                    // the list last passed to showContent.
                                    FragmentController.get().transactFragments(
                                            activity,
                                            AudioSessionFragment.newInstance(
                                                    (this@AudioSessionsFragment.adapter!!.items[position] as AudioSession).serverID),
                                            "audio_session")
                                }

                                override fun onLongClick(view: View, position: Int) {}
                            }))
        }
    }

    override fun onPause() {
        // Paired with the register call in onResume, so the bus holds no reference to the fragment
        // while it is paused.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
