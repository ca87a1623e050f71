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
    fun shortAbsenceKeepsTheAppOpenANewStartLocksItAndForgetMeLogsOut() {
        val controller = AppHost.launch()
        val activity = controller.get()
        AppHost.chooseDemoGroup(activity)
        AppHost.signIn(activity)
        AppHost.type(activity, "#edtPincode", "1234")
        AppHost.tap(activity, "#btnOk")
        AppHost.tap(activity, "Senere")

        controller.pause().resume()
        AppHost.idle()
        assertTrue(User.getCurrent().isLoggedIn)

        controller.pause().stop().destroy()
        val again = AppHost.launch().get()
        assertTrue(AppHost.screen(again), AppHost.screen(again).contains("#buttonForgetMe"))
        assertFalse(User.getCurrent().isLoggedIn)
        AppHost.tap(again, "#buttonForgetMe")
        AppHost.tap(again, "Ja")
        assertNull(User.getCurrent().sessionKey)
    }
}
