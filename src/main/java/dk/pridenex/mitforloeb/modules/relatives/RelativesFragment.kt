/*
 * Displays the relatives list in a swipe-to-refresh RecyclerView and drives it through a
 * RelativesPresenter, which loads content, hands it back through showContent and handles item
 * clicks. A refresh starts synchronization of invitations, relations and notifications. Each
 * matching SyncCompletedEvent from the EventBus stops the refresh spinner and reloads content. The
 * fragment is registered on the bus only between onResume and onPause, so completions that arrive
 * while it is paused are not handled here. The invite button opens RelativeInvitationFragment when
 * the current user qualifies and is hidden otherwise.
 */
package dk.pridenex.mitforloeb.modules.relatives

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.relatives.new_invitation.RelativeInvitationFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.IRelative
import dk.pridenex.model.RelativeInvitation
import dk.pridenex.model.RelativeNotification
import dk.pridenex.model.RelativeRelation
import dk.pridenex.model.User

class RelativesFragment: AbstractMvpFragment<RelativesView, RelativesPresenter>(), RelativesView {
	/**
	 * Created in initRecyclerView, so it stays null until the view is set up, and showContent
	 * changes nothing before then.
	 */
	var adapter: RelativesIndexAdapter? = null

	override fun createPresenter(): RelativesPresenter {
		return RelativesPresenter()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.relatives_index, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		activity?.setTitle("Pårørende")
		refresh()
		val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.relatives_swipe_refresh)
		swipeRefresh.setOnRefreshListener {
			this.refresh()
		}
		initInviteButton()
		initRecyclerView()
		// Runs after initRecyclerView, so the content passed back to showContent finds an adapter
		// to fill.
		presenter.loadContent(activity!!)
	}

	override fun showContent(relativesList: List<IRelative>) {
		adapter?.items = relativesList
		adapter?.notifyDataSetChanged()
	}

	private fun initInviteButton() {
		// Only patients fifteen or older with an active patient relation may invite; for everyone
		// else the button is hidden.
		if (User.current.patient.isFifteenOrOlder && User.current.hasActivePatientRelation() ) {
			val inviteButton = requireView().findViewById<FloatingActionButton>(R.id.fabCreateRelativeInvitation)
			inviteButton?.setOnClickListener {
				FragmentController.get().transactFragments(
						activity, RelativeInvitationFragment(), "relatives_fragment")
			}
		} else {
			val inviteButton = requireView().findViewById<FloatingActionButton>(R.id.fabCreateRelativeInvitation)
			inviteButton?.visibility = View.GONE
		}
	}

	fun initRecyclerView() {
		val activity = this.activity!!
		adapter = RelativesIndexAdapter(activity, presenter)
		requireView().findViewById<RecyclerView>(R.id.relatives_index_rcv).adapter = adapter
		requireView().findViewById<RecyclerView>(R.id.relatives_index_rcv).layoutManager = LinearLayoutManager(activity)
		requireView().findViewById<RecyclerView>(R.id.relatives_index_rcv).addOnItemTouchListener(RecyclerTouchListener(activity, requireView().findViewById(R.id.relatives_index_rcv), object : RecyclerTouchListener.ClickListener {
			override fun onClick(view: View, position: Int) {
				// The position indexes into the adapter's current items, which are the list last
				// passed to showContent.
				presenter.onClick(adapter!!.items[position], position)
			}

			override fun onLongClick(view: View, position: Int) {}
		}))
	}

	override fun showDialog(dialog: AlertDialog) {
		dialog.show()
	}

	fun refresh() {
		Synchronizer.getSynchronizer(
				activity,
				RelativeInvitation::class.java
		).synchronize()
		Synchronizer.getSynchronizer(
				activity,
				RelativeRelation::class.java
		).synchronize()
		Synchronizer.getSynchronizer(
				activity,
				RelativeNotification::class.java
		).synchronize()
	}

	/**
	 * EventBus calls this for each posted SyncCompletedEvent while the fragment is registered, and
	 * events for other synced classes are ignored. Completions for the three syncs started by
	 * refresh each trigger it, so content can reload up to three times per refresh.
	 */
	fun onEvent(completedEvent: SyncCompletedEvent) {
		if (completedEvent.subjectClass == RelativeInvitation::class.java ||
				completedEvent.subjectClass == RelativeRelation::class.java ||
				completedEvent.subjectClass == RelativeNotification::class.java
		) {
			finishRefreshing()
		}
	}

	fun finishRefreshing() {
		// The spinner is turned off and content reloaded inside runOnUiThread, because both steps
		// update views.
		runOnUiThread {
			val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.relatives_swipe_refresh)
			swipeRefresh.isRefreshing = false
			runOnUiThread { presenter.loadContent(activity!!) }
		}
	}

	override fun onPause() {
		// Unregistering here pairs with the register call in onResume, so the bus stops delivering
		// events to the fragment while it is paused.
		EventBus.getDefault().unregister(this)
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		EventBus.getDefault().register(this)
		// Reloads on every resume, so the list reflects changes made while the fragment was
		// paused.
		presenter.loadContent(context!!)
	}


}
