/*
 * Opens an appointment detail and then a video meeting detail from the appointments list. The
 * first must show its status, type, text, entrance and course. The second must show the meeting's
 * status and length, and after a relative's invitation is switched on and saved, the server must
 * mark her invited and the screen must list her.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class AppointmentDetailJobTest {
    @Test
    fun detailShowsTheAppointmentAndVideoMeetingInvitesARelative() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Aftaler")
        // The appointments screen first opens with an explanation dialog, which OK dismisses.
        AppHost.tap(activity, "OK")
        AppHost.tap(activity, "Ambulatorium 3")
        val detail = AppHost.screen(activity)
        assertTrue(detail, listOf("Booket", "Konsultation", "Læge Hansen\nKontrol i ambulatoriet", "Indgang 7", "Demoforløb").all { detail.contains(it) })
        // Back returns to the list, and idle lets the screen change finish before the next tap.
        activity.onBackPressed()
        AppHost.idle()

        AppHost.tap(activity, "26/1 - 2027")
        val video = AppHost.screen(activity)
        assertTrue(video, video.contains("Status på videomøde") && video.contains("20 minutter") && !video.contains("Rita Testesen"))
        AppHost.tap(activity, "#btnMeetingInvitationsEdit")
        AppHost.tap(activity, "#switch_invitation_invited")
        AppHost.menu(activity, "save_icon")
        // serverRecord throws unless exactly one invitation has this name.
        assertTrue(AppHost.serverRecord("v18/video_meeting_invitations", "name", "Rita Testesen").get("invited").asBoolean)
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Rita Testesen"))
    }
}
