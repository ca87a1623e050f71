/*
 * Locks the app from the account screen, unlocks it with the PIN after wrong tries, then lets the
 * inactivity lock fire and uses up every try. The first round stops at four wrong PINs, which the
 * toast says leaves one try, so the right PIN still opens the app. In the second round, five wrong
 * PINs end the session.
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
import org.robolectric.annotation.Config

// A tall screen, so the account list's last rows (lock, forget me) are on screen without scrolling.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class UnlockJobTest {
    @Test
    fun lockedAppOpensWithThePinAndFiveWrongPinsLogOut() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        AppHost.tap(activity, "Senere")

        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Lås app")
        assertFalse(User.getCurrent().isLoggedIn)
        repeat(4) {
            AppHost.type(activity, "#edtPincode", "0000")
            AppHost.tap(activity, "#btnOk")
        }
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("toast: Forkert pinkode! 1 forsøg tilbage"))
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        assertTrue(User.getCurrent().isLoggedIn)

        // The inactivity countdown (R.integer.inactivity_seconds) runs out.
        MainActivity.timerTask!!.run()
        AppHost.idle()
        // The forget-me button shows that the PIN screen is back.
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#buttonForgetMe"))
        repeat(5) {
            AppHost.type(activity, "#edtPincode", "0000")
            AppHost.tap(activity, "#btnOk")
        }
        assertNull(User.getCurrent().sessionKey)
        assertFalse(User.getCurrent().isLoggedIn)
    }
}
