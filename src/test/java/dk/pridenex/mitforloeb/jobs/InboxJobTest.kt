package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxJobTest {
    @Test
    fun inboxListsThreadsAndShowsTheDisclaimer() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Beskeder")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Din næste tid") && s.contains("Prøvesvar") && s.contains("Læge Hansen"))
        assertTrue(s, AppHost.find(a, "#fabCreateMessage").isShown)
        AppHost.menu(a, "info_icon")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("kontakt afdelingen ved akutte"))
    }
}
