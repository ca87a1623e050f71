/*
 * Opens the bulletin board after the logged-in sync. It checks that the post shows who changed it
 * and a change time other than a lone dash.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BulletinBoardJobTest {
    @Test
    fun boardShowsItsPostAndAuthorOnceSynced() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Opslagstavle")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("#tvChangedBy Sygeplejerske Jensen") && !s.contains("#tvChangedAt -"))
    }
}
