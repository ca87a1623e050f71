/*
 * Shows the current patient's contact requests in a list and lets the user add one or pull to
 * refresh. Pulling starts a synchronization of ContactRequest records; completion arrives as a
 * SyncCompletedEvent on EventBus, which this fragment receives only between onResume and onPause.
 * finishRefreshing then stops the spinner and has the presenter reload the list and the add-button
 * state.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_request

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
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.ContactRequest

class ContactRequestFragment : AbstractMvpFragment<ContactRequestView, ContactRequestPresenter>(),
    ContactRequestView {
    private var contactRequestAdapter: ContactRequestAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.contact_fragment_contact_request, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SwipeRefreshLayout>(R.id.contactRequestSwipeRefreshLayout)
            .setOnRefreshListener {
                refresh()
            }

        view.findViewById<FloatingActionButton>(R.id.btnAddContactRequest).setOnClickListener {
            presenter.showNewRequestDialog(activity!!)
        }

        // The adapter must exist before loadContent, because showContent drops content while
        // contactRequestAdapter is null.
        setUpRecyclerView();
        presenter.updateStateOfAddButton()
        presenter.loadContent()
    }

    override fun createPresenter(): ContactRequestPresenter
    {
        return ContactRequestPresenter()
    }

    private fun setUpRecyclerView() {
        contactRequestAdapter = ContactRequestAdapter(activity)

        // Uses the fragment's view, which is already set when onViewCreated calls this.
        view?.findViewById<RecyclerView>(R.id.contactRequestRCV)?.adapter = contactRequestAdapter
        view?.findViewById<RecyclerView>(R.id.contactRequestRCV)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    override fun showContent(content: List<ContactRequest>) {
        if (contactRequestAdapter != null) {
            contactRequestAdapter!!.setRequestList(content)
        }
    }

    override fun showAddRequestButton(show: Boolean) {
        if (show) {
            view?.findViewById<FloatingActionButton>(R.id.btnAddContactRequest)?.visibility = View.VISIBLE
        } else {
            // GONE also removes the button's space from the layout, unlike INVISIBLE.
            view?.findViewById<FloatingActionButton>(R.id.btnAddContactRequest)?.visibility = View.GONE
        }
    }

    override fun refresh() {
        Synchronizer.getSynchronizer(activity, ContactRequest::class.java).synchronize()
    }

    /**
     * This EventBus version finds subscriber methods by the name onEvent. Syncs of other classes
     * post the same event type, so only ContactRequest completions end the refresh.
     */
    fun onEvent(event: SyncCompletedEvent) {
        if (event.subjectClass == ContactRequest::class.java) {
            finishRefreshing()
        }
    }

    override fun finishRefreshing() {
        // onEvent runs on the thread that posted the event, so the view work is moved to the UI
        // thread.
        runOnUiThread {
            view!!.findViewById<SwipeRefreshLayout>(R.id.contactRequestSwipeRefreshLayout).isRefreshing = false
            presenter.loadContent()
            presenter.updateStateOfAddButton()
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
