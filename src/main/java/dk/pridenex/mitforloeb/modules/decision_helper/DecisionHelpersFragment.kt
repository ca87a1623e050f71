/*
 * Lists decision-helper videos from the global JSON data and the locally stored decision helpers,
 * each as a row, and sets a disclaimer for logged-in users. onViewCreated builds the lists from
 * stored data, then starts a DecisionHelper sync. While the fragment is resumed, a
 * SyncCompletedEvent for DecisionHelper rebuilds both lists on the UI thread. Tapping a video row
 * opens its url in a GenericWebviewFragment.
 */
package dk.pridenex.mitforloeb.modules.decision_helper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.generic_fragments.GenericWebviewFragment
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.DecisionHelper
import dk.pridenex.model.User

import java.util.ArrayList

class DecisionHelpersFragment : AbstractFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.decision_helpers_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().title = "Beslutningshjælper"
        super.onViewCreated(view, savedInstanceState)
        // Building from stored data before the sync starts lets existing helpers appear without
        // waiting for the sync.
        loadData()
        Synchronizer
                .getSynchronizer(activity, DecisionHelper::class.java)
                .synchronize()
    }

    private fun loadData() {
        val inflater = LayoutInflater.from(context)
        val videosContainer = requireView().findViewById<LinearLayout>(R.id.videos_holder)
        val containerView = requireView().findViewById<LinearLayout>(R.id.decision_helper_holder)
        // Both containers are emptied first because loadData runs again after every matching sync
        // and would otherwise append duplicate rows.
        videosContainer.removeAllViews()
        containerView.removeAllViews()

        for (item in getVideoList()) {
            val view = inflater.inflate(R.layout.decision_helper_row, null)
            val nameTV = view.findViewById<TextView>(R.id.decision_helper_name)
            nameTV.text = item.name
            nameTV.setOnClickListener {
                // Each listener captures its own item, so a tap opens that video's name and url,
                // pushed through FragmentController under the tag generic_web_view.
                FragmentController.get()
                        .transactFragments(
                                requireActivity(),
                                GenericWebviewFragment.newInstance(item.name, item.url),
                                "generic_web_view"
                        )
            }
            videosContainer.addView(view)
        }

        val decisionHelpers = DecisionHelper.current()
        for (item in decisionHelpers) {
            val view = inflater.inflate(R.layout.decision_helper_row, null)
            val nameTV = view.findViewById<TextView>(R.id.decision_helper_name)
            nameTV.text = item.name
            nameTV.setOnClickListener {

            }
            containerView.addView(view)
        }

        // The disclaimer changes only for logged-in users. A relative sees the no-access text even
        // when helpers exist; otherwise an empty list shows the empty-list text and a non-empty
        // one hides the disclaimer.
        if (User.Factory.getCurrent().isLoggedIn) {
            val disclaimerTV = requireView().findViewById<TextView>(R.id.decision_helper_disclaimer)
            when {
                User.Factory.isRelative() -> disclaimerTV.setText(R.string.decision_helper_relative_no_access)
                decisionHelpers.isEmpty() -> disclaimerTV.setText(R.string.decision_helper_empty_list)
                else -> disclaimerTV.visibility = View.GONE
            }
        }
    }

    private fun getVideoList(): List<VideoItem> {
        // getJSONArray throws JSONException if decision_helper_videos is missing; an entry without
        // name or url gets an empty string for that field.
        return JSONParser.get().globalDataJSON.getJSONArray("decision_helper_videos").let {
            val list = ArrayList<VideoItem>()

            for (i in 0 until it.length()) {
                val item = it.optJSONObject(i)
                val name = item.optString("name", "")
                val url = item.optString("url", "")
                list.add(VideoItem(name, url))
            }
            return list
        }
    }


    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == DecisionHelper::class.java) {
            // EventBus may deliver on the posting thread, so the rebuild is moved to the UI thread
            // before touching views.
            runOnUiThread(this, { loadData() })
        }
    }

    override fun onPause() {
        // Unregistering before super.onPause stops sync events from rebuilding the lists while the
        // fragment is paused; onResume registers again.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Pairs a video's display name with the url the web view opens.
     */
    inner class VideoItem(val name: String, val url: String)
}
