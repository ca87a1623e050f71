/*
 * Opens the message inbox and checks its threads and its new-message button. It then checks that
 * upload progress still reaches the list after the activity is paused and resumed, and that the
 * info menu shows the disclaimer. The activity controller is kept so that the pause and resume go
 * through the real lifecycle.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.model.Message
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxJobTest {
    @Test
    fun inboxListsThreadsAndShowsTheDisclaimer() {
        val c = AppHost.launch()
        val a = AppHost.loggedIn(c)
        AppHost.drawer(a, "Beskeder")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Din næste tid") && s.contains("Prøvesvar") && s.contains("Læge Hansen"))
        assertTrue(s, AppHost.find(a, "#fabCreateMessage").isShown)

        // Back from the background, the list still shows a video's upload progress.
        AppHost.tap(a, "Prøvesvar")
        a.onBackPressed(); AppHost.idle()
        c.pause().resume()
        // The broadcast names the message by its server id, so the id is read from the stored row.
        val serverId = SugarRecord.find(Message::class.java, "uuid = ?", "m-2").single().serverID.toString()
        // A broadcast with progress 40 for that message must make the list show its progress bar.
        a.sendBroadcast(Intent(VideoUploadService.TAG).putExtra("server_id", serverId).putExtra("progress", 40))
        AppHost.idle()
        assertTrue(AppHost.screen(a), AppHost.find(a, "#uploadProgress").isShown)
        AppHost.menu(a, "info_icon")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("kontakt afdelingen ved akutte"))
    }
}
