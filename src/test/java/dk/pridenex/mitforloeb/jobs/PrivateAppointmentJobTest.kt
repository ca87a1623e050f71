/*
 * Takes a private appointment through creation, editing and deletion on the appointments screen,
 * checking the server's records after each step. Each later step picks its row by the place text
 * shown, so the order matters. The edit renames a seeded appointment, and the delete then finds
 * that appointment under its new name.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class PrivateAppointmentJobTest {
    @Test
    fun privateAppointmentIsCreatedEditedAndDeleted() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Aftaler")
        // Dismisses the dialog shown on entering the screen, so the following tap reaches the add
        // button.
        AppHost.tap(activity, "OK")

        AppHost.tap(activity, "#btnAddAppointment")
        // A new appointment has nothing to delete, so its editor shows no delete button.
        assertFalse(AppHost.screen(activity).contains("#appointmentDelete"))
        AppHost.type(activity, "#appointmentPlace", "Fysioterapeut")
        AppHost.type(activity, "#appointmentActivity", "Genoptræning")
        AppHost.tap(activity, "#appointmentSave")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Fysioterapeut"))
        assertEquals("Genoptræning", AppHost.serverRecord("v15/private_appointments", "meetingplace", "Fysioterapeut").get("activity").asString)

        AppHost.tap(activity, "Tandklinikken")
        AppHost.type(activity, "#appointmentPlace", "Tandklinikken Nord")
        AppHost.tap(activity, "#appointmentSave")
        // Only the place was typed, yet the record found under the new place keeps the seeded
        // title, so the edit updated the existing appointment rather than creating a new one.
        assertEquals("Tandlæge", AppHost.serverRecord("v15/private_appointments", "meetingplace", "Tandklinikken Nord").get("title").asString)

        AppHost.tap(activity, "Tandklinikken Nord")
        AppHost.tap(activity, "#appointmentDelete")
        // Deletion is soft: the records stay on the server, and every one found under that place
        // must have a non-null deleted_at.
        assertTrue(AppHost.serverRecords("v15/private_appointments", "meetingplace", "Tandklinikken Nord").all { it.has("deleted_at") && !it.get("deleted_at").isJsonNull })
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("Tandklinikken Nord"))
    }
}
