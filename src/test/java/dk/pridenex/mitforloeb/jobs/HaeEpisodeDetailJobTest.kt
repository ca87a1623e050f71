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

/** Job 47: an episode's details, treatments and severities; a treatment needs a batch number. */
@RunWith(RobolectricTestRunner::class)
class HaeEpisodeDetailJobTest {
    @Test
    fun episodeShowsDetailsAndTreatmentNeedsBatchNumber() {
        val a = T4Steps.loggedIn()
        AppHost.drawer(a, "HAE anfaldskalender")
        T4Steps.tapBelowFold(a, "Ansigt")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#episodeTrigger Stress"))

        T4Steps.tapBelowFold(a, "Behandlinger")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Medicin A"))
        T4Steps.tapBelowFold(a, "#bNewTreatment")
        T4Steps.tapBelowFold(a, "#bSave")
        assertTrue((AppHost.find(a, "#batchNumber") as EditText).error != null)
        AppHost.type(a, "#batchNumber", "B456")
        T4Steps.tapBelowFold(a, "#bSave")
        assertEquals(1, SugarRecord.find(HaeTreatment::class.java, "batch_id = ? AND episode_id = ?", "B456", "90").size)
        assertEquals(2, SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", "90").size)

        T4Steps.tapBelowFold(a, "Sværhedsgrader")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Sværhedsgrader"))
        T4Steps.tapBelowFold(a, "#bNew")
        (AppHost.find(a, "#severityLevelDropdown") as Spinner).setSelection(2)
        T4Steps.tapBelowFold(a, "#bSave")
        AppHost.syncAlarm()
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#severityValue 2"))
        assertEquals("0101801234", T2Host.record("v15/hae_severities", "value", "2").get("cpr").asString)
    }
}
