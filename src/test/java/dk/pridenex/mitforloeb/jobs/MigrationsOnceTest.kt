package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.Note
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationsOnceTest {
    @Test
    fun migrationsBuildAFreshDatabaseOnceAndItsRowsSurviveTheNextStart() {
        val controller = AppHost.launch()
        AppHost.chooseDemoGroup(controller.get())
        val note = Note()
        note.title = "Før genstart"
        note.save()
        controller.pause().stop().destroy()

        // Re-running the schema migration on the existing tables would fail, and the app would then
        // start over on a new, empty database.
        val again = AppHost.launch().get()
        assertEquals(1, SugarRecord.find(Note::class.java, "title = ?", "Før genstart").size)
        assertEquals(1L, SugarRecord.first(User::class.java).currentPatientGroupId)
        assertTrue(AppHost.screen(again), !AppHost.screen(again).contains("Vælg hospital"))
    }
}
