/*
 * Works through creating and then editing an HAE episode in one ordered test. It checks the field
 * errors, the screen and what the test server received. An empty save only marks the trigger
 * field. A filled save posts the episode, which the test reads back from the server's listing for
 * the current session key. The edit step opens an existing episode, changes its trigger and
 * confirms that fields the form did not touch still reach the server unchanged.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.CheckBox
import android.widget.EditText
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** A new HAE episode needs a trigger; saved, it is listed and sent; editing changes the trigger and keeps the medical contact. */
@RunWith(RobolectricTestRunner::class)
class HaeEpisodeModifyJobTest {
    @Test
    fun episodeWithoutTriggerIsRefusedThenCreatedAndEdited() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "HAE anfaldskalender")
        AppHost.tap(a, "#bNewEpisode")
        AppHost.tap(a, "#bSave")
        // The refusal appears as the field's error text, not as a dialog.
        assertEquals("Skal udfyldes!", (AppHost.find(a, "#trigger") as EditText).error?.toString())

        AppHost.type(a, "#trigger", "Kulde")
        AppHost.tap(a, "#bSave")
        val sent = URL("http://127.0.0.1:8765/v15/hae_episodes?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, sent.contains("\"trigger\":\"Kulde\""))
        // Two rows with an occurrence date show that the new episode joined the one already
        // listed.
        assertTrue(AppHost.screen(a), AppHost.screen(a).lines().count { it.startsWith("#occurredAt") } == 2)

        AppHost.tap(a, "Ansigt")
        AppHost.tap(a, "#bEditEpisode")
        assertEquals("Stress", (AppHost.find(a, "#trigger") as EditText).text.toString())
        assertTrue((AppHost.find(a, "Egen læge") as CheckBox).isChecked)
        AppHost.type(a, "#trigger", "Tandlæge")
        AppHost.tap(a, "#bSave")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#episodeTrigger Tandlæge"))
        val edited = AppHost.serverRecord("v15/hae_episodes", "trigger", "Tandlæge")
        // The hours of absence were never typed here, so this shows the edit kept the stored
        // value.
        assertEquals("4", edited.get("hours_absence").asString)
        // The checked contact is stored as its label with a trailing '#'.
        assertEquals("Egen læge#", edited.get("medical_contact").asString)

        // A saved "other" warning shows its text again on the next edit.
        AppHost.tap(a, "#bEditEpisode")
        AppHost.tap(a, "Andet (udspecificer)")
        AppHost.type(a, "#etWarningOther", "Kløe")
        AppHost.tap(a, "#bSave")
        AppHost.tap(a, "#bEditEpisode")
        assertEquals("Kløe", (AppHost.find(a, "#etWarningOther") as EditText).text.toString())
    }
}
