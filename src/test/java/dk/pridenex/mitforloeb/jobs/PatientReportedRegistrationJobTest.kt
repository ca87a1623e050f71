package dk.pridenex.mitforloeb.jobs

import android.widget.SeekBar
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** Job 39: today's registration of a symptom template, sent to v19/symptom_registrations by the next sync. */
@RunWith(RobolectricTestRunner::class)
class PatientReportedRegistrationJobTest {
    @Test
    fun registeringTodaysSymptomValueReachesTheServer() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine registreringer")
        AppHost.tap(a, "#btn_plus")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Smerter (0)"))

        a.findViewById<SeekBar>(R.id.seekbar_registration).progress = 8
        AppHost.idle()
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Smerter (8)"))

        AppHost.syncAlarm()
        val sent = URL("http://127.0.0.1:8765/v19/symptom_registrations?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, Regex("\"value\":\"?8\"?[,}]").containsMatchIn(sent))
    }
}
