/*
 * Shows the details of one episode: the presenter loads it by id and calls back the show methods,
 * which fill text views and load a severity graph into a web view. A swipe-to-refresh starts a
 * sync of HaeEpisode data. When the sync completes, an EventBus event stops the spinner and
 * reloads the content. The fragment is registered on the bus only between onResume and onPause, so
 * a sync that ends while paused is not seen here, and onResume loads the content again instead.
 * The delete button goes to the presenter and the edit button opens the modify dialog.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.webkit.WebView
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.greenrobot.event.EventBus
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.modify.HaeModifyEpisodeDialog
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.HaeEpisode
import java.io.Serializable

/**
 * Every instance reads the episode id from its arguments under "episode_id", which newInstance
 * writes. The id is also written to shared preferences, which is read only when the arguments
 * hold no id.
 */
class HaeEpisodeDetailsFragment : AbstractMvpFragment<HaeEpisodeDetailsView, HaeEpisodeDetailsPresenter>(), HaeEpisodeDetailsView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Serializable {


    override fun createPresenter(): HaeEpisodeDetailsPresenter {
        return HaeEpisodeDetailsPresenter()
    }

    override fun showOccurredAt(occurredAt: String) {
        requireView().findViewById<TextView>(R.id.episodeOccurredAt).text = occurredAt
    }

    override fun showTrigger(trigger: String) {
        requireView().findViewById<TextView>(R.id.episodeTrigger).text = trigger
    }

    override fun showWarning(warning: String) {
        requireView().findViewById<TextView>(R.id.episodeWarning).text = warning
    }

    override fun showLocation(location: String) {
        requireView().findViewById<TextView>(R.id.episodeLocation).text = location
    }

    override fun showDoctorInfo(doctorInfo: String) {
        requireView().findViewById<TextView>(R.id.episodeDoctorInfo).text = doctorInfo
    }

    override fun showAbsence(absence: String) {
        requireView().findViewById<TextView>(R.id.episodeAbsence).text = absence
    }

    /**
     * Makes the relative container visible on each call; nothing in this fragment hides it again.
     */
    override fun showRelativeName(text: String) {
        requireView().findViewById<LinearLayout>(R.id.relative_container).visibility = View.VISIBLE
        val relativeNameView = requireView().findViewById<LinearLayout>(R.id.relative_container)
                .findViewById<TextView>(R.id.relative_name)
        relativeNameView.text = text
    }

    /**
     * Relative references in the HTML resolve against baseUrl. Scripts can run because
     * onViewCreated enables JavaScript before the first load.
     */
    override fun showSeveritiesGraph(baseUrl: String, content: String) {
        requireView().findViewById<WebView>(R.id.severitiesGraph).loadDataWithBaseURL(baseUrl,
                content,
                "text/html",
                "UTF-8",
                null)
    }

    /**
     * Pops the back stack immediately, so this screen is gone once the call returns.
     */
    override fun exitViewWithToast(toast: String) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        fragmentManager!!.popBackStackImmediate();
    }

    override fun onRefresh() {
        refresh(true)
    }

    /**
     * Starts a sync whatever the flag is; the spinner is only turned off in finishRefreshing.
     */
    override fun refresh(isRefreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.episodeDetailsRefreshLayout).isRefreshing = isRefreshing

        // Synchronize.
        Synchronizer.getSynchronizer(activity, HaeEpisode::class.java).synchronize()
    }

    /**
     * EventBus calls this by its onEvent name. Completions for other subject classes are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.getSubjectClass() == HaeEpisode::class.java) {
            finishRefreshing()
        }
    }

    /**
     * Wrapped in runOnUiThread because it changes views and reloads through the presenter.
     */
    override fun finishRefreshing() {
        runOnUiThread(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.episodeDetailsRefreshLayout).isRefreshing = false
            presenter.loadContent(episodeId())
        }
    }

    /**
     * Matches the clicked view's id against the two buttons in this layout; a null view or any
     * other id does nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == requireView().findViewById<ImageView>(R.id.bDelete).id) {
            presenter.showDeleteDialog(activity!!,
                    episodeId())
        } else if (v?.id == requireView().findViewById<ImageView>(R.id.bEditEpisode).id) {
            FragmentController.get().transactFragments(activity,
                    HaeModifyEpisodeDialog.newInstance(episodeId()), "edit_episode_fragment")
        }
    }

    /**
     * An id in the arguments wins: if args hold 42 under "episode_id", the result is 42. With no
     * arguments, or no key in them, the value stored in preferences under the same key is used.
     */
    private fun episodeId(): Long {
        val args = arguments
        return if (args != null && args.containsKey(TAG_EPISODE_ID)) args.getLong(TAG_EPISODE_ID)
        else SharedPreferencesManager.get().getLong(TAG_EPISODE_ID)
    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)

        // Runs on every resume, so on first display the content loads twice, here and in
        // onViewCreated.
        presenter.loadContent(episodeId())
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the register in onResume, so events are received only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_fragment_episode_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabled before any load, so the graph HTML can run scripts.
        requireView().findViewById<WebView>(R.id.severitiesGraph).settings.javaScriptEnabled = true
        requireView().findViewById<ImageView>(R.id.bDelete).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.bEditEpisode).setOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.episodeDetailsRefreshLayout).setOnRefreshListener(this)
        presenter.loadContent(episodeId())
    }

    companion object {
        /**
         * One key for both arguments and preferences, unlike the "id" key used by the episode
         * pager fragment.
         */
        private const val TAG_EPISODE_ID = "episode_id"


        fun newInstance(episodeId: Long): HaeEpisodeDetailsFragment {
          val   fragment = HaeEpisodeDetailsFragment()

            val args = Bundle()
            // The id goes to args and to shared preferences; see the class note on the
            // shared key.
            args.putLong(TAG_EPISODE_ID, episodeId)
            SharedPreferencesManager
                    .get()
                    .putLong(TAG_EPISODE_ID, episodeId)

            fragment.arguments = args
            return fragment
        }
    }


}
