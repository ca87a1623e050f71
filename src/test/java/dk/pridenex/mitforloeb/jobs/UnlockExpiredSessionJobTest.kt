/*
 * Ends the session on the local test server while the app is locked, then checks that the right
 * PIN no longer unlocks it. The app must show a toast saying a new login is needed, and it must
 * clear the login state and the session key.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.model.User
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UnlockExpiredSessionJobTest {
    @Test
    fun rightPinWithASessionTheServerNoLongerKnowsLogsOut() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        AppHost.tap(activity, "Senere")

        // The session ends on the server while the app is locked.
        val end = URL("http://127.0.0.1:8765/v16/logout?session_key=" + User.getCurrent().sessionKey).openConnection() as HttpURLConnection
        end.requestMethod = "POST"
        // The logout must succeed on the server, or a later failure would not show how the app
        // treats a dropped session.
        assertTrue(end.responseCode == 200)
        // Shows the PIN screen at once, which the typing below needs.
        MainActivity.requirePincode()
        AppHost.idle()
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("du er nødt til at logge ind igen"))
        assertFalse(User.getCurrent().isLoggedIn)
        assertNull(User.getCurrent().sessionKey)
    }
}
