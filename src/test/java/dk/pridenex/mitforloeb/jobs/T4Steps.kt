package dk.pridenex.mitforloeb.jobs

import android.app.AlarmManager
import androidx.recyclerview.widget.RecyclerView
import bridavo.SyncService
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** t4's shared steps: start logged in with the first background sync done, and open a drawer item below the fold. */
object T4Steps {
    fun loggedIn(): MainActivity = AppHost.loggedIn().also { AppHost.syncAlarm() }


    /** Scrolls the view into the window as a finger would, then taps it. */
    fun tapBelowFold(activity: MainActivity, target: String) {
        val v = AppHost.find(activity, target)
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        AppHost.idle()
        AppHost.tap(activity, target)
    }

}
