/*
 * Walks the message screens: sending a question, keeping or discarding an unsent one when leaving
 * with back, opening a reply in a thread, and the video upload queue. The first parts go through
 * the UI and the database. The last part fills PendingVideoUploads by hand and stops the stub
 * server so every upload fails. It then runs the upload services itself, because Robolectric only
 * records started services.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.model.Message
import dk.pridenex.model.PendingVideoUploads
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComposeMessageJobTest {
    @Test
    fun newMessageIsSentAndAnUnsentOneKeptAsDraft() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Beskeder")
        AppHost.tap(a, "#fabCreateMessage")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Spørgsmål"))
        AppHost.type(a, "#newMessageContent", "Må jeg spise før blodprøven?")
        AppHost.tap(a, "#newMessageSend")
        // single() also proves that sending stored the message exactly once.
        val sent = SugarRecord.find(Message::class.java, "content = ?", "Må jeg spise før blodprøven?").single()
        assertEquals("Spørgsmål", sent.subject)
        assertTrue("the sync should have pushed it", sent.serverID > 0)

        AppHost.tap(a, "#fabCreateMessage")
        AppHost.type(a, "#newMessageContent", "Halvt skrevet")
        // Back on an edited new message asks whether to keep it, and Ja keeps it as a draft.
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Ja")
        assertTrue(SugarRecord.find(Message::class.java, "content = ?", "Halvt skrevet").single().isDraft)
        // Tapping the draft reopens the editor with its text and a visible send button.
        AppHost.tap(a, "Halvt skrevet")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Halvt skrevet") && AppHost.find(a, "#newMessageSend").isShown)
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Ja")
        // A new message not kept as a draft leaves the inbox on screen.
        AppHost.tap(a, "#fabCreateMessage")
        AppHost.type(a, "#newMessageContent", "Glem det")
        a.onBackPressed(); AppHost.idle()
        AppHost.tap(a, "Nej")
        assertTrue(AppHost.screen(a), AppHost.find(a, "#fabCreateMessage").isShown)

        // A reply shows the thread's earlier messages under the form.
        AppHost.scrollList(a, "inboxRecyclerView", 3)
        // The inbox is scrolled first because a RecyclerView only has views for rows in its
        // visible range.
        AppHost.tap(a, "Din næste tid")
        AppHost.tap(a, "#replyToMessage")
        val thread = AppHost.find(a, "#rcvMessages") as androidx.recyclerview.widget.RecyclerView
        // A nonzero height and at least one child show that the thread's rows were actually laid
        // out, not just that the list exists.
        assertTrue(thread.height > 0 && thread.childCount > 0)

        // Every pending video starts its upload, and one that fails stays pending for the next sync.
        val videos = SugarRecord.find(Message::class.java, "server_id > 0").take(3)
        videos.forEach { m ->
            m.videoFilePath = File(a.filesDir, "${m.uuid}.mp4").apply { writeBytes(ByteArray(8)) }.path
            m.save()
            PendingVideoUploads.getInstance().addMessageToStack(m.uuid)
        }
        // With the server stopped, every upload attempt fails, which is the case checked below.
        AppHost.server.stop()
        VideoUploadService.pushPendingUploads(a)
        // generateSequence stops at the first null, so this drains every service start recorded so
        // far and runs each VideoUploadService through create and startCommand.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .filter { it.component?.className == VideoUploadService::class.java.name }
                .forEach { Robolectric.buildService(VideoUploadService::class.java, it).create().startCommand(0, 1) }
        AppHost.idle()
        // Comparing sets ignores order and repeats: exactly the queued uuids must still be pending
        // after the failed runs.
        assertEquals(videos.map { it.uuid }.toSet(), PendingVideoUploads.getInstance().getMessages().toSet())
    }
}
