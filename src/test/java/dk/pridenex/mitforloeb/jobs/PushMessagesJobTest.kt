/*
 * Feeds push messages straight into NotificationService and checks where each one appears. While
 * the activity is in front, a message push opens an in-app dialog and a video meeting push puts
 * nothing on screen. Once the activity is stopped, pushes become system notifications. The local
 * push helper builds a RemoteMessage from a Bundle with title, message and payload keys. It then
 * idles so the result is visible before the next assertion.
 */
package dk.pridenex.mitforloeb.jobs

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesJobTest {
    @Test
    fun pushShowsADialogInTheAppAndANotificationOnItsChannelWhenTheAppIsAway() {
        val controller = AppHost.launch()
        val activity = AppHost.loggedIn(controller)
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        fun push(title: String, message: String, payload: String) {
            service.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", title); putString("message", message); putString("payload", payload) }))
            AppHost.idle()
        }
        push("Ny besked", "Du har fået svar fra afdelingen", """{"push_type":"Message","action":"show"}""")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Du har fået svar fra afdelingen"))
        AppHost.tap(activity, "Ok")
        push("Videomøde", "Lægen er klar", """{"push_type":"VideoMeeting","action":"start"}""")
        // A video meeting push that arrives while the app is in front shows none of its text on
        // screen.
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("Lægen er klar"))

        // Pausing and stopping the activity makes the app count as away, so the next pushes go to
        // the notification manager.
        controller.pause().stop()
        push("Videomøde", "Lægen er klar", """{"push_type":"VideoMeeting","action":"start"}""")
        push("Ny besked", "Du har fået svar fra afdelingen", """{"badgeCount":2}""")
        val shown = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // The video meeting push is posted under id 1 and on its own channel, separate from
        // ordinary messages.
        assertEquals("VIDEO_MEETING", shown.getNotification(1).channelId)
        assertEquals("Lægen er klar", shown.getNotification(1).extras.getString(Notification.EXTRA_TEXT))
        // The badgeCount of 2 in the payload becomes the number on the notification posted under
        // id 4.
        assertEquals(2, shown.getNotification(4).number)
    }
}
