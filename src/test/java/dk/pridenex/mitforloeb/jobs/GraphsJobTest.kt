/*
 * Opens the graph of several measurement types and checks the HTML each WebView was loaded with.
 * The page must hold the type's value, every script it names must exist in the app's assets, and a
 * type with no entries gets an empty data series.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GraphsJobTest {
    @Test
    fun singleValueUrinstixAndBloodPressureGraphsRenderWithTheAppsScripts() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine data")
        // Each type maps to text, a value or for urinstix a data pair, that must appear in its
        // page; mapOf keeps this order.
        mapOf("Peakflow" to "425", "Urinstix" to "[1797055800000, 0]", "Blodtryk" to "125").forEach { (type, value) ->
            AppHost.tap(a, type)
            AppHost.menu(a, "graph_icon")
            val page = page(a)
            assertTrue(page, page.contains(value))
            // Each src path is opened from the assets, the base the page is loaded with;
            // AssetManager.open throws for a missing file, which fails the test.
            Regex("src=\"([^\"]+)\"").findAll(page).forEach { a.assets.open(it.groupValues[1]).close() }
            // The two backs leave the graph and then the type's list, returning to Mine data for
            // the next type.
            a.onBackPressed(); AppHost.idle()
            a.onBackPressed(); AppHost.idle()
        }
        // Without entries (blood sugar today; urinstix once its one entry is deleted) the chart gets an empty series.
        AppHost.tap(a, "Blodsukker")
        AppHost.menu(a, "graph_icon")
        assertTrue(page(a), page(a).contains("data: []"))
        a.onBackPressed(); AppHost.idle()
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Urinstix")
        AppHost.tap(a, "12")
        AppHost.menu(a, "delete_icon")
        AppHost.tap(a, "Ja")
        AppHost.menu(a, "graph_icon")
        assertTrue(page(a), page(a).contains("data: []"))
    }

    /**
     * Returns the HTML of the one visible WebView after checking that it was loaded with the asset
     * folder as base, so relative src paths resolve there.
     */
    private fun page(a: MainActivity): String {
        val data = shadowOf(AppHost.visibleViews(a).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", data.baseUrl)
        return data.data
    }
}
