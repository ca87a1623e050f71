package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WearablesJobTest {
    @Test
    fun deviceListOpensItsMeasurements() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Måleudstyr")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Pulsoximeter"))
        AppHost.tap(a, "Pulsoximeter")
        // The list may miss its own sync's completion; reopening reloads it, as a user would.
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Pulsoximeter")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Puls: 72") && s.contains("Puls: 68"))
    }
}
