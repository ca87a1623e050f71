package dk.pridenex.mitforloeb.jobs

import android.app.AlarmManager
import android.os.SystemClock
import bridavo.SyncService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment

/** t3's steps: a logged-in start, the device's background sync, drawer items and buttons below the fold, a long press. */
object T3Host {



    /** Scrolls a list as a finger would, so a row below the fold is laid out. */
    fun scroll(a: MainActivity, listId: String, position: Int) {
        a.findViewById<RecyclerView>(a.resources.getIdentifier(listId, "id", a.packageName)).scrollToPosition(position)
        AppHost.idle()
    }

    /** Scrolls a view below the fold into sight as a finger would, then clicks it. */
    fun tapScrolled(a: MainActivity, target: String) {
        val v = AppHost.find(a, target)
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        AppHost.idle()
        v.performClick()
        AppHost.idle()
    }

    fun longPress(a: MainActivity, target: String) {
        val v = AppHost.find(a, target)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        AppHost.idle(1500)
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        AppHost.idle()
    }
}
