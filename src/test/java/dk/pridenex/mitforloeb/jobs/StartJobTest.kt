package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Test
    fun freshInstallListsHospitalsAndChosenGroupFillsTheDrawer() {
        val activity = AppHost.launch().get()
        val first = AppHost.screen(activity)
        assertTrue(first, first.contains("Testhospital Nord") && first.contains("Testhospital Syd"))

        AppHost.chooseDemoGroup(activity)
        assertEquals(1L, User.getCurrent().currentPatientGroupId)
        AppHost.drawer(activity, "Kontakt")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Kontakt"))
    }
}
