package dk.pridenex.mitforloeb

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bridavo.SyncService
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import host.AndroidKeyStoreProvider
import host.FirebaseHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part, shared by the tests and the start command: the device services (key store, Firebase), the
 * replacement server on 127.0.0.1:8765, starting MainActivity, and the user's fingers and eyes.
 */
object AppHost {
    val server: StubServer by lazy { StubServer.start(8765) }

    fun launch(): ActivityController<MainActivity> {
        server
        AndroidKeyStoreProvider.install()
        FirebaseHost.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    private val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** From a fresh start: hospital, department and the seed's patient group, whose menu holds every module. */
    fun chooseDemoGroup(activity: MainActivity) {
        tap(activity, "Testhospital Nord")
        tap(activity, "Medicinsk afdeling")
        tap(activity, "Demoforløb (alle moduler)")
    }

    /** Logs the seed patient in with the activation code, accepts the app consent and goes on without a PIN. */
    fun logIn(activity: MainActivity) {
        signIn(activity)
        tap(activity, "#btn_no_pincode")
        tap(activity, "#button1")
    }

    /** The seed patient's activation-code login up to the accepted app consent, where a PIN is chosen next. */
    fun signIn(activity: MainActivity) {
        enterActivationCode(activity)
        tap(activity, "#btnLogin")
        tap(activity, "Acceptér")
    }

    /** Opens the activation-code login and fills in the seed patient's CPR and code, without sending them. */
    fun enterActivationCode(activity: MainActivity) {
        drawer(activity, "Min konto")
        tap(activity, "Log ind med aktiveringskode")
        type(activity, "#loginCpr", "0101801234")
        type(activity, "#loginActivationCode", "123456")
    }

    /** Runs the UI thread until it, the network and the sync threads have been quiet for a while. */
    fun idle(timeoutMillis: Long = 15000) {
        val end = System.currentTimeMillis() + timeoutMillis
        var quiet = 0
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drawing is what drives scroll and drawer animations (computeScroll); the host draws nothing itself.
            MainActivity.instance?.let { a -> windows(a).forEach { it.draw(canvas) } }
            quiet = if (server.isQuiet(150)) quiet + 1 else 0
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The windows on screen, topmost last: the activity, then a showing dialog. */
    fun windows(activity: Activity): List<View> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        return listOfNotNull(activity.window.decorView, dialog?.takeIf { it.isShowing }?.window?.decorView)
    }

    fun visibleViews(activity: Activity): List<View> = windows(activity).flatMap { walk(it) }.filter { it.isShown }

    private fun walk(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { walk(v.getChildAt(it)) } else emptyList()

    fun idName(v: View): String? =
            if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null } else null

    /** The texts of the shown views, each with its id. */
    fun screen(activity: Activity): String = visibleViews(activity).mapNotNull { v ->
        val text = (v as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint?.let { h -> "[$h]" } else it.text }
        if (text.isNullOrBlank()) null else "${idName(v)?.let { "#$it " } ?: ""}$text"
    }.joinToString("\n")

    fun find(activity: Activity, target: String): View {
        val views = visibleViews(activity).reversed()
        return views.firstOrNull { if (target.startsWith("#")) idName(it) == target.drop(1) else (it as? TextView)?.text?.toString() == target }
                ?: views.firstOrNull { (it as? TextView)?.text?.toString()?.contains(target) == true }
                ?: throw AssertionError("No view '$target' on screen:\n" + screen(activity))
    }

    /** A finger's tap in the middle of the view, so list touch listeners see it as well as click listeners. */
    fun tap(activity: Activity, target: String) {
        val v = find(activity, target)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val time = SystemClock.uptimeMillis()
        val root = v.rootView
        if (v.width == 0 || v.height == 0) { clickable(v).performClick() } else {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        idle()
    }

    private fun clickable(v: View): View = if (v.isClickable || v.parent !is View) v else clickable(v.parent as View)

    /** Opens the drawer and taps an item. */
    fun drawer(activity: MainActivity, text: String) {
        NavigationDrawerFragment.openDrawer()
        idle()
        val at = NavigationDrawerFragment.menuItems.indexOfFirst { it.title == text }
        if (at >= 0) activity.findViewById<RecyclerView>(R.id.nav_drawer_list).scrollToPosition(at)
        idle()
        tap(activity, text)
    }

    /** Launches the app, chooses the demo group and logs in; a research consent prompt is answered "later". */
    fun loggedIn(controller: ActivityController<MainActivity> = launch()): MainActivity {
        val activity = controller.get()
        chooseDemoGroup(activity)
        logIn(activity)
        repeat(3) { idle(); if (screen(activity).contains("Senere")) tap(activity, "Senere") }
        return activity
    }

    /** What the device does when the background sync alarm is due: its broadcast, then the service it starts. */
    fun syncAlarm() {
        val app = RuntimeEnvironment.getApplication()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.firstOrNull()
        (alarm ?: throw AssertionError("no sync alarm scheduled")).operation!!.send()
        idle()
        val started = shadowOf(app).nextStartedService ?: throw AssertionError("the alarm started no service")
        Robolectric.buildService(SyncService::class.java, started).create().startCommand(0, 1)
        idle()
    }

    fun type(activity: Activity, target: String, text: String) {
        val field = find(activity, target) as EditText
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        field.setText(text)
        idle()
    }

    fun menu(activity: Activity, itemId: String) {
        shadowOf(activity).clickMenuItem(activity.resources.getIdentifier(itemId, "id", activity.packageName))
        idle()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = windows(activity).last()
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
