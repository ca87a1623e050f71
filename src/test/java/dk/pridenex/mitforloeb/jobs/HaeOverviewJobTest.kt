package dk.pridenex.mitforloeb.jobs

import android.app.Activity
import android.widget.TextView
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The HAE overview's tabs list the episodes and the preventive treatments. */
@RunWith(RobolectricTestRunner::class)
class HaeOverviewJobTest {
    @Test
    fun eachTabListsItsOwnRows() {
        val a = AppHost.loggedIn()
        // The clinic records a preventive treatment (no episode) beside the seed's episode and its acute treatment.
        AppHost.clinicSets("v15/hae_treatments", null, "hae_treatment", mapOf("episode_id" to "0",
                "medication" to "Berinert", "dosage" to "20 ml", "dosage_other" to "", "treatment_type" to "preventive",
                "treated_at" to "2026-12-14T09:00:00.000+0100"))
        AppHost.syncAlarm()
        AppHost.drawer(a, "HAE anfaldskalender")
        val episodes = onScreenText(a)
        assertTrue(episodes, episodes.contains("#occurredAt 08/12 - 2026") && episodes.contains("#location Ansigt"))
        assertTrue(episodes, !episodes.contains("Berinert") && !episodes.contains("Medicin A"))

        AppHost.tap(a, "Forebyggende behandlinger (seneste år)")
        val treatments = onScreenText(a)
        assertTrue(treatments, treatments.contains("#medication Berinert 20 ml") && treatments.contains("#treatedAt 14/12 - 2026"))
        assertTrue(treatments, !treatments.contains("#location Ansigt") && !treatments.contains("Medicin A"))

        // An episode opened and left takes its pages along, and the overview's pages stay its own.
        AppHost.tap(a, "Anfald (seneste år)")
        AppHost.tap(a, "Ansigt")
        a.onBackPressed(); AppHost.idle()
        val held = a.supportFragmentManager.fragments.map { it.javaClass.simpleName }
        assertEquals(listOf("NavigationDrawerFragment", "HaeOverviewFragment"), held)
    }

    /** The shown texts within the window's width: the pager keeps its other tab's page laid out beside it. */
    private fun onScreenText(a: Activity) = AppHost.visibleViews(a)
            .filter { IntArray(2).also(it::getLocationInWindow)[0] in 0 until it.rootView.width }
            .mapNotNull { v -> (v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { "${AppHost.idName(v)?.let { id -> "#$id " } ?: ""}$it" } }
            .joinToString("\n")
}
