package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadOnlySchemesJobTest {
    @Test
    fun nutritionSchemeAndDueDateShowTheSyncedValues() {
        val activity = AppHost.loggedIn()
        // The dietitian signs a new scheme after the login's sync: the screen's own sync brings it on the first visit.
        AppHost.clinicSets("v8/nutrition_schemes", null, "nutrition_scheme", mapOf("cpr" to "0101801234",
                "name_of_signer" to "Diætist Berg", "milk_per_day" to "400", "signed_at" to "2026-12-16T11:00:00.000+0100"))
        AppHost.drawer(activity, "Ernæringsskema")
        val scheme = AppHost.screen(activity)
        assertTrue(scheme, scheme.contains("Diætist Berg") && scheme.contains("400 ml"))

        AppHost.drawer(activity, "Terminsdato")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#due_date 19/4 - 2027"))
    }
}
