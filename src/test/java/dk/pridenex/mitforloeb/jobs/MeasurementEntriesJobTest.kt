/*
 * Opens the blood sugar measurement list and checks its month grouping, its info page, its graph
 * and its add form, each reached from the action menu. Each menu page is left with a back press
 * before the next one is opened.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeasurementEntriesJobTest {
    @Test
    fun entriesAreGroupedByMonthWithInfoGraphAndAdd() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine data")
        AppHost.tap(a, "Blodsukker")
        // The list may miss its own sync's completion; reopening reloads it, as a user would.
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Blodsukker")
        val s = AppHost.screen(a)
        // Entries sit under a month and year header, with each value shown in mmol/l.
        assertTrue(s, s.contains("#monthYear December 2026") && s.contains("6.2 mmol/l"))
        AppHost.menu(a, "info_icon")
        val info = shadowOf(AppHost.visibleViews(a).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL.data
        assertTrue(info, info.contains("Mål blodsukkeret før måltid"))
        a.onBackPressed(); AppHost.idle()
        AppHost.menu(a, "graph_icon")
        assertTrue(AppHost.visibleViews(a).any { it is WebView })
        a.onBackPressed(); AppHost.idle()
        AppHost.menu(a, "add_icon")
        // The add form is recognised by its save button being shown.
        assertTrue(AppHost.screen(a), AppHost.find(a, "#myDataSave").isShown)
    }
}
