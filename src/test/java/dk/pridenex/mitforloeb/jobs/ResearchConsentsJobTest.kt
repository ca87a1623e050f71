/*
 * Logs in, follows the research consent prompt to an unanswered consent and accepts it. It then
 * checks that the screen shows the consent as accepted and that the server holds it as given.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ResearchConsentsJobTest {
    @Test
    fun promptAfterLoginLeadsToTheConsentAndTheAnswerReachesTheServer() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.logIn(activity)
        AppHost.tap(activity, "Besvar")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#consent_registered_at Ubesvaret"))
        AppHost.tap(activity, "Ubesvaret")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Må dine data bruges i forskning om forløbet?"))

        AppHost.tap(activity, "#btn_consent_accept")
        // The accepted text is followed by a date, so only its start is matched.
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#consent_given Accepteret D."))
        val server = URL("http://127.0.0.1:8765/v16/research_consents?session_key=" + User.getCurrent().sessionKey).readText()
        // given may come back as a JSON string or a boolean, so either form passes.
        assertTrue(server, server.contains("\"given\":\"true\"") || server.contains("\"given\":true"))
    }
}
