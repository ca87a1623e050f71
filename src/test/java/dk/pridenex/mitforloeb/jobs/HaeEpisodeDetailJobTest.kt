/*
 * Drives the logged-in app through one HAE episode's detail screens by tapping labels and ids
 * through AppHost. It then checks the screen text, the rows stored locally and the test server's
 * records. The single test runs in a fixed order. First it checks the existing episode's trigger.
 * Then, on the treatments tab, a save is refused and then accepted. On the severities tab, a new
 * severity is sent up by a sync. Last, the clinic creates an episode and a treatment on the
 * server. Later steps depend on state left by earlier ones, so the steps cannot be reordered
 * freely.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.EditText
import android.widget.Spinner
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.HaeSeverity
import dk.pridenex.model.HaeTreatment
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An episode's details, treatments and severities; a treatment needs a batch number. */
@RunWith(RobolectricTestRunner::class)
class HaeEpisodeDetailJobTest {
    @Test
    fun episodeShowsDetailsAndTreatmentNeedsBatchNumber() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "HAE anfaldskalender")
        AppHost.tap(a, "Ansigt")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#episodeTrigger Stress"))

        AppHost.tap(a, "Behandlinger")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Medicin A"))
        AppHost.tap(a, "#bNewTreatment")
        AppHost.tap(a, "#bSave")
        // Saving with an empty batch field is refused by putting an error on that field, not by
        // storing a row.
        assertTrue((AppHost.find(a, "#batchNumber") as EditText).error != null)
        AppHost.type(a, "#batchNumber", "B456")
        AppHost.tap(a, "#bSave")
        // Exactly one stored treatment matches the typed batch under the queried episode_id.
        assertEquals(1, SugarRecord.find(HaeTreatment::class.java, "batch_id = ? AND episode_id = ?", "B456", "90").size)
        // The treatment save leaves the severities untouched, and this count is taken before a new
        // one is added below.
        assertEquals(2, SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", "90").size)

        AppHost.tap(a, "Sværhedsgrader")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Sværhedsgrader"))
        AppHost.tap(a, "#bNew")
        (AppHost.find(a, "#severityLevelDropdown") as Spinner).setSelection(2)
        AppHost.tap(a, "#bSave")
        AppHost.syncAlarm()
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#severityValue 2"))
        assertEquals("0101801234", AppHost.serverRecord("v15/hae_severities", "value", "2").get("cpr").asString)

        // A treatment the clinic recorded on an episode without a severity opens for editing.
        AppHost.clinicSets("v15/hae_episodes", null, "hae_episode", mapOf("trigger" to "Kulde", "location" to "Hals",
                "occurred_at" to "2026-12-10T07:00:00.000+0100"))
        // The server assigns the episode's id, so the clinic's treatment can only point to it
        // after the id is read back.
        val episodeId = AppHost.serverRecord("v15/hae_episodes", "trigger", "Kulde").get("server_id").asString
        AppHost.clinicSets("v15/hae_treatments", null, "hae_treatment", mapOf("episode_id" to episodeId, "medication" to "Medicin A",
                "dosage" to "1", "dosage_other" to "", "batch_id" to "C789", "treatment_type" to "acute",
                "treated_at" to "2026-12-10T08:00:00.000+0100"))
        // The sync pulls the clinic's records down before the list is reopened to show them.
        AppHost.syncAlarm()
        AppHost.drawer(a, "HAE anfaldskalender")
        AppHost.tap(a, "Hals")
        AppHost.tap(a, "Behandlinger")
        AppHost.tap(a, "#bEdit")
        assertEquals("C789", (AppHost.find(a, "#batchNumber") as EditText).text.toString())
    }
}
