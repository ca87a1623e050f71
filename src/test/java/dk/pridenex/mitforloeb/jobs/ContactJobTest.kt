/*
 * Checks the contact screen with only a demo group chosen and no login. It lists the address,
 * staff and phone. The out-of-hours entry dials straight out, and tapping the address opens the
 * map.
 */
package dk.pridenex.mitforloeb.jobs

import android.Manifest
import android.content.Intent
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactJobTest {
    @Test
    fun contactListsAddressStaffAndPhonesDialsAndOpensMap() {
        val a = AppHost.launch().get()
        AppHost.chooseDemoGroup(a)
        AppHost.drawer(a, "Kontakt")
        val s = AppHost.screen(a)
        assertTrue(s, s.contains("Testvej 1") && s.contains("Anna Test 1") && s.contains("11223344"))

        // Granting CALL_PHONE lets the app start ACTION_CALL, which the intent check below
        // expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        AppHost.tap(a, "Vagten")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Uden for åbningstid"))
        // #button1 is the id of an AlertDialog's positive button.
        AppHost.tap(a, "#button1")
        val call = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:55667788", call.dataString)

        AppHost.tap(a, "Testvej 1")
        assertEquals("Kort", a.title.toString())
    }
}
