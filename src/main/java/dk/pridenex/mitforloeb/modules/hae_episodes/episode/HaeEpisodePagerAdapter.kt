/*
 * Supplies the three pages of an episode, the details page, the treatments page and the severities
 * page, each made for episodeID. Titles use the same position order, so the tab labels match the
 * pages.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.details.HaeEpisodeDetailsFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities.HaeSeveritiesFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments.HaeTreatmentsFragment

/**
 * The pages belong to the given manager, the child manager of the fragment that holds the pager.
 * Only the visible page is moved to resumed.
 */
class HaeEpisodePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Must be set before the pager first asks for pages; otherwise each page is made for id 0.
     */
    var episodeID: Long = 0

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> HaeEpisodeDetailsFragment.newInstance(episodeID)
            1 -> HaeTreatmentsFragment.newInstance(episodeID)
            else -> HaeSeveritiesFragment.newInstance(episodeID)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Anfald"
            1 -> "Behandlinger"
            else -> "Sværhedsgrader"
        }
    }

    override fun getCount(): Int {
        return 3
    }


}
