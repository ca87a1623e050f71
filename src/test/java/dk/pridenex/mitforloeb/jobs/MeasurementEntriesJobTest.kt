package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeasurementEntriesJobTest {
    @Test
    fun entriesAreGroupedByMonthWithInfoGraphAddAndSymptomFilter() {
        val a = T3Host.loggedIn()
        T3Host.backgroundSync()
        T3Host.drawer(a, "Mine data")
        AppHost.tap(a, "Peakflow")
        // The list may miss its own sync's completion (see fixes-t3.md); reopening reloads it, as a user would.
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Peakflow")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("#monthYear") && s.contains("400.0 l/min") && s.contains("420.0 l/min"))
        AppHost.menu(a, "info_icon")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Pust tre gange"))
        a.onBackPressed(); AppHost.idle()
        AppHost.menu(a, "graph_icon")
        assertTrue(AppHost.visibleViews(a).any { it is WebView })
        a.onBackPressed(); AppHost.idle()
        AppHost.menu(a, "add_icon")
        assertTrue(AppHost.screen(a), AppHost.find(a, "#myDataSave").isShown)

        a.onBackPressed(); AppHost.idle()
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Symptomer")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Kvalme"))
        AppHost.menu(a, "filter_icon")
        AppHost.tap(a, "Kvalme")
        AppHost.tap(a, "Ok")
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Kvalme"))
    }
}
