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
        val a = T3Host.loggedIn()
        T3Host.drawer(a, "Måleudstyr")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Pulsoximeter"))
        AppHost.tap(a, "Pulsoximeter")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Puls: 72") && s.contains("Puls: 68"))
    }
}
