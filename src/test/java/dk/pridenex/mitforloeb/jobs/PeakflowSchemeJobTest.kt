package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeakflowSchemeJobTest {
    @Test
    fun actionPlanShowsZonesAndLatestMeasurement() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Peakflow handleplan")
        AppHost.idle()
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Fortsæt som normalt.") && s.contains("Tag ekstra anfaldsmedicin."))
        assertTrue(s, s.contains("L/min"))
        AppHost.tap(a, "#fab_create_peakflow")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Peakflow"))
    }
}
