package dk.pridenex.mitforloeb.modules.osteoporosis

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter

import dk.pridenex.mitforloeb.modules.osteoporosis.chart.OsteoporosisChartFragment
import dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans.DXAScansFragment

/**
 * The context must be a FragmentActivity or the cast throws; only the visible page is resumed.
 */
class OsteoporosisPagerAdapter(context: Context) : FragmentStatePagerAdapter((context as FragmentActivity).supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Positions must match getPageTitle; with a count of 3, else covers only position 2.
        return when (position) {
            0 -> DXAScansFragment()
            1 -> OsteoporosisChartFragment.newInstance("hip")
            else -> OsteoporosisChartFragment.newInstance("back")
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Skanninger"
            1 -> "Hofte"
            else -> "Lænd"
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
