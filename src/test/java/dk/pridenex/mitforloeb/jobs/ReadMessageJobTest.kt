/*
 * Opens a seeded message and checks that opening it sets its readAt. It then starts a reply in
 * that thread. After a pause and resume, an upload progress broadcast for the message still shows
 * the progress bar. A typed reply appears on screen and is stored as a second message in the same
 * thread.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.model.Message
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadMessageJobTest {
    @Test
    fun openingAMessageMarksItReadAndReplyStartsAThread() {
        val c = AppHost.launch()
        val a = AppHost.loggedIn(c)
        AppHost.drawer(a, "Beskeder")
        AppHost.tap(a, "Prøvesvar")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Læge Hansen"))
        // The message is looked up by its uuid in local storage, so the read mark is saved locally
        // as soon as the message opens.
        assertNotNull(SugarRecord.find(Message::class.java, "uuid = ?", "m-2").single().readAt)

        AppHost.tap(a, "#replyToMessage")
        // Back from the background, the thread still shows a video's upload progress.
        c.pause().resume()
        // The broadcast names the message by its server id, which is read from the stored message,
        // so the thread screen can match the progress to it.
        val serverId = SugarRecord.find(Message::class.java, "uuid = ?", "m-2").single().serverID.toString()
        a.sendBroadcast(Intent(VideoUploadService.TAG).putExtra("server_id", serverId).putExtra("progress", 40))
        AppHost.idle()
        assertTrue(AppHost.screen(a), AppHost.find(a, "#uploadProgress").isShown)
        AppHost.type(a, "#newMessageContent", "Tak for svaret")
        AppHost.tap(a, "#newMessageSend")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Tak for svaret"))
        // Two stored messages with the thread's uuid: the original and the reply.
        assertTrue(SugarRecord.find(Message::class.java, "thread_uuid = ?", "t-2").size == 2)
    }
}
