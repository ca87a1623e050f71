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
        assertTrue((AppHost.find(a, "#batchNumber") as EditText).error != null)
        AppHost.type(a, "#batchNumber", "B456")
        AppHost.tap(a, "#bSave")
        assertEquals(1, SugarRecord.find(HaeTreatment::class.java, "batch_id = ? AND episode_id = ?", "B456", "90").size)
        assertEquals(2, SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", "90").size)

        AppHost.tap(a, "Sværhedsgrader")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Sværhedsgrader"))
        AppHost.tap(a, "#bNew")
        (AppHost.find(a, "#severityLevelDropdown") as Spinner).setSelection(2)
        AppHost.tap(a, "#bSave")
        AppHost.syncAlarm()
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#severityValue 2"))
        assertEquals("0101801234", AppHost.serverRecord("v15/hae_severities", "value", "2").get("cpr").asString)
    }
}
