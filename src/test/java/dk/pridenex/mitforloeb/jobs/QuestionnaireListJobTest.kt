/*
 * Checks the two sections of the questionnaire list by their order in the screen dump. Each regex
 * needs the header followed on the very next line by the first title in that section.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Unanswered questionnaires with their dates, and the self-initiated templates under "Øvrige". */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireListJobTest {
    @Test
    fun listShowsUnansweredQuestionnaireAndSelfInitiatedTemplate() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Spørgeskemaer")
        val s = AppHost.screen(a)
        assertTrue(s, Regex("Ubesvarede spørgeskemaer\n#questionnaire_title Trivsel").containsMatchIn(s))
        // The date is matched together with its view id, so it must be the questionnaire's expiry
        // and not some other date.
        assertTrue(s, s.contains("#questionnaire_expires_at 28/2 - 2027"))
        assertTrue(s, Regex("Øvrige spørgeskemaer\n#questionnaire_title Symptomskema").containsMatchIn(s))
    }
}
