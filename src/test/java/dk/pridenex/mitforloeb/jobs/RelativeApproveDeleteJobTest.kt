/*
 * Works on the account's relatives screen. It approves an accepted invitation and checks the
 * approval on the server. After a sync it checks the new relation row and the relation as the
 * other party sees it. Last, it deletes one of the user's own pending invitations and checks that
 * it is soft-deleted on the server and gone from the list.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class RelativeApproveDeleteJobTest {
    @Test
    fun ownAcceptedInvitationIsApprovedAndPendingOneDeleted() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Pårørende")

        AppHost.tap(activity, "Jens Testesen")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("afventer din godkendelse"))
        AppHost.tap(activity, "Godkend")
        // approved_at is checked before any sync, so the approval is uploaded directly by the tap.
        assertFalse(AppHost.serverRecord("v17/relative_invitations", "cpr", "0404841234").get("approved_at").isJsonNull)
        // The relation row is checked only after the sync alarm has run.
        AppHost.syncAlarm()
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#relative_row_relation_name Jens Testesen"))
        // The query uses the other party's CPR, so the relation must point from them to the user.
        val theirs = URL("http://127.0.0.1:8765/v17/relative_relations?session_key=${User.getCurrent().sessionKey}&cpr=0404841234").readText()
        assertTrue(theirs, theirs.contains("\"direction\":\"i_am_relative_to\""))

        // A pending invitation of one's own offers neither Godkend nor Accepter, only Slet.
        if (AppHost.screen(activity).contains("#button1 Læst")) AppHost.tap(activity, "Læst")
        // The row is picked by its view id together with the number, because the same number may
        // appear elsewhere on screen.
        AppHost.tap(activity, "#relative_row_invitation_name 0202821234")
        val dialog = AppHost.screen(activity)
        assertTrue(dialog, dialog.contains("Slet") && !dialog.contains("Godkend") && !dialog.contains("Accepter"))
        AppHost.tap(activity, "Slet")
        // The delete is soft: every server record for that invitation must carry a non-null
        // deleted_at.
        assertTrue(AppHost.serverRecords("v17/relative_invitations", "cpr", "0202821234").all { it.has("deleted_at") && !it.get("deleted_at").isJsonNull })
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("#relative_row_invitation_name 0202821234"))
    }
}
