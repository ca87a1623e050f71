/*
 * Saves osteoporosis reminder days for a logged-in relative who has none stored. It checks that
 * the ticks and the days-absent value reload after a sync, and that a second save updates the
 * server record. Both saves are checked through the server record found by its medicine_tuesday
 * flag, so the second lookup finds the same reminder after the update.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.CheckBox
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** With none stored, one save writes one reminder for the patient; its days show again and changes are sent. */
@RunWith(RobolectricTestRunner::class)
class OsteoporosisRemindersJobTest {
    @Test
    fun reminderDaysShowAndChangesReachTheServer() {
        // The relative has no stored reminder in his own course: one save writes one reminder for him.
        val a = AppHost.launch().get()
        AppHost.chooseDemoGroup(a)
        AppHost.logInRelative(a)
        AppHost.drawer(a, "Påmindelser")
        AppHost.tap(a, "#reminder_day_fri_exercise")
        AppHost.tap(a, "#reminder_day_tue_medicine")
        AppHost.type(a, "#reminder_days_absent", "3")
        AppHost.tap(a, "#b_save")
        assertTrue((AppHost.find(a, "#reminder_day_fri_exercise") as CheckBox).isChecked)
        assertTrue((AppHost.find(a, "#reminder_day_tue_medicine") as CheckBox).isChecked)
        val new = AppHost.serverRecord("v10/osteoporosis_reminders", "medicine_tuesday", "true")
        // The record's cpr, Friday exercise flag and days absent are joined with spaces and
        // compared in one assertion.
        assertEquals("0202821234 true 3", listOf("cpr", "exercise_friday", "calcium_days_absent").joinToString(" ") { new.get(it).asString })

        // After a sync, the screen is reopened so it shows what was stored rather than what was
        // typed.
        AppHost.syncAlarm()
        AppHost.drawer(a, "Påmindelser")
        assertTrue((AppHost.find(a, "#reminder_day_fri_exercise") as CheckBox).isChecked)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#reminder_days_absent 3"))

        AppHost.tap(a, "#reminder_day_wed_exercise")
        AppHost.type(a, "#reminder_days_absent", "1")
        AppHost.tap(a, "#b_save")
        // The toast text reports that the existing reminders were updated.
        assertEquals("Dine påmindelser blev opdateret!", ShadowToast.getTextOfLatestToast())
        val sent = AppHost.serverRecord("v10/osteoporosis_reminders", "medicine_tuesday", "true")
        assertEquals("true 1", sent.get("exercise_wednesday").asString + " " + sent.get("calcium_days_absent").asString)
    }
}
