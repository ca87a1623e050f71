/*
 * Checks the account screen after a full login. The research-consent and responsible-doctor badges
 * each show 1, the app consent can be opened and accepted again, and locking the app logs the user
 * out.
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
import org.robolectric.annotation.Config

// A tall screen, so the account list's last rows (lock, forget me) are on screen without scrolling.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    @Test
    fun accountShowsBadgesAndConsentAndLockEndsASingleTimeLogin() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        val account = AppHost.screen(activity)
        // The screen text puts '#id ' before each view's text, so each badge check matches the id
        // and the count together.
        assertTrue(account, account.contains("#account_research_consents_badge 1")
                && account.contains("Patientansvarlig læge") && account.contains("#account_patient_responsible_doctor_badge 1"))

        AppHost.tap(activity, "#account_concent")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Jeg giver samtykke"))
        AppHost.tap(activity, "Acceptér")

        // Locking must leave the current user logged out with no session key, which ends a login
        // made without a PIN.
        AppHost.tap(activity, "#account_lock_app")
        assertFalse(User.getCurrent().isLoggedIn)
        assertNull(User.getCurrent().sessionKey)
    }
}
