/*
 * Lists the current user's HAE episodes, newest first, with pull-to-refresh and a button that
 * opens a new-episode dialog. onViewCreated wires the listeners, builds the list adapter and asks
 * the presenter to load; the presenter reads the local store and calls showContent. A swipe calls
 * refresh, which shows the spinner and starts a HaeEpisode sync. When the matching
 * SyncCompletedEvent arrives on the EventBus, finishRefreshing hides the spinner and reloads the
 * list. Tapping a row opens that episode's detail fragment.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview.episodes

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
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.HaeEpisodeFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.modify.HaeModifyEpisodeDialog
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeEpisode
import java.io.Serializable

class HaeLatestEpisodesFragment :
	AbstractMvpFragment<HaeLatestEpisodesView, HaeLatestEpisodesPresenter>(),
	HaeLatestEpisodesView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Serializable {

	var adapter: HaeRCVAdapter? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.hae_fragment_latest_episodes, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<SwipeRefreshLayout>(R.id.episodesRefreshLayout).setOnRefreshListener(this)
		requireView().findViewById<Button>(R.id.bNewEpisode).setOnClickListener(this)

		// This must come before loadContent, because the presenter calls showContent synchronously
		// and showContent dereferences adapter with !!.
		initRecyclerView()
		presenter.loadContent()
	}

	override fun createPresenter(): HaeLatestEpisodesPresenter {
		return HaeLatestEpisodesPresenter()
	}

	override fun showContent(episodes: List<HaeEpisode>) {
		// The whole list is replaced and fully redrawn; no per-item change notifications are sent.
		adapter!!.items = episodes
		adapter!!.notifyDataSetChanged()
	}

	override fun onRefresh() {
		refresh(true)
	}

	override fun refresh(showRefreshing: Boolean) {
		requireView().findViewById<SwipeRefreshLayout>(R.id.episodesRefreshLayout).isRefreshing = showRefreshing
		// The sync is only started here. The spinner stays on until finishRefreshing runs after
		// the matching completion event.
		Synchronizer.getSynchronizer(activity, HaeEpisode::class.java).synchronize()
	}

	//Called when a SyncCompletedEvent is posted on the EventBus.
	fun onEvent(completedEvent: SyncCompletedEvent) {
		// Completion events for other synced model classes are ignored.
		if (completedEvent.subjectClass == HaeEpisode::class.java) {
			finishRefreshing()
		}
	}

	override fun finishRefreshing() {
		// The event may be delivered off the main thread, so the view changes and the reload are
		// posted to the UI thread.
		runOnUiThread {
			requireView().findViewById<SwipeRefreshLayout>(R.id.episodesRefreshLayout).isRefreshing = false
			presenter.loadContent()
		}
	}

	private fun initRecyclerView() {
		adapter = HaeRCVAdapter(activity!!)

		requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView).adapter = adapter
		requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView).layoutManager =
			LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView).addOnItemTouchListener(
			RecyclerTouchListener(
				activity, requireView().findViewById<RecyclerView>(R.id.episodesRecyclerView),
				object : RecyclerTouchListener.ClickListener {
					override fun onClick(view: View, position: Int) {
						// position indexes the list last given to showContent. The episode's
						// serverID is passed to the detail fragment, which is shown under the tag
						// "EpisodeFragment".
						FragmentController.get().transactFragments(
							activity,
							HaeEpisodeFragment.newInstance((adapter!!.items[position] as HaeEpisode).serverID),
							"EpisodeFragment"
						)
					}

					override fun onLongClick(view: View, position: Int) {

					}
				}
			)
		)
	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			// The clicked view's id is compared with the new-episode button's id. Clicks from any
			// other view fall through and do nothing.
			requireView().findViewById<Button>(R.id.bNewEpisode).id -> {
				val dialog = HaeModifyEpisodeDialog()
				FragmentController.get().transactFragments(activity, dialog, "new_episode")
			}
		}

	}

	override fun onResume() {
		super.onResume()
		// The fragment receives sync events only between onResume and onPause. Because the pager
		// resumes only the visible page, a hidden page does not receive them.
		EventBus.getDefault().register(this)
	}

	override fun onPause() {
		super.onPause()
		EventBus.getDefault().unregister(this)
	}
}
