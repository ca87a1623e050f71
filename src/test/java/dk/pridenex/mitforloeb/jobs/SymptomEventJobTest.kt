/*
 * Creates a symptom event from the registrations screen and checks it both in the database, by
 * exact name, and on the screen after saving.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.PatientReportedSymptomEvent
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new event on the selected day shows in that day's events. */
@RunWith(RobolectricTestRunner::class)
class SymptomEventJobTest {
    @Test
    fun newEventIsListedOnTheSelectedDay() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine registreringer")
        AppHost.tap(a, "+ Ny begivenhed")
        AppHost.type(a, "#edt_event_name", "Hovedpine")
        AppHost.menu(a, "save_icon")
        // The count must be exactly one: none means the save failed, and two means the event was
        // stored twice.
        assertEquals(1, SugarRecord.find(PatientReportedSymptomEvent::class.java, "name = ?", "Hovedpine").size)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Hovedpine"))
    }
}
