/*
 * Supplies the three osteoporosis tabs: the scan list first, then the hip chart and the back
 * chart. Each chart is a fresh fragment created per getItem call.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis


import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import dk.pridenex.mitforloeb.modules.osteoporosis.chart.OsteoporosisChartFragment
import dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans.DXAScansFragment

/**
 * The pages belong to the given manager, the pager fragment's child manager; only the visible page
 * is resumed.
 */
class OsteoporosisPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Any position above 1 gives the back chart; with getCount at 3, only 0 to 2 occur.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DXAScansFragment()
            1 -> OsteoporosisChartFragment.newInstance("hip")
            else -> OsteoporosisChartFragment.newInstance("back")
        }
    }

    /**
     * Titles must stay in the same order as the pages in getItem.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Skanninger"
            1 -> "Hofte"
            else -> "Lænd"
        }
    }

    /**
     * Fixed at 3 to match the three branches above.
     */
    override fun getCount(): Int {
        return 3
    }
}
