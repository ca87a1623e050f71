/*
 * Sets up a video meeting on the test server as the clinic would, then delivers push messages
 * straight to NotificationService. A start push must load the meeting's page in the activity's
 * WebView, and a stop push must take it away.
 */
package dk.pridenex.mitforloeb.jobs

import android.Manifest
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.NotificationService
import dk.pridenex.mitforloeb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class VideoMeetingJobTest {
    /**
     * Each push builds and creates a fresh service and passes a payload whose JSON names the push
     * type and the action. It then idles so that the activity reacts before any check.
     */
    private fun push(action: String) {
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app").addData("payload", "{\"push_type\":\"VideoMeeting\",\"action\":\"$action\"}").build())
        AppHost.idle()
    }

    @Test
    fun clinicCallOpensTheVideoPageAfterAPushAndStopEndsIt() {
        val activity = AppHost.loggedIn()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

        // With no id, this creates the record; the id needed for the later change is read back by
        // its video_uri.
        AppHost.clinicSets("v18/video_meetings", null, "video_meeting", mapOf("status" to "call", "video_uri" to "rum7", "video_pin" to "4321"))
        push("start")
        val web = activity.findViewById<WebView>(R.id.video_meeting_webview)
        // The room and pin query values come from video_uri rum7 and video_pin 4321.
        assertEquals("http://127.0.0.1:8765/video?room=rum7&pin=4321", shadowOf(web).lastLoadedUrl)

        val id = AppHost.serverRecord("v18/video_meetings", "video_uri", "rum7").get("server_id").asLong
        AppHost.clinicSets("v18/video_meetings", id, "video_meeting", mapOf("status" to "done"))
        push("stop")
        assertFalse(AppHost.screen(activity), AppHost.visibleViews(activity).any { it.id == R.id.video_meeting_webview })
    }
}
