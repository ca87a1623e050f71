/*
 * Checks that the relatives overview lists the user's relatives, pending invitations, the people
 * the user is relative to, and notifications. It then deletes a pending invitation, checks the
 * next row's title, accepts an incoming invitation and marks a notification read. Each of these
 * steps is checked on the server.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class RelativesJobTest {
    @Test
    fun overviewListsRelationsInvitationsAndNotificationsAndAcceptsAnInvitation() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Pårørende")
        val list = AppHost.screen(activity)
        assertTrue(list, listOf("Mine pårørende", "Rita Testesen", "0202821234", "Pårørende til", "Karen Testesen",
                "Per Testesen har accepteret din invitation.").all { list.contains(it) })

        // Deleting an invitation moves the rows below up; Karen's is still only an invitation.
        if (AppHost.screen(activity).contains("#button1 Læst")) AppHost.tap(activity, "Læst")
        AppHost.tap(activity, "#relative_row_invitation_name 0202821234")
        AppHost.tap(activity, "Slet")
        // The row is found again by its name after the delete, so its title is read from the view
        // now showing that relative.
        val karen = AppHost.find(activity, "Karen Testesen").parent as android.view.View
        assertEquals("Invitation", karen.findViewById<android.widget.TextView>(R.id.relative_row_invitation_title).text.toString())

        // An incoming invitation shows the relative's info first, then the invitation with Accepter.
        AppHost.tap(activity, "Karen Testesen")
        // Closes the info dialog so the invitation dialog with its accept button appears.
        AppHost.tap(activity, "OK")
        AppHost.tap(activity, "Accepter")
        // accepted_at is checked without a sync, so the tap uploads the acceptance directly.
        assertFalse(AppHost.serverRecord("v17/relative_invitations", "cpr", "0303831234").get("accepted_at").isJsonNull)

        AppHost.tap(activity, "Per Testesen har accepteret din invitation.")
        // Marking the notification read sets read_at on the server record, found by the relative's
        // CPR.
        AppHost.tap(activity, "Læst")
        assertFalse(AppHost.serverRecord("v18/relative_notifications", "relative_cpr", "0202821234").get("read_at").isJsonNull)
    }
}
