/*
 * Opens the kidney graph and checks the HTML loaded into its single web view. With tags stripped,
 * the body's text is the no-measurements message. The base URL points at the app's assets.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidneyGraphJobTest {
    @Test
    fun kidneyGraphShowsTheServersPage() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Nyregraf")
        val web = AppHost.visibleViews(a).filterIsInstance<WebView>().single()
        val page = shadowOf(web).lastLoadDataWithBaseURL
        // The text the page's body shows, with the chart scripts' base at the app's assets.
        val body = page?.data?.substringAfter("<body>")?.substringBefore("</body>")
        // The regex removes every tag, so only the visible text is compared.
        assertEquals("Nyregraf: ingen målinger at vise.", body?.replace(Regex("<[^>]*>"), "")?.trim())
        assertEquals("file:///android_asset/", page?.baseUrl)
    }
}
