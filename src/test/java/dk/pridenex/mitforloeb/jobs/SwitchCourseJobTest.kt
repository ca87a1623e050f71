/*
 * Drives a relative's login and course switch through the drawer, checking the screen text and
 * User.getCurrent() after each step. The inbox is read before and after the switch. A module the
 * relative may not use must answer with a toast and keep its content off the screen.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SwitchCourseJobTest {
    /** The seed's relative switches from his own course to the patient's, whose modules he may partly use; the drawer names both. */
    @Test
    fun relativeSwitchesToThePatientsCourse() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.logInRelative(activity)
        AppHost.drawer(activity, "Beskeder")
        // Before the switch, the relative's own inbox has no test results, so their presence later
        // shows that the switch changed what is loaded.
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("Prøvesvar"))

        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        AppHost.tap(activity, "#nav_drawer_select_course")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#patientName Din pårørendes forløb"))
        AppHost.tap(activity, "#patientGroupName")
        assertEquals("0101801234", User.getCurrent().currentCpr)
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#nav_drawer_patient_name Per Testesen (Test Testesen)"))

        AppHost.drawer(activity, "Beskeder")
        val inbox = AppHost.screen(activity)
        assertTrue(inbox, inbox.contains("Din næste tid") && inbox.contains("Prøvesvar"))
        AppHost.drawer(activity, "Mine data")
        // ShadowToast gives only the latest toast, so this must be the refusal from opening that
        // module.
        assertEquals("Du har ikke adgang til dette modul", ShadowToast.getTextOfLatestToast())
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("Blodsukker"))
    }
}
