package dk.pridenex.mitforloeb.jobs

import android.widget.Button
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChoosePinJobTest {
    /**
     * Without a PIN the login is for this time only: "Lås app" ends it instead of asking for a PIN. Logged in
     * again, only a four-digit PIN is accepted, and it is stored.
     */
    @Test
    fun withoutPinLockingEndsTheLoginAndOnlyAFourDigitPinIsStored() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)
        AppHost.tap(activity, "#btn_no_pincode")
        AppHost.tap(activity, "Fortsæt uden pinkode")
        AppHost.tap(activity, "Senere")
        assertTrue(SharedPreferencesManager.get().singleTimeLogin)
        val home = AppHost.screen(activity)
        assertTrue(home, home.contains("Min Konto") && !home.contains("#edtPincode"))

        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Lås app")
        assertNull(User.getCurrent().sessionKey)
        assertFalse(SharedPreferencesManager.get().singleTimeLogin)
        val after = AppHost.screen(activity)
        assertTrue(after, !after.contains("#edtPincode") && !after.contains("#buttonForgetMe"))

        // Logged in again (the app consent is given already), a PIN of exactly four digits is chosen and stored.
        AppHost.enterActivationCode(activity)
        AppHost.tap(activity, "#btnLogin")
        AppHost.type(activity, "#edtPincode", "123")
        assertFalse(activity.findViewById<Button>(R.id.btnOk).isEnabled)
        AppHost.type(activity, "#edtPincode", "12345")
        assertFalse(activity.findViewById<Button>(R.id.btnOk).isEnabled)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")

        assertEquals("1234", SharedPreferencesManager.get().appPincode)
        assertFalse(SharedPreferencesManager.get().singleTimeLogin)
        val pinHome = AppHost.screen(activity)
        assertTrue(pinHome, pinHome.contains("Min Konto") && !pinHome.contains("#edtPincode"))
    }
}
