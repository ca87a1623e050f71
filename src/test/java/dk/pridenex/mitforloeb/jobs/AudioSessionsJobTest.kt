/*
 * Checks the recorded-consultation flow from the Dialog tab. The list shows the clinician and a
 * listed length. Opening the entry gives the server's recording to the device media player. The
 * session screen then shows the length that player reports.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class AudioSessionsJobTest {
    @Test
    fun recordedConsultationIsListedFromTheBottomTabAndPlaysTheServersRecording() {
        // The device's media player: reads the recording at the app's URL (8 kHz 8-bit WAV, so bytes / 8 = ms).
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val url = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            // The URL was read by reflection from the private dataSource field of Robolectric's
            // DataSource, and readBytes fetches the whole recording the app would play.
            val wav = URL(url).readBytes()
            // Bytes 40 to 43 of a canonical 44-byte WAV header hold the little-endian size of the
            // sample data. For example, 8000 bytes give 1000 ms, which is the "1 sekunder" checked
            // below. The second argument, 0, is the preparation delay.
            ShadowMediaPlayer.MediaInfo(ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int / 8, 0)
        }
        val activity = AppHost.loggedIn()
        AppHost.tap(activity, "Dialog")
        val list = AppHost.screen(activity)
        // The list's 00:12:30 is not the one second the recording yields, so the two screens are
        // checked for different lengths.
        assertTrue(list, list.contains("Læge Hansen") && list.contains("00:12:30"))
        AppHost.tap(activity, "Læge Hansen")
        val session = AppHost.screen(activity)
        assertTrue(session, session.contains("#session_clinician Læge Hansen") && session.contains("Konsultation d.") &&
                session.contains("#session_duration 1 sekunder"))
    }
}
