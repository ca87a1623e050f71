package dk.pridenex.mitforloeb.jobs

import android.widget.SeekBar
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.URL

/** Today's registration of a symptom template, sent to v19/symptom_registrations by the next sync. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the day circles are checked as drawn
class PatientReportedRegistrationJobTest {
    @Test
    fun registeringTodaysSymptomValueReachesTheServer() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine registreringer")
        // The seed's medium registrations make the 14th and 15th yellow circles, each number on one line.
        for (day in listOf("14", "15")) {
            val b = AppHost.find(a, day) as android.widget.Button
            val drawn = android.graphics.Bitmap.createBitmap(b.width, b.height, android.graphics.Bitmap.Config.ARGB_8888)
            b.draw(android.graphics.Canvas(drawn))
            assertEquals(0xFFFFD54F.toInt(), drawn.getPixel(b.width / 2, b.height / 5))
            assertEquals(1, b.lineCount)
        }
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
