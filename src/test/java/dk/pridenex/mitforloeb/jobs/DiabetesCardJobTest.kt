/*
 * Checks that the Diabetes card menu item hands a PDF to a viewer right away, both while the
 * server answers and after it is stopped.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiabetesCardJobTest {
    @Test
    fun firstTapOpensTheServersCardAsPdf() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Diabeteskort")
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf?.action)
        assertEquals("application/pdf", pdf?.type)

        // Without the server, the card on the phone opens without waiting out the sync.
        AppHost.server.stop()
        // This is wall-clock time, not Robolectric's clock: with the server gone, opening the card
        // must still take under 10000 ms.
        val start = System.currentTimeMillis()
        AppHost.drawer(activity, "Diabeteskort")
        assertEquals("application/pdf", shadowOf(activity).nextStartedActivity?.type)
        assertTrue(System.currentTimeMillis() - start < 10000)
    }
}
