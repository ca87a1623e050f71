/*
 * Opens a seeded goal, follows it to its task and from the task to its note. It then creates a new
 * goal from the menu and, after a sync, checks the goal both in the list and on the server.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PsychGoalsJobTest {
    @Test
    fun goalShowsItsTasksAndTheTaskItsNotes() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Målsætninger")
        AppHost.tap(activity, "Gå en tur hver dag")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Gå 10 minutter"))
        AppHost.tap(activity, "Gå 10 minutter")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Første tur"))

        AppHost.drawer(activity, "Målsætninger")
        AppHost.menu(activity, "add_icon")
        AppHost.type(activity, "#goal_title", "Læse en bog")
        AppHost.tap(activity, "#goal_save")
        // The sync runs before the list is reopened, so the list check and the server check both
        // see the uploaded goal.
        AppHost.syncAlarm()
        AppHost.drawer(activity, "Målsætninger")
        // Only the text after the saved-goals header is searched, so the new goal must appear in
        // that section and not just anywhere on screen.
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).substringAfter("Gemte mål").contains("Læse en bog"))
        // The CPR on the record comes from the logged-in patient and is never typed, which shows
        // the app fills it in.
        assertEquals("0101801234", AppHost.serverRecord("v15/psych_goals", "title", "Læse en bog").get("cpr").asString)
    }
}
