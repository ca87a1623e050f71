package dk.pridenex.mitforloeb.jobs

import android.app.AlarmManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import bridavo.SyncService
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.User
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

/** t5's steps: drawer items below the fold, the device's sync alarm, the server's view of a record list. */
object T5Host {
    /** Scrolls the drawer list to the item as a finger would, then taps it. */
    fun drawer(activity: MainActivity, title: String) {
        NavigationDrawerFragment.openDrawer()
        AppHost.idle()
        val at = NavigationDrawerFragment.menuItems.indexOfFirst { it.title == title }
        activity.findViewById<RecyclerView>(activity.resources.getIdentifier("nav_drawer_list", "id", activity.packageName)).scrollToPosition(at)
        AppHost.idle()
        AppHost.tap(activity, title)
    }

    fun loggedIn(controller: ActivityController<MainActivity> = AppHost.launch()): MainActivity {
        val activity = controller.get()
        AppHost.chooseDemoGroup(activity)
        AppHost.logIn(activity)
        if (AppHost.screen(activity).contains("Senere")) AppHost.tap(activity, "Senere")
        return activity
    }

    /** What the device does when the sync alarm is due: the alarm's broadcast, then the service it starts. */
    fun alarmTick() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        (alarms.scheduledAlarms.firstOrNull() ?: throw AssertionError("no sync alarm scheduled")).operation!!.send()
        AppHost.idle()
        val started = shadowOf(app).nextStartedService ?: throw AssertionError("the alarm started no service")
        Robolectric.buildService(SyncService::class.java, started).create().startCommand(0, 1)
        AppHost.idle()
    }

    fun serverList(path: String, sessionKey: String = User.getCurrent().sessionKey!!): String =
            URL("http://127.0.0.1:8765/$path?session_key=$sessionKey").readText()

    fun typeInDialog(activity: MainActivity, text: String) {
        AppHost.visibleViews(activity).filterIsInstance<EditText>().last().setText(text)
        AppHost.idle()
    }
}
