/*
 * Walks the editors of five measurement types under Mine data on one logged-in activity. For each,
 * it checks the local database and what reached the stub server. Each block leaves its editor and
 * list with back, so the next type is tapped from that menu again. Together they cover discarding
 * a new entry, saving defaults, editing a note, sharing, adding to existing data and deleting.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.Spinner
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
        // Deleting a new, unsaved entry just closes it.
        AppHost.menu(a, "add_icon")
        AppHost.menu(a, "delete_icon")
        AppHost.tap(a, "Ja")
        assertTrue(SugarRecord.listAll(BloodSugarMeasurement::class.java).none { it.deletedAt != null })
        AppHost.menu(a, "add_icon")
        AppHost.tap(a, "#myDataSave")
        // Saving an untouched new entry stores 6.0 with prandial 1, and a count of exactly 1 rules
        // out a second stored copy.
        assertEquals(1, SugarRecord.listAll(BloodSugarMeasurement::class.java).count { it.value == 6.0 && it.prandial == 1 })
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("6.0 mmol/l"))
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Peakflow")
        AppHost.tap(a, "425")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Værdi\n425.0"))
        AppHost.type(a, "#svNoteField", "Efter medicin")
        AppHost.tap(a, "#myDataSave")
        // removeSuffix accepts the server's value as either 425 or 425.0.
        assertEquals("425", AppHost.serverRecord("v19/single_values", "note", "Efter medicin").get("value").asString.removeSuffix(".0"))
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Blodtryk")
        AppHost.tap(a, "125/80")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Systolisk\n125.0\nDiastolisk\n80.0\nPuls\n70.0"))
        AppHost.tap(a, "#myDataShare")
        // Sharing sets signedAt on the one stored blood pressure and sends it to the server.
        assertNotNull(SugarRecord.listAll(BloodPressureMeasurement::class.java).single().signedAt)
        assertEquals("80", AppHost.serverRecord("v19/blood_pressures", "systolic", "125").get("diastolic").asString)
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Urinstix")
        AppHost.menu(a, "add_icon")
        AppHost.type(a, "#edtNoteFieldUrinstix", "Morgenurin")
        AppHost.tap(a, "#myDataSave")
        // One urinstix existed before, so adding one makes two.
        assertEquals(2, SugarRecord.listAll(UrinstixMeasurement::class.java).size)
        assertEquals("0101801234", AppHost.serverRecord("v19/urinstixes", "note", "Morgenurin").get("cpr").asString)
        AppHost.syncAlarm()
        // After a full sync the list still has two measuredAt rows, so the reload does not
        // duplicate the new entry.
        assertEquals(AppHost.screen(a), 2, AppHost.screen(a).lines().count { it.startsWith("#measuredAt") })
        a.onBackPressed(); AppHost.idle()

        AppHost.tap(a, "Symptomer")
        AppHost.tap(a, "Kvalme")
        // The spinner opens on the tapped entry's own symptom.
        assertEquals("Kvalme", (AppHost.find(a, "#measurementValueSpinner") as Spinner).selectedItem)
        AppHost.type(a, "#svNoteField", "Ny note")
        AppHost.tap(a, "#myDataSave")
        assertEquals("S2", AppHost.serverRecord("v19/symptoms", "note", "Ny note").get("code").asString)
        AppHost.tap(a, "Kvalme")
        AppHost.menu(a, "delete_icon")
        AppHost.tap(a, "Ja")
        // Deleting a saved entry keeps its row with deletedAt set, and the list no longer shows
        // it.
        assertNotNull(SugarRecord.listAll(Symptom::class.java).single().deletedAt)
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Kvalme"))
    }
}
