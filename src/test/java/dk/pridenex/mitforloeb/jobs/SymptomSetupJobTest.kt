/*
 * Runs the symptom template screens in one pass and checks the database through SugarRecord as
 * well as the screen. Templates are found by title, and reminders through the notification
 * record's weekday flags.
 */
package dk.pridenex.mitforloeb.jobs

import android.view.ViewGroup
import android.widget.Switch
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.PatientReportedSymptomNotification
import dk.pridenex.model.PatientReportedSymptomTemplate
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** New symptom (blank name refused), archiving it, the archived list and a weekday reminder. */
@RunWith(RobolectricTestRunner::class)
class SymptomSetupJobTest {
    @Test
    fun blankNameIsRefusedThenNamedSymptomIsSavedArchivedAndReminderDaySet() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine registreringer")
        AppHost.tap(a, "+ Nyt symptom")
        // Saving with no name must show a toast and stay on the editor, which the check below
        // confirms because the name field is still showing.
        AppHost.menu(a, "save_icon")
        assertEquals("Symptomet mangler navn", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#edt_template_name"))

        AppHost.type(a, "#edt_template_name", "Kvalme")
        AppHost.menu(a, "save_icon")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#txt_template_title Kvalme"))
        assertEquals(1, SugarRecord.find(PatientReportedSymptomTemplate::class.java, "title = ?", "Kvalme").size)

        AppHost.tap(a, "Kvalme")
        AppHost.tap(a, "#switch_template_archive")
        AppHost.menu(a, "save_icon")
        // The count is exact, so an archived template already in the seed data would break this
        // check.
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#txt_templates_archived_num 1"))
        AppHost.tap(a, "#layout_symptom_archived")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Kvalme"))
        a.onBackPressed(); AppHost.idle()

        // The weekday row is the parent of its day label, and its switch is the first Switch among
        // that row's direct children.
        val tuesday = AppHost.find(a, "Tirsdag").parent as ViewGroup
        val switch = (0 until tuesday.childCount).map { tuesday.getChildAt(it) }.first { it is Switch }
        switch.performClick() // the row's switch; its id repeats in every row
        AppHost.idle()
        // first() assumes a notification record exists and throws if none was saved; the day's
        // switch must have set tuesday on it.
        assertEquals(true, SugarRecord.listAll(PatientReportedSymptomNotification::class.java).first().tuesday)
    }
}
