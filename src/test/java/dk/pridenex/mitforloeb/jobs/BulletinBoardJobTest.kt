package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BulletinBoardJobTest {
    @Test
    fun pullingTheBoardFetchesItsPostAndAuthor() {
        val a = T3Host.loggedIn()
        T3Host.drawer(a, "Opslagstavle")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#tvChangedBy -"))
        T3Host.pullDown(a, "#swipeRefreshLayout")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Læge Hansen"))
    }
}
