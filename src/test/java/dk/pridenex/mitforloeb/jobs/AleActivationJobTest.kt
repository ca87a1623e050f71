/*
 * Opens ALE activation from the drawer. It checks that the app starts a page on the stub server
 * carrying an id, and that the server's activation list holds that id.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AleActivationJobTest {
    @Test
    fun activationIsRegisteredOnTheServerAndItsPageOpened() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "ALE aktivering")
        val opened = shadowOf(activity).nextStartedActivity?.dataString ?: ""
        // An unexpected URL gives an empty id, so the length check fails and shows the URL.
        val uuid = opened.substringAfter("http://127.0.0.1:8765/ale?ale_id=", "")
        assertTrue(opened, uuid.length > 10)
        assertTrue(AppHost.serverList("v10/ale_activations").contains(uuid))
    }
}
