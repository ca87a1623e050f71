package dk.pridenex.mitforloeb.jobs

import android.widget.CheckBox
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Job 44: the synced reminder's days are shown; changed days and days-absent are saved and sent. */
@RunWith(RobolectricTestRunner::class)
class OsteoporosisRemindersJobTest {
    @Test
    fun reminderDaysShowAndChangesReachTheServer() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Påmindelser")
        assertTrue((AppHost.find(a, "#reminder_day_wed_exercise") as CheckBox).isChecked)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#reminder_days_absent 1"))

        AppHost.tap(a, "#reminder_day_fri_exercise")
        AppHost.type(a, "#reminder_days_absent", "3")
        AppHost.tap(a, "#b_save")
        assertEquals("Dine påmindelser blev opdateret!", ShadowToast.getTextOfLatestToast())
        val sent = URL("http://127.0.0.1:8765/v10/osteoporosis_reminders?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, Regex("\"exercise_friday\":\"?true").containsMatchIn(sent) && Regex("\"calcium_days_absent\":\"?3").containsMatchIn(sent))
    }
}
