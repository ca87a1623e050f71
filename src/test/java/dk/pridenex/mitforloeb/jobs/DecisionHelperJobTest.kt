/*
 * Checks that the decision-helper list shows the synced helpers. A video entry opens a WebView
 * loading the server's video address, and back returns to the list.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DecisionHelperJobTest {
    @Test
    fun decisionHelpersListTheSyncedHelpersAndOpenVideosInAWebView() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Beslutningsstøtte")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Operation eller genoptræning?"))
        AppHost.tap(activity, "Video: valg af behandling")
        // single() also requires exactly one visible WebView.
        val web = AppHost.visibleViews(activity).filterIsInstance<WebView>().single()
        assertEquals("http://127.0.0.1:8765/decision_helper_videos/1", shadowOf(web).lastLoadedUrl)
        // idle runs the posted work of the back press before the screen is read again.
        activity.onBackPressed()
        AppHost.idle()
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Video: valg af behandling"))
    }
}
