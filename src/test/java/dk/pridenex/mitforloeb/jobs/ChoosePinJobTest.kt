package dk.pridenex.mitforloeb.jobs

import android.widget.Button
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChoosePinJobTest {
    @Test
    fun onlyAFourDigitPinIsAcceptedAndItIsStored() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)

        AppHost.type(activity, "#edtPincode", "123")
        assertFalse(activity.findViewById<Button>(R.id.btnOk).isEnabled)
        AppHost.type(activity, "#edtPincode", "12345")
        assertFalse(activity.findViewById<Button>(R.id.btnOk).isEnabled)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")

        assertEquals("1234", SharedPreferencesManager.get().appPincode)
        assertFalse(SharedPreferencesManager.get().singleTimeLogin)
        val home = AppHost.screen(activity)
        assertTrue(home, home.contains("Min Konto") && !home.contains("#edtPincode"))
    }
}
