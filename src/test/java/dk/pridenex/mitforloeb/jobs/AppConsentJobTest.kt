/*
 * Runs the app-consent step both ways. Declining and then confirming logout must leave no session.
 * Accepting after a second login must leave a consent of version 1 on the server.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AppConsentJobTest {
    @Test
    fun declineLogsOutAndAcceptIsRecordedOnTheServer() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.enterActivationCode(activity)
        AppHost.tap(activity, "#btnLogin")
        AppHost.tap(activity, "Afvis")
        AppHost.tap(activity, "Log mig ud")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Du kan ikke fortsætte uden samtykke"))
        assertFalse(User.getCurrent().isLoggedIn)
        assertNull(User.getCurrent().sessionKey)

        // The test relies on the CPR and code still being filled in after the decline, so this tap
        // repeats the same login.
        AppHost.tap(activity, "#btnLogin")
        AppHost.tap(activity, "Acceptér")
        // The list is read with the new session key, so it shows the second login's consent.
        val consent = URL("http://127.0.0.1:8765/v16/app_consents?session_key=" + User.getCurrent().sessionKey).readText()
        assertTrue(consent, consent.contains("\"version\":1"))
    }
}
