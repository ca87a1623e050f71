/*
 * Checks that the My data menu lists the seven measurement names below. Opening blood pressure
 * must show a reading.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyDataMenuJobTest {
    @Test
    fun myDataListsTheGroupsMeasurementsAndOpensOne() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine data")
        val s = AppHost.screen(a)
        listOf("Blodsukker", "Peakflow", "Blodtryk", "Symptomer", "Urinstix", "Dagbog", "Calprotectin")
                .forEach { assertTrue("$it missing:\n$s", s.contains(it)) }
        AppHost.tap(a, "Blodtryk")
        // A reading is shown as 125/80, then two spaces, a heart and the pulse 70.
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("125/80  ♥70"))
    }
}
