package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.BloodPressureMeasurement
import dk.pridenex.model.BloodSugarMeasurement
import dk.pridenex.model.Symptom
import dk.pridenex.model.UrinstixMeasurement
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryEditorsJobTest {
    @Test
    fun editorsSaveShareAndDeleteEntries() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine data")

        AppHost.tap(a, "Blodsukker")
        AppHost.menu(a, "add_icon")
        AppHost.tap(a, "#myDataSave")
        assertEquals(1, SugarRecord.listAll(BloodSugarMeasurement::class.java).count { it.value == 6.0 && it.prandial == 1 })
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("6.0 mmol/l"))
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Blodtryk")
        AppHost.tap(a, "125/80")
        AppHost.tap(a, "#myDataShare")
        assertNotNull(SugarRecord.listAll(BloodPressureMeasurement::class.java).single().signedAt)
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Urinstix")
        AppHost.menu(a, "add_icon")
        AppHost.tap(a, "#myDataSave")
        assertEquals(2, SugarRecord.listAll(UrinstixMeasurement::class.java).size)
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Symptomer")
        AppHost.tap(a, "Kvalme")
        AppHost.menu(a, "delete_icon")
        AppHost.tap(a, "Ja")
        assertNotNull(SugarRecord.listAll(Symptom::class.java).single().deletedAt)
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Kvalme"))
    }
}
