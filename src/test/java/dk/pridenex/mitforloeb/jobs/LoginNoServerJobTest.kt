/*
 * Fills in an activation-code login and stops the test server before tapping login. It then checks
 * that the connection error is shown and the user stays logged out.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginNoServerJobTest {
    @Test
    fun loginWithoutServerShowsConnectionError() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.enterActivationCode(activity)
        // Stopping the server only after the code is entered makes the failure come from the login
        // request itself.
        AppHost.server.stop()
        AppHost.tap(activity, "#btnLogin")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Kunne ikke forbinde til serveren"))
        assertFalse(User.getCurrent().isLoggedIn)
    }
}
