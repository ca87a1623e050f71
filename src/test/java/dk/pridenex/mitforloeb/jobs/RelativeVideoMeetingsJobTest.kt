/*
 * Logs in as a relative with an activation code, declines a pin code and switches to the patient's
 * course from the drawer. It then checks module access. A module the relation does not grant is
 * refused with a toast. The video meetings screen lists the patient's meeting with its duration
 * and the user's invitation.
 */
package dk.pridenex.mitforloeb.jobs

import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class RelativeVideoMeetingsJobTest {
    @Test
    fun relativeSeesThePatientsVideoMeetingsButOnlyGrantedModules() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Log ind med aktiveringskode")
        AppHost.type(activity, "#loginCpr", "0202821234")
        AppHost.type(activity, "#loginActivationCode", "654321")
        AppHost.tap(activity, "#btnLogin")
        AppHost.tap(activity, "#btn_no_pincode")
        // Dismisses the dialog that follows declining the pin code, so the drawer can be used.
        AppHost.tap(activity, "#button1")
        // The drawer is opened directly and the looper idled, so the course selector is on screen
        // for the tap.
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        AppHost.tap(activity, "#nav_drawer_select_course")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Din pårørendes forløb"))
        AppHost.tap(activity, "#patientGroupName")

        // Rita's relation to the patient grants MyAppointments, Message and VideoMeeting only.
        AppHost.drawer(activity, "Mine data")
        // The data module is not granted to this relation, so choosing it only raises this toast.
        assertEquals("Du har ikke adgang til dette modul", ShadowToast.getTextOfLatestToast())
        NavigationDrawerFragment.openDrawer()
        // Scrolling to the last drawer item brings the lower entries into the list, so the tap can
        // find the video meetings entry.
        activity.findViewById<RecyclerView>(R.id.nav_drawer_list).scrollToPosition(NavigationDrawerFragment.menuItems.size - 1)
        AppHost.idle()
        AppHost.tap(activity, "Videomøder")
        val meetings = AppHost.screen(activity)
        // Title, duration and invitation status must all be shown, so the relative sees the
        // patient's own meeting data.
        assertTrue(meetings, meetings.contains("Samtale om forløbet") && meetings.contains("Varighed: 30 minutter") && meetings.contains("Du er inviteret"))
    }
}
