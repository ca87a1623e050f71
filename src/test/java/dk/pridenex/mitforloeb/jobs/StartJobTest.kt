/*
 * Walks a fresh install through its first screens: the launch screen lists the seed hospitals,
 * choosing the demo group sets the current user's patient group and a pale logo, and a drawer item
 * shows a loaded icon and opens its screen. Steps go through AppHost, and User.getCurrent() checks
 * state that the screen does not show.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Test
    fun freshInstallListsHospitalsAndChosenGroupFillsTheDrawer() {
        val activity = AppHost.launch().get()
        val first = AppHost.screen(activity)
        assertTrue(first, first.contains("Testhospital Nord") && first.contains("Testhospital Syd"))

        AppHost.chooseDemoGroup(activity)
        assertEquals(1L, User.getCurrent().currentPatientGroupId)
        // The group's placeholder logo behind every screen is a pale shade, so text over it stays readable.
        val logo = activity.findViewById<android.widget.ImageView>(dk.pridenex.mitforloeb.R.id.activity_main_logo)
        val bitmap = (logo.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val centre = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // Shifts 16, 8 and 0 take the red, green and blue bytes, and each must be at least 0xE0.
        // So 0xFFF0F0F0 passes, and 0xFFD0F0F0 fails on red.
        assertTrue(Integer.toHexString(centre), listOf(16, 8, 0).all { (centre shr it and 0xFF) >= 0xE0 })
        // Each drawer item shows the icon its group data names, fetched from the server.
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        val icon = (AppHost.find(activity, "Kontakt").parent as android.view.View).findViewById<android.widget.ImageView>(dk.pridenex.mitforloeb.R.id.topic_icon)
        assertTrue(((icon.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.width ?: 0) > 0)
        AppHost.drawer(activity, "Kontakt")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Kontakt"))
    }
}
