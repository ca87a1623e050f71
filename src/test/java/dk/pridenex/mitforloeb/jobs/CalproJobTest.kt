/*
 * Covers adding a calprotectin value. The list shows the seeded value. While the Calpro app is
 * missing, the add action offers to install it. Once the package is registered with the package
 * manager, the same action launches a view intent whose deep link carries a token.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.Intent
import android.content.pm.PackageInfo
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalproJobTest {
    @Test
    fun addingACalproFetchesATokenAndOpensTheCalproApp() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Mine data")
        AppHost.tap(a, "Calprotectin")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("45mg"))

        AppHost.menu(a, "add_icon")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Vil du installere den nu?"))
        AppHost.tap(a, "Nej")

        // Registering the package makes the Calpro app count as installed, so the add action
        // starts it instead of asking.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.calpro.calprosmartdeeplink" })
        AppHost.menu(a, "add_icon")
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The token is 36 hex digits and dashes, the length of a dashed UUID, and further query
        // parameters follow the ampersand.
        assertTrue(open.dataString, open.dataString!!.matches(Regex("calprosmartdeeplink://\\?token=[0-9a-f-]{36}&.*")))
    }
}
