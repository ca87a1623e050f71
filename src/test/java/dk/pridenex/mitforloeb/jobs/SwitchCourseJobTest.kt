package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwitchCourseJobTest {
    @Test
    fun courseListFromPatientRelationsSwitchesTheCourse() {
        val activity = AppHost.loggedIn()
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        AppHost.tap(activity, "#nav_drawer_select_course")
        val list = AppHost.screen(activity)
        assertTrue(list, list.contains("#patientName Test Testesen") && list.contains("#patientGroupName"))

        AppHost.tap(activity, "#patientGroupName")
        assertEquals(1L, User.getCurrent().currentPatientGroupId)
        assertEquals("0101801234", User.getCurrent().currentCpr)
        assertTrue(AppHost.screen(activity), !AppHost.screen(activity).contains("#patientGroupName"))
    }

    @Test
    fun actingForARelativeShowsBothNamesInTheDrawer() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Log ind med aktiveringskode")
        AppHost.type(activity, "#loginCpr", "0202821234")
        AppHost.type(activity, "#loginActivationCode", "654321")
        AppHost.tap(activity, "#btnLogin")
        AppHost.tap(activity, "#btn_no_pincode")
        AppHost.tap(activity, "#button1")
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        AppHost.tap(activity, "#nav_drawer_select_course")
        AppHost.tap(activity, "#patientGroupName")
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        assertEquals("Per Testesen (Test Testesen)", (AppHost.find(activity, "#nav_drawer_patient_name") as android.widget.TextView).text.toString())
    }
}
