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



    fun serverList(path: String, sessionKey: String = User.getCurrent().sessionKey!!): String =
            URL("http://127.0.0.1:8765/$path?session_key=$sessionKey").readText()

    fun typeInDialog(activity: MainActivity, text: String) {
        AppHost.visibleViews(activity).filterIsInstance<EditText>().last().setText(text)
        AppHost.idle()
    }
}
