/*
 * Confirms starting a questionnaire from a template and checks that exactly one self-initiated
 * questionnaire is stored, with the template's title. It also checks that the form offers to
 * finish. Cancelling from the menu and confirming then sets that questionnaire's cancelledAt.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.Questionnaire
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starting a self-initiated questionnaire from its template, then cancelling the answer from the menu. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireSelfInitiatedJobTest {
    @Test
    fun templateStartsOwnQuestionnaireWhichCanBeCancelled() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Egne spørgeskemaer")
        AppHost.tap(a, "Symptomskema (Deles ikke)")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Vil du påbegynde spørgeskemaet Symptomskema"))
        AppHost.tap(a, "Ja")
        // single fails on zero or several matches, so starting from the template must create
        // exactly one self-initiated questionnaire.
        val own = SugarRecord.listAll(Questionnaire::class.java).single { it.selfInitiated }
        assertEquals("Symptomskema", own.title)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#save Afslut"))

        AppHost.menu(a, "menu_questionnaire_cancel")
        AppHost.tap(a, "Ja")
        // The cancelled questionnaire stays in local storage and is only marked with cancelledAt.
        assertNotNull(SugarRecord.listAll(Questionnaire::class.java).single { it.selfInitiated }.cancelledAt)
    }
}
