/*
 * Without logging in, opens the account screen and checks that both sign-in buttons are offered.
 * It also checks that the activation-code button leads to a CPR field.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginMethodsJobTest {
    @Test
    fun myAccountWhileLoggedOutOffersBothLoginMethods() {
        // The activity comes from a fresh launch with only a demo group chosen, so no session
        // exists.
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Min konto")
        val choose = AppHost.screen(activity)
        assertTrue(choose, choose.contains("#btnLoginNemid") && choose.contains("#btnLoginActicationCode"))

        AppHost.tap(activity, "#btnLoginActicationCode")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#loginCpr"))
    }
}
