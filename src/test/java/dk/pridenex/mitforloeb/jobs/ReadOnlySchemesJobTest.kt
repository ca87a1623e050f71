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
        AppHost.drawer(activity, "Ernæringsskema")
        val scheme = AppHost.screen(activity)
        assertTrue(scheme, scheme.contains("Diætist Holm") && scheme.contains("360 ml"))

        AppHost.drawer(activity, "Terminsdato")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Der er ikke registreret en terminsdato"))

        AppHost.syncAlarm()
        AppHost.drawer(activity, "Terminsdato")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#due_date 19/4 - 2027"))
    }
}
