/*
 * Shows the patient's message inbox as a list and keeps it in step with the server. onViewCreated
 * wires up the swipe-to-refresh layout, the list and the new-message button, then calls refresh,
 * which starts a Message sync and shows the spinner. The sync result arrives through EventBus at
 * onEvent, which stops the spinner on the UI thread, asks InboxPresenter to reload from the local
 * database and pushes pending video uploads. The presenter answers through showContent or
 * showDisclaimer. EventBus registration and the upload progress receiver both exist only between
 * onResume and onPause.
 */
package dk.pridenex.mitforloeb.modules.messages.inbox

import android.content.IntentFilter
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

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.Message
import dk.pridenex.model.User

import java.io.Serializable

class InboxFragment : AbstractMvpFragment<InboxView, InboxPresenter>(), InboxView, Serializable {
    /**
     * Created from inboxAdapter in registerReceivers and removed in onPause; it stays null until
     * the first resume.
     */
    private var uploadReceiver: InboxAdapter.UploadProgressReceiver? = null
    /**
     * Built in setUpRecyclerView; the presenter's filtered list reaches it through showContent.
     */
    private var inboxAdapter: InboxAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity!!.setTitle(R.string.fragment_messages_title)
        return inflater.inflate(R.layout.messages_fragment_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A pull-down gesture runs the same sync as the first load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.inboxRefreshLayout).setOnRefreshListener {
            refresh()
        }

        setUpRecyclerView()
        setUpFloatingActionButton()
        setHasOptionsMenu(true)
        refresh()
    }

    override fun createPresenter(): InboxPresenter {
        return InboxPresenter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    /**
     * Any menu item opens the disclaimer stored in shared preferences, and the selection is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)

        val dialog = AlertDialog.Builder(activity!!)
        dialog.setMessage(SharedPreferencesManager.get().disclaimer)
        dialog.setNegativeButton("Ok") { di, _ -> di.dismiss() }
        dialog.create()
        dialog.show()

        return true
    }

    override fun showDisclaimer(disclaimer: String) {
        requireView().findViewById<TextView>(R.id.inbox_fragment_disclaimer).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.inbox_fragment_disclaimer).text = disclaimer
    }

    /**
     * Hides both the disclaimer and the empty hint before giving the list to the adapter; the safe
     * call skips the update if setUpRecyclerView has not run.
     */
    override fun showContent(messages: List<Message>) {
        requireView().findViewById<TextView>(R.id.inbox_fragment_disclaimer).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.inbox_empty_hint).visibility = View.GONE

        inboxAdapter?.setMessageList(messages)
    }

    /**
     * Reloads from the local database through the presenter instead of notifying the adapter
     * directly.
     */
    override fun notifyDataSetChanged() {
        presenter.loadContent()
    }

    override fun refresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.inboxRefreshLayout).isRefreshing = true
        // The spinner set above stays on until onEvent receives a SyncCompletedEvent for Message.
        Synchronizer.getSynchronizer(activity, Message::class.java).synchronize()
    }

    /**
     * EventBus calls this only while the fragment is registered. Completion events for other
     * synced classes are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == Message::class.java) {
            finishRefreshing()
            presenter.handleUploads(activity!!)
        }
    }

    override fun finishRefreshing() {
        // EventBus may call onEvent on the thread that posted the event, so view changes go
        // through runOnUiThread.
        runOnUiThread(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.inboxRefreshLayout).isRefreshing = false
            presenter.loadContent()
        }
    }

    private fun setUpRecyclerView() {
        inboxAdapter = InboxAdapter(activity)

        requireView().findViewById<RecyclerView>(R.id.inboxRecyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.inboxRecyclerView).adapter = inboxAdapter
        requireView().findViewById<RecyclerView>(R.id.inboxRecyclerView).addOnItemTouchListener(
                RecyclerTouchListener(activity, requireView().findViewById<RecyclerView>(R.id.inboxRecyclerView), object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // The position indexes the adapter's current messageList, so that list must match
                // what is on screen.
                presenter.onClickThread(activity!!, inboxAdapter?.messageList!![position])
            }

            override fun onLongClick(view: View, position: Int) {
                // The presenter acts on a long press only when the message is a draft.
                presenter.openDeleteDraftDialog(activity!!, inboxAdapter!!.messageList[position])
            }
        }))
    }

    private fun setUpFloatingActionButton() {
        // The create button appears only if the user is active in the current patient group and
        // the preferences allow patient messages.
        if (User.getCurrent().isActiveOnCurrentPatientGroup() && SharedPreferencesManager.get().allowPatientMessage()) {
            requireView().findViewById<FloatingActionButton>(R.id.fabCreateMessage).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.fabCreateMessage).setOnClickListener { presenter.openNewMessageDialog(activity!!) }
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fabCreateMessage).visibility = View.GONE
        }
    }

    private fun registerReceivers() {
        uploadReceiver = inboxAdapter!!.UploadProgressReceiver()
        // Registered on every resume, after setUpRecyclerView has made inboxAdapter. onPause
        // removes it.
        activity!!.registerReceiver(uploadReceiver, IntentFilter(VideoUploadService.TAG))
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so sync events never reach a paused
        // fragment.
        EventBus.getDefault().register(this)
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        try {
            activity!!.unregisterReceiver(uploadReceiver)
        } catch (e: IllegalArgumentException) {
            // if receiver never attached, can ignore
        }
        EventBus.getDefault().unregister(this)
    }

}
