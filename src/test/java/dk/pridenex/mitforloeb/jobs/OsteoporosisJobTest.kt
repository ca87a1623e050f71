/*
 * Opens the osteoporosis screen and checks the DXA hip score and the Garvan risks. It then
 * recalculates the risk with new fracture and fall counts, and reads the hip chart's data. The
 * recalculation is checked both on screen and in the server's listing for the session.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** DXA scans with the Garvan risk (edited and sent), and the hip chart page built from the scans. */
@RunWith(RobolectricTestRunner::class)
class OsteoporosisJobTest {
    @Test
    fun scansShowGarvanRiskWhichCanBeRecalculatedAndHipChartHoldsScores() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Osteoporose")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("#t_score_hip -1.3") && s.contains("#risc_after_5 9%") && s.contains("#risc_after_10 15%"))

        AppHost.tap(a, "#calc_garvan_btn")
        AppHost.type(a, "#past_fractures", "1")
        AppHost.type(a, "#falls_12", "2")
        AppHost.tap(a, "#do_calc")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#falls_last_12_months 2"))
        val sent = URL("http://127.0.0.1:8765/v10/garvans?session_key=${User.getCurrent().sessionKey}").readText()
        // The optional quote lets the server send the counts either as strings or as numbers.
        assertTrue(sent, Regex("\"falls_within_12_months\":\"?2").containsMatchIn(sent) && Regex("\"fractures_after_fifty\":\"?1").containsMatchIn(sent))

        AppHost.tap(a, "Hofte")
        val page = shadowOf(a.findViewById<WebView>(R.id.dxa_graph)).lastLoadDataWithBaseURL?.data ?: ""
        // The chart data holds the scores -1.4 and -1.3 as two-element arrays.
        assertTrue(page, page.contains("[45, -1.4]") && page.contains("[46, -1.3]"))
    }
}
