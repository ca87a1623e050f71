/*
 * Checks that consent can only be given after the mandatory article is read. The consent screen at
 * first lacks the permission button. After the article is read, the button appears and sends a
 * given consent to the server.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InformedConsentJobTest {
    @Test
    fun consentIsGivenOnlyAfterItsMandatoryArticleIsRead() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Information / accept")
        AppHost.tap(activity, "Samtykke til behandling") // the first visit lists it, filled by the screen's own sync
        val consent = AppHost.screen(activity)
        assertTrue(consent, consent.contains("Samtykke til behandling") && !consent.contains("#btnGivePermission"))

        AppHost.tap(activity, "Efter din operation")
        AppHost.tap(activity, "#btnRead")
        AppHost.tap(activity, "#btnGivePermission")
        // The server list is also the failure message, so a failed check prints what was sent.
        assertTrue(AppHost.serverList("v15/informed_concents"), AppHost.serverList("v15/informed_concents").contains("\"given\":\"true\""))
    }
}
