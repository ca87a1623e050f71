/*
 * Shows two overview pages in a swipeable pager with a sliding tab strip, and sets the activity
 * title. The pages come from HaeOverviewPagerAdapter, built on the child fragment manager so they
 * are nested in this fragment. On pause the selected page index is saved; on resume a fresh
 * adapter is installed and that index is restored.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.nispok.views.SlidingTabLayout
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment

class HaeOverviewFragment : AbstractFragment() {
    private lateinit var pagerAdapter: HaeOverviewPagerAdapter
    private var currentVPIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        activity!!.title = "HAE Anfaldskalender"
        pagerAdapter = HaeOverviewPagerAdapter(childFragmentManager)
        return inflater.inflate(R.layout.hae_fragment_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must be on the pager before the tab strip is linked on the next line,
        // because the strip takes its tabs and titles from it.
        view.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        view.findViewById<SlidingTabLayout>(R.id.slidingTabs).setViewPager(view.findViewById(R.id.viewPager))
    }

    override fun onPause() {
        super.onPause()
        // Saved here because onResume installs a new adapter, which would otherwise return the
        // pager to page 0.
        currentVPIndex = view!!.findViewById<ViewPager>(R.id.viewPager).currentItem
    }

    override fun onResume() {
        super.onResume()
        // Each resume replaces the adapter, so the pages are requested again through getItem. An
        // IllegalStateException raised here is only printed, and the saved page is then not
        // restored.
        try {
            pagerAdapter = HaeOverviewPagerAdapter(childFragmentManager)
            view!!.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = currentVPIndex
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
