/*
 * Creates a relative invitation. After an info dialog, a malformed CPR is refused with a toast and
 * a well-formed one opens the module choice. The all-modules switch is toggled and the invitation
 * sent. After a sync, the list shows the invitation with an expiry, and the server record holds
 * the chosen modules.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class RelativeInvitationJobTest {
    @Test
    fun invalidCprIsRefusedAndValidOneInvitesWithChosenModules() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Pårørende")
        AppHost.tap(activity, "#fabCreateRelativeInvitation")
        AppHost.tap(activity, "OK")

        // Only five digits come before the dash, so the check rejects it and the screen stays on
        // the CPR field.
        AppHost.type(activity, "#relative_cpr", "05050-1234")
        AppHost.tap(activity, "#imgRelativeDone")
        assertEquals("CPR-nummer er ugyldigt", ShadowToast.getTextOfLatestToast())

        AppHost.type(activity, "#relative_cpr", "050505-1234")
        AppHost.tap(activity, "#imgRelativeDone")
        // The module list, which includes the messages module, only shows once the CPR has been
        // accepted.
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Beskeder"))
        // Toggling the all-modules switch changes the starting selection; the server check at the
        // end shows which modules were sent.
        AppHost.tap(activity, "#switch_modules_all")
        AppHost.tap(activity, "#img_relative_done")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Invitation sendt"))
        AppHost.tap(activity, "Ok")
        AppHost.syncAlarm()
        // The row shows the number without its dash, and two lines below it an expiry text with a
        // day number.
        assertTrue(AppHost.screen(activity), Regex("0505051234\n.*\n.*Udløber d. \\d").containsMatchIn(AppHost.screen(activity)))
        val modules = AppHost.serverRecord("v17/relative_invitations", "cpr", "0505051234").get("enabled_modules").asString.split(",")
        // enabled_modules is one comma-separated string, split here before checking what it
        // contains.
        assertTrue(modules.toString(), modules.containsAll(listOf("MyAppointments", "Message")) && "AleActivation" !in modules)
    }
}
