package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidneyGraphJobTest {
    @Test
    fun kidneyGraphLoadsTheServersPage() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Nyregraf")
        val web = AppHost.visibleViews(a).filterIsInstance<WebView>().single()
        val shown = shadowOf(web).lastLoadDataWithBaseURL?.data
        assertTrue("$shown", "$shown".contains("kidney"))
    }
}
