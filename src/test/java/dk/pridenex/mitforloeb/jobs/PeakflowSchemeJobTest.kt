/*
 * Drives the logged-in app to the peakflow action plan and checks that both zone instructions and
 * the seeded latest measurement appear. It then saves a new measurement with the editor's default
 * value and checks that the new one becomes the latest shown and is on the server.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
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
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Fortsæt som normalt.") && s.contains("Tag ekstra anfaldsmedicin."))
        assertTrue(s, s.contains("#txt_peakflow_measurement_entry 425.0 L/min"))

        // A new measurement with the editor's default value (400) becomes the latest.
        AppHost.tap(a, "#fab_create_peakflow")
        AppHost.tap(a, "#myDataSave")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#txt_peakflow_measurement_entry 400.0 L/min"))
        // The expected count of 3 covers the measurements already on the server plus the one just
        // saved.
        assertEquals(3, AppHost.serverRecords("v19/single_values", "measure", "PeakFlow").size)
    }
}
