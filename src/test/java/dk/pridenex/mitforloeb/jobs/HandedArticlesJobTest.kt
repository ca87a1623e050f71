/*
 * Opens two handed-out articles from the drawer. One leaves the app as an intent to view a PDF,
 * and the other is rendered inside the app's single web view.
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
class HandedArticlesJobTest {
    @Test
    fun handedArticlesOpenAsDownloadedPdfOrAsKnowledgeBaseArticle() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Udleverede artikler")
        AppHost.tap(activity, "Før din operation")
        val pdf = shadowOf(activity).nextStartedActivity
        // The screen text is the failure message, so a missing intent shows what was on screen
        // instead.
        assertEquals(AppHost.screen(activity), "application/pdf", pdf?.type)

        AppHost.tap(activity, "Efter din operation")
        val page = shadowOf(AppHost.visibleViews(activity).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("Hvil de første dage"))
    }
}
