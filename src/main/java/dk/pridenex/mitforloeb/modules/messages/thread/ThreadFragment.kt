/*
 * Shows the messages of one thread in a RecyclerView and passes loading, opening and draft
 * deletion to ThreadPresenter. The thread UUID and the embedded flag travel in the arguments
 * bundle built by newInstance, and every reload reads them again from there. Swipe-to-refresh
 * starts a Message sync. When the EventBus delivers the matching SyncCompletedEvent, the fragment
 * stops the spinner, reloads the list and asks the presenter to push pending video uploads.
 * EventBus registration and the upload broadcast receiver are paired across onResume and onPause,
 * so sync events only arrive while the fragment is resumed.
 */
package dk.pridenex.mitforloeb.modules.messages.thread

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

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

class ThreadFragment : AbstractMvpFragment<ThreadView, ThreadPresenter>(), ThreadView {
    companion object {
        private val THREAD_UUID = "thread_uuid"
        private val EMBEDDED = "embedded"
        /**
         * The UUID may be null here, but onViewCreated and every reload apply !! to it, so a null
         * UUID throws once the view is created.
         */
        fun newInstance(threadUUID: String?, embedded: Boolean = false): ThreadFragment {
            val fragment = ThreadFragment()
            val bundle = Bundle()
            bundle.putString(THREAD_UUID, threadUUID)
            bundle.putBoolean(EMBEDDED, embedded)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private var threadAdapter: ThreadAdapter? = null
    /**
     * This is an inner class of the adapter, so it can only be built after threadAdapter exists.
     * onViewCreated builds it before onResume registers it.
     */
    private var uploadReceiver: ThreadAdapter.UploadProgressReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.messages_fragment_thread, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replying is only offered outside embedded mode, when allowed and the user is active in the group
        if (arguments!!.getBoolean(EMBEDDED) || !SharedPreferencesManager.get().allowPatientMessage() || !User.getCurrent().isActiveOnCurrentPatientGroup()) {
            val fabNewMessage = view.findViewById<FloatingActionButton>(R.id.fabRespondToThread)
            fabNewMessage.visibility = View.GONE
        } else {
            view.findViewById<FloatingActionButton>(R.id.fabRespondToThread).setOnClickListener {
                // The UUID is read from the arguments at click time and passed on even if it is
                // null.
                presenter.openNewMessageDialog(activity!!, arguments!!.getString(THREAD_UUID))
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.threadRefreshLayout).setOnRefreshListener { this.refresh() }
        // The adapter must exist before loadContent. showContent uses a safe call on
        // threadAdapter, so messages loaded earlier would be dropped silently.
        setUpRecyclerView()
        presenter.loadContent(arguments!!
                .getString(THREAD_UUID)!!, arguments!!.getBoolean(EMBEDDED))
    }

    override fun createPresenter(): ThreadPresenter {
        return ThreadPresenter()
    }

    private fun setUpRecyclerView() {

        threadAdapter = ThreadAdapter(activity)
        uploadReceiver = threadAdapter!!.UploadProgressReceiver()
        view!!.findViewById<RecyclerView>(R.id.rcvMessages).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rcvMessages).adapter = threadAdapter
        // Touch positions are mapped straight into the adapter's messageList. A tap opens the
        // message or draft. A long press goes to the presenter, which ignores it for anything but
        // drafts.
        view!!.findViewById<RecyclerView>(R.id.rcvMessages).addOnItemTouchListener(RecyclerTouchListener(activity, view!!
                .findViewById<RecyclerView>(R.id.rcvMessages), object :RecyclerTouchListener.ClickListener {

            override fun onClick(view: View, position: Int) {
                presenter.onClickMessage(activity!!,threadAdapter!!.messageList[position])
            }
            override fun onLongClick(view: View?, position: Int) {
                presenter.openDeleteDraftDialog(activity!!,threadAdapter!!.messageList[position])
            }
        }))
    }

    override fun showContent(messages: List<Message>) {
        threadAdapter?.setMessageList(messages)
    }

    /**
     * The adapter is not notified directly. The list is queried again from the database, and
     * showContent replaces the adapter's data.
     */
    override fun notifyDataSetChanged() {
        presenter.loadContent(arguments!!
                .getString(THREAD_UUID)!!, arguments!!.getBoolean(EMBEDDED))
    }

    /**
     * The spinner is turned on here and only cleared by finishRefreshing, once the Message sync
     * reports completion.
     */
    override fun refresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.threadRefreshLayout).isRefreshing = true
        Synchronizer.getSynchronizer(activity, Message::class.java).synchronize()
    }

    /**
     * EventBus calls this by its onEvent name while the fragment is registered. Completion events
     * for other subject classes are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == Message::class.java) {
            this.finishRefreshing()
            presenter.handleUploads(activity!!)
        }
    }

    override fun finishRefreshing() {
        // Both the spinner reset and the reload run inside the runOnUiThread block, because they
        // touch the view.
        runOnUiThread(this) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.threadRefreshLayout).isRefreshing = false
            presenter.loadContent(arguments!!
                    .getString(THREAD_UUID)!!, arguments!!.getBoolean(EMBEDDED))
        }
    }

    public override fun onPause() {
        EventBus.getDefault().unregister(this)
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is swallowed so onPause always reaches super.onPause.
        try {
            activity!!.unregisterReceiver(uploadReceiver)
        } catch (e: IllegalArgumentException) {
        }
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // This mirrors onPause: each resume registers both the event subscription and the upload
        // receiver again.
        EventBus.getDefault().register(this)
        activity!!.registerReceiver(uploadReceiver, IntentFilter(VideoUploadService.TAG))
    }
}
