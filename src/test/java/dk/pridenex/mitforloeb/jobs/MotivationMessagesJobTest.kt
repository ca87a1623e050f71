/*
 * Adds a motivation message through the list's own input and removes it with a long press. The
 * delete keeps the row locally with a deletion time instead of removing it.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.MotivationMessage
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MotivationMessagesJobTest {
    @Test
    fun addAndLongPressDeleteAMotivationMessage() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Motivationsbeskeder")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Du klarer det flot"))

        AppHost.type(a, "#motivation_message_text_new", "Jeg kan godt")
        AppHost.tap(a, "#motivation_message_bttn_new")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Jeg kan godt"))

        // The long press alone removes the message from the list, and no confirmation is tapped.
        AppHost.longPress(a, "Jeg kan godt")
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Jeg kan godt"))
        assertNotNull(SugarRecord.find(MotivationMessage::class.java, "content = ?", "Jeg kan godt").single().deletedAt)
    }
}
