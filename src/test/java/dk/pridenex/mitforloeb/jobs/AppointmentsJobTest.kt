/*
 * Checks the appointments list. Past appointments stay hidden until the filter includes them, a
 * row's status strip takes its colour from the data, and the info menu explains the colours. An
 * appointment is posted to the stub server only after login, so it can appear only through the
 * sync the screen runs on its first visit.
 */
package dk.pridenex.mitforloeb.jobs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class AppointmentsJobTest {
    @Test
    fun listHidesPastUntilFilteredAndExplainsItsColours() {
        val activity = AppHost.loggedIn()
        // The clinic books a new appointment after the login's sync: the screen's own sync brings it on the first visit.
        AppHost.clinicSets("v18/appointments/", null, "appointment", mapOf("cpr" to "0101801234", "title" to "Scanning",
                "meetingplace" to "Røntgen", "confirmation_at" to "2027-01-20T10:00:00.000+0100", "color" to "3F7FBF", "status" to "booked"))
        AppHost.drawer(activity, "Aftaler")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Om dine aftaler"))
        AppHost.tap(activity, "OK")
        val upcoming = AppHost.screen(activity)
        // Blodprøvetagning must stay hidden here, since past appointments are shown only after
        // filtering.
        assertTrue(upcoming, upcoming.contains("Ambulatorium 3") && upcoming.contains("Røntgen") && upcoming.contains("Tandklinikken") && !upcoming.contains("Blodprøvetagning"))
        // The row is the grandparent of the text view holding the place, so this reads that row's
        // own strip and not another row's.
        val row = AppHost.find(activity, "Ambulatorium 3").parent.parent as View
        // The Ambulatorium 3 row's strip must be a ColorDrawable holding exactly the colour
        // 3F7FBF.
        assertEquals(Color.parseColor("#3F7FBF"), (row.findViewById<View>(R.id.statusColor).background as ColorDrawable).color)

        AppHost.menu(activity, "filter_icon")
        AppHost.tap(activity, "Aftaler inkl. tidligere aftaler")
        AppHost.tap(activity, "Ok")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Blodprøvetagning"))

        AppHost.menu(activity, "info_icon")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Om farver"))
        // Opening and closing the legend asset only checks that the file exists, because open
        // throws if it is missing.
        activity.assets.open("appointments_legend.html").close()
    }
}
