/*
 * Shows one episode as three tabbed pages in a pager with a sliding tab strip. The episode id
 * travels through shared preferences under "id": newInstance writes it, and the view setup and
 * each later rebuild read it. onPause saves the selected tab. On the next onResume a fresh adapter
 * is built, so the pages are made again for the stored id and the saved tab is selected once more.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.nispok.views.SlidingTabLayout
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import java.io.Serializable

class HaeEpisodeFragment : AbstractFragment(), Serializable {

    /**
     * Built in onCreateView, so onViewCreated can dereference it, and replaced in onResume after
     * any pause.
     */
    var pagerAdapter: HaeEpisodePagerAdapter? = null

    /**
     * Tab index saved in onPause and restored in onResume, so a rebuild keeps the user on the same
     * page.
     */
    private var currIndex: Int = 0

    /**
     * Stays false until the first pause, so the first onResume keeps the adapter set up in
     * onViewCreated.
     */
    private var reRender: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        pagerAdapter = HaeEpisodePagerAdapter(childFragmentManager)
        return inflater.inflate(R.layout.hae_fragment_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        pagerAdapter!!.episodeID = SharedPreferencesManager
                .get()
                .getLong("id")
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs)
                .setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onPause() {
        reRender = true
        currIndex = requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (reRender) {
            // A new adapter has no pages of its own, so setting it makes the pager ask getItem
            // again with the id now in preferences.
            pagerAdapter = HaeEpisodePagerAdapter(childFragmentManager)
            pagerAdapter!!.episodeID = SharedPreferencesManager
                    .get()
                    .getLong("id")
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            // Set after the new adapter, since the index only applies to the pages that adapter
            // supplies.
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = currIndex
            // Bound again so the tab strip follows the new adapter rather than the one it was
            // replaced by.
            requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs)
                    .setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        }
    }

    companion object {
        /**
         * @param episodeId the id of the episode
         * @return the fragment
         */
        fun newInstance(episodeId: Long): HaeEpisodeFragment {
            val fragment = HaeEpisodeFragment()
            val args = Bundle()
            // The id is written only to preferences; the args bundle stays empty.
            SharedPreferencesManager
                    .get()
                    .putLong("id", episodeId)

            fragment.arguments = args
            return fragment
        }
    }
}
