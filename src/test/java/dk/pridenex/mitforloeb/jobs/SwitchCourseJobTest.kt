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
}
