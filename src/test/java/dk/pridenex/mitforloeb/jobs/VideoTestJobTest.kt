/*
 * Runs the account's video test from start to a stored result. The launch controller is kept so
 * the activity can be paused and resumed after the permissions change. The end of the test call is
 * signalled through the WebView's console, and the two answer dialogs that follow are confirmed
 * before the stored run is read from the test server.
 */
package dk.pridenex.mitforloeb.jobs

import android.Manifest
import android.content.DialogInterface
import android.webkit.ConsoleMessage
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VideoTestJobTest {
    @Test
    fun checksSpeedTestAndTestCallEndInAStoredTestRun() {
        // The controller is kept for the pause and resume below, and loggedIn works on its
        // activity.
        val controller = AppHost.launch()
        val activity = AppHost.loggedIn(controller)
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "#account_video_test")
        val before = AppHost.screen(activity)
        assertTrue(before, listOf("Pushbesked", "Mikrofon", "Kamera", "#txt_camera_enabled Er ikke slået til").all { before.contains(it) })
        // The user allows microphone and camera in the device's settings and comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        controller.pause().resume()
        AppHost.idle()
        val checks = AppHost.screen(activity)
        assertTrue(checks, checks.contains("#txt_push_enabled Er slået til") && checks.contains("#txt_microphone_enabled Er slået til") && checks.contains("#txt_camera_enabled Er slået til"))
        assertTrue(checks, checks.contains("#txt_speed_test_progress Gennemført") && checks.contains("Testopkald"))

        AppHost.tap(activity, "Start testopkald")
        val web = shadowOf(activity.findViewById<WebView>(R.id.video_meeting_webview))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("http://127.0.0.1:8765/video?room="))
        // The call page reports that the call ended.
        web.webChromeClient.onConsoleMessage(ConsoleMessage("call_disconnected", web.lastLoadedUrl, 1, ConsoleMessage.MessageLevel.LOG))
        AppHost.idle()

        // Both questions (sound, picture) are open at once; the user answers yes to each.
        val questions = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it as AlertDialog }
        assertTrue(AppHost.screen(activity), questions.size == 2)
        questions.forEach { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppHost.idle() }
        val server = URL("http://127.0.0.1:8765/v18/video_test_test_runs?session_key=" + User.getCurrent().sessionKey).readText()
        // Both yes answers must be stored as GREEN for the test call and the camera; the run is
        // read as raw JSON text.
        assertTrue(server, server.contains("\"testcall_status\":\"GREEN\"") && server.contains("\"camera_status\":\"GREEN\""))
    }
}
