/*
 * Creates, edits and deletes a diary note through the editor, checking the stored Note rows after
 * each step. The edit must update the same row and keep its original writing time. The delete is
 * soft, so the row is looked up by a null deleted_at.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.Note
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteEditorJobTest {
    @Test
    fun noteIsSavedFoundUpdatedAndDeletedThroughTheEditor() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Dagbog")
        AppHost.menu(a, "add_icon")
        AppHost.type(a, "#edtSubject", "Svimmel")
        AppHost.type(a, "#edtContent", "Svimmel om morgenen")
        AppHost.tap(a, "#imgDoneNote")

        // The note is stored under the logged-in patient's CPR.
        val saved = SugarRecord.find(Note::class.java, "title = ? and cpr = ?", "Svimmel", "0101801234").single()
        assertEquals("Svimmel om morgenen", saved.content)
        assertNotNull(saved.writtenAt)
        assertNull(saved.deletedAt)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Svimmel"))

        AppHost.tap(a, "Svimmel")
        AppHost.type(a, "#edtContent", "Svimmel hele dagen")
        AppHost.tap(a, "#imgDoneNote")
        val updated = SugarRecord.find(Note::class.java, "title = ?", "Svimmel").single()
        // The same id shows that the edit updated the row instead of adding a second one.
        assertEquals(saved.id, updated.id)
        assertEquals("Svimmel hele dagen", updated.content)
        assertEquals(saved.writtenAt, updated.writtenAt)

        AppHost.tap(a, "Svimmel")
        AppHost.tap(a, "#imgDeleteNote")
        // Deleting asks for confirmation, which is answered with the 'Ja' button.
        AppHost.tap(a, "Ja")
        assertTrue(SugarRecord.find(Note::class.java, "title = ? and deleted_at is null", "Svimmel").isEmpty())
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Svimmel"))
    }
}
