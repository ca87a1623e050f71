/*
 * Follows the app lock across pauses and restarts for one user with a pin code. A 10-second
 * absence leaves the session open. A 31-second absence logs the user out, and the pin logs them
 * back in. A fresh launch after destroy shows the pin screen with a forget-me option, which clears
 * the session key. All steps share one user, so their order matters.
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

@RunWith(RobolectricTestRunner::class)
class RelockJobTest {
    @Test
    fun shortAbsenceKeepsTheAppOpenLongAbsenceAndNewStartLockItAndForgetMeLogsOut() {
        val controller = AppHost.launch()
        val activity = controller.get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        // Declines the offer shown after the pin is set, so the app goes on to the main screen.
        AppHost.tap(activity, "Senere")

        // MainActivity measures the time away with Calendar.getInstance(), the JVM's own clock, which Robolectric's
        // clock does not move: the absences are real waits.
        controller.pause(); Thread.sleep(10_000); controller.resume()
        AppHost.idle()
        assertTrue(User.getCurrent().isLoggedIn)
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("#edtPincode"))

        // The relock threshold lies between the two waits: above 10 seconds and at most 31.
        controller.pause(); Thread.sleep(31_000); controller.resume()
        AppHost.idle()
        assertFalse(User.getCurrent().isLoggedIn)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        assertTrue(User.getCurrent().isLoggedIn)
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Min Konto") && !AppHost.screen(activity).contains("#edtPincode"))

        controller.pause().stop().destroy()
        val again = AppHost.launch().get()
        // A new launch starts locked and offers to forget the user instead of restoring the
        // session.
        assertTrue(AppHost.screen(again), AppHost.screen(again).contains("#buttonForgetMe"))
        assertFalse(User.getCurrent().isLoggedIn)
        AppHost.tap(again, "#buttonForgetMe")
        AppHost.tap(again, "Ja")
        // Forgetting removes the stored session key itself, beyond ending the login.
        assertNull(User.getCurrent().sessionKey)
    }
}
