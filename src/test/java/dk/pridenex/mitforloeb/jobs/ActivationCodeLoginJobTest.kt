/*
 * Drives the activation-code login twice. A wrong code must show an error and leave the user
 * logged out. The seed patient's right code, once the app consent is accepted, must lead to the
 * PIN choice, with the patient's data synced.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationCodeLoginJobTest {
    @Test
    fun wrongCodeShowsErrorThenRightCodeLogsInAndSyncsThePatient() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Log ind med aktiveringskode")
        AppHost.type(activity, "#loginCpr", "0101801234")
        AppHost.type(activity, "#loginActivationCode", "999999")
        AppHost.tap(activity, "#btnLogin")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Forkert CPR eller aktiveringskode"))
        assertFalse(User.getCurrent().isLoggedIn)

        // Only the code is retyped, because the CPR typed before stays in its field.
        AppHost.type(activity, "#loginActivationCode", "123456")
        AppHost.tap(activity, "#btnLogin")
        AppHost.tap(activity, "Acceptér")
        // The PIN field on screen shows that login got past the consent, and the first name shows
        // that the patient record arrived.
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#edtPincode"))
        assertTrue(User.getCurrent().isLoggedIn)
        assertEquals("Test", User.getCurrent().patient.firstName)
    }
}
