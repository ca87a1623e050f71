/*
 * Checks both branches of opening a rehab program. Without the rehab app installed, the tap sends
 * the user to its store listing. Once the package manager knows a launcher activity for that
 * package, the same tap launches it with a session token extra.
 */
package dk.pridenex.mitforloeb.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RehabJobTest {
    @Test
    fun programOffersTheStoreWithoutTheRehabAppAndOpensItWithATokenWhenInstalled() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Genoptræning")
        AppHost.tap(activity, "Genoptræning af knæ")
        AppHost.tap(activity, "Hent nu")
        // nextStartedActivity removes the intent it returns, so the later read sees only the
        // launch that follows.
        assertEquals("market://details?id=dk.pridenex.genoptraendk", shadowOf(activity).nextStartedActivity?.dataString)

        val rehab = ComponentName("dk.pridenex.genoptraendk", "dk.pridenex.genoptraendk.Main")
        // Registering the activity with a MAIN/LAUNCHER filter makes the shadow package manager
        // report the rehab app as installed and launchable.
        shadowOf(activity.packageManager).addActivityIfNotPresent(rehab)
        shadowOf(activity.packageManager).addIntentFilterForActivity(rehab, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        AppHost.tap(activity, "Genoptræning af knæ")
        val launch = shadowOf(activity).nextStartedActivity
        // The package is taken from the intent, or else from its component, so either form of
        // launch intent passes.
        assertEquals("dk.pridenex.genoptraendk", launch?.`package` ?: launch?.component?.packageName)
        // Only the token's length is checked, not its value.
        assertTrue(launch.getStringExtra("session_key_for_rehab")!!.length > 10)
    }
}
