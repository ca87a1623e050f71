/*
 * Opens a seeded relation from the relatives screen and checks that its editor offers deletion. It
 * then turns off the messages module's switch and saves. Last, it checks that the server's
 * relation holds exactly the remaining modules.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.Switch
import android.widget.TextView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the drawer and lists show every row
class RelativeModulesJobTest {
    @Test
    fun relativesModuleAccessIsEdited() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Pårørende")
        AppHost.tap(activity, "Rita Testesen")
        // The label beside the delete icon is the second child of their shared parent.
        assertEquals("Slet", (AppHost.find(activity, "#img_relative_delete").parent as android.view.ViewGroup).let { (it.getChildAt(1) as TextView).text.toString() })

        // The switch is searched for inside the row holding the module's label, because every
        // module row has a switch with the same id.
        val row = (AppHost.find(activity, "Beskeder") as TextView).parent as android.view.View
        val switch = row.findViewById<Switch>(R.id.switch_module_selected)
        assertEquals(true, switch.isChecked)
        switch.performClick()
        AppHost.tap(activity, "#img_relative_done")
        // The modules are compared as sets, so their order in the list does not matter, but any
        // extra or missing module fails the test.
        assertEquals(setOf("MyAppointments", "VideoMeeting"),
                AppHost.serverRecord("v17/relative_relations", "name", "Rita Testesen").get("enabled_modules").asString.split(",").toSet())
    }
}
