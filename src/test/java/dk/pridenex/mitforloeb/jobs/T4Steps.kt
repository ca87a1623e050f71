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
    fun loggedIn(): MainActivity {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.logIn(activity)
        if (AppHost.screen(activity).contains("#button2 Senere")) AppHost.tap(activity, "Senere")
        syncTick()
        return activity
    }

    /** What the device does when the sync alarm is due: the alarm's broadcast, then the service it starts. */
    fun syncTick() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.first().operation!!.send()
        AppHost.idle()
        Robolectric.buildService(SyncService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        AppHost.idle()
    }

    /** Scrolls the view into the window as a finger would, then taps it. */
    fun tapBelowFold(activity: MainActivity, target: String) {
        val v = AppHost.find(activity, target)
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        AppHost.idle()
        AppHost.tap(activity, target)
    }

    fun open(activity: MainActivity, title: String) {
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        val at = NavigationDrawerFragment.menuItems.indexOfFirst { it.title == title }
        activity.findViewById<RecyclerView>(dk.pridenex.mitforloeb.R.id.nav_drawer_list).scrollToPosition(at)
        AppHost.idle()
        AppHost.tap(activity, title)
    }
}
