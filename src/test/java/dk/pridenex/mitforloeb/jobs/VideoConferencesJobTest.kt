/*
 * Opens a listed video conference and confirms the call prompt, then expects the app to hand the
 * room's web address to another app through a VIEW intent.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class VideoConferencesJobTest {
    @Test
    fun conferenceIsListedAndOpensItsRoom() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Videokonferencer")
        AppHost.tap(activity, "Videosamtale med sygeplejerske")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Vil du ringe op til afdelingens møderum?"))
        AppHost.tap(activity, "OK")
        // Robolectric records the intent instead of starting anything; it is null if nothing
        // started, which makes the next line fail.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://127.0.0.1:8765/video?room=konference1", started.dataString)
    }
}
