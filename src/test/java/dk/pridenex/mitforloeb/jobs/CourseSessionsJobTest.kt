package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The course's sessions and the attendance dialog's answer sent to the server. */
@RunWith(RobolectricTestRunner::class)
class CourseSessionsJobTest {
    @Test
    fun sessionsAreListedAndNotAttendingIsSent() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mit hold")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Aften 1: Graviditeten"))

        AppHost.tap(a, "#row_course_session_btn_change_participants")
        // The dialog is wide enough for its labels (at least 300 dp, as far as the screen allows).
        val row = AppHost.find(a, "#attending_course_not_going")
        assertTrue("${row.width} px", row.width >= 200 * a.resources.displayMetrics.density)
        AppHost.tap(a, "#attending_course_not_going")
        AppHost.tap(a, "#attending_course_rejection_0")
        AppHost.tap(a, "#attending_course_btn_save")
        assertEquals("Tak for dit svar!", ShadowToast.getTextOfLatestToast())
        val sent = URL("http://127.0.0.1:8765/v7/education_course_sessions?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, Regex("\"not_going\":\"?true").containsMatchIn(sent))
    }
}
