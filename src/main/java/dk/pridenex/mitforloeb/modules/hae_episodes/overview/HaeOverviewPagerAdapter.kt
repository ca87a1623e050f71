package dk.pridenex.mitforloeb.modules.hae_episodes.overview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import dk.pridenex.mitforloeb.modules.hae_episodes.overview.episodes.HaeLatestEpisodesFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.overview.treatments.HaeLatestTreatmentsFragment

/**
 * The pages belong to the given manager, the child manager of the fragment that holds the pager.
 * Only the visible page is resumed, so the hidden page's onResume (and its EventBus registration)
 * runs only when that page is shown.
 */
class HaeOverviewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager,
        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    /** @return the number of pages to display  */
    override fun getCount(): Int {
        // Must match the branches below; every position other than 0 maps to the treatments page.
        return 2
    }

    /** @return the title of the sections
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Anfald (seneste år)"
            else -> "Forebyggende behandlinger (seneste år)"
        }
    }

    /** Return the Fragment associated with a specified position
     *
     * @param position: the current tab position
     * @return one of the predefined Fragments, depending on the position in the tabbed layout
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            // A new fragment is returned on each call; the state adapter caches and restores the
            // page fragments.
            0 -> HaeLatestEpisodesFragment()
            else -> HaeLatestTreatmentsFragment()
        }
    }
}
