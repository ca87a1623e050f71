package dk.pridenex.mitforloeb.jobs

import androidx.viewpager.widget.ViewPager
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 45: the HAE overview lists the last year's episodes and has the preventive treatments tab. */
@RunWith(RobolectricTestRunner::class)
class HaeOverviewJobTest {
    @Test
    fun overviewListsSyncedEpisodeAndSwitchesToTreatmentsTab() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "HAE anfaldskalender")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("#occurredAt 08/12 - 2026") && s.contains("#location Ansigt"))
        AppHost.tap(a, "Forebyggende behandlinger (seneste år)")
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
