package dk.pridenex.mitforloeb

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bridavo.SyncService
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.User
import host.AndroidKeyStoreProvider
import host.FirebaseHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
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

    /** Opens the activation-code login and fills in the seed patient's (or the given) CPR and code, without sending them. */
    fun enterActivationCode(activity: MainActivity, cpr: String = "0101801234", code: String = "123456") {
        drawer(activity, "Min konto")
        tap(activity, "Log ind med aktiveringskode")
        type(activity, "#loginCpr", cpr)
        type(activity, "#loginActivationCode", code)
    }

    /** The seed patient's relative (Per Testesen, in his own course) logs in and goes on without a PIN; his app consent is given. */
    fun logInRelative(activity: MainActivity) {
        enterActivationCode(activity, "0202821234", "654321")
        tap(activity, "#btnLogin")
        tap(activity, "#btn_no_pincode")
        tap(activity, "#button1")
        if (screen(activity).contains("Senere")) tap(activity, "Senere")
    }

    /** Runs the UI thread, and the app's alarms as they fall due, until it, the network and the sync threads have been quiet for a while. */
    fun idle(timeoutMillis: Long = 15000) {
        val end = System.currentTimeMillis() + timeoutMillis
        var quiet = 0
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            fireDueAlarms()
            // Drawing is what drives scroll and drawer animations (computeScroll); the host draws nothing itself.
            MainActivity.instance?.let { a -> windows(a).forEach { it.draw(canvas) } }
            quiet = if (server.isQuiet(150)) quiet + 1 else 0
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

    /** What the device does with each alarm whose time the clock has reached: fires it (its broadcast), then runs the service it starts. */
    private fun fireDueAlarms() {
        val due = alarms().scheduledAlarms.filter {
            it.triggerAtMs <= if (it.type == AlarmManager.RTC || it.type == AlarmManager.RTC_WAKEUP) System.currentTimeMillis() else SystemClock.elapsedRealtime()
        }
        due.forEach { alarms().fireAlarm(it) }
        if (due.isNotEmpty()) runStartedServices()
    }

    private fun runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = RuntimeEnvironment.getApplication()
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == SyncService::class.java.name }
                .forEach { Robolectric.buildService(SyncService::class.java, it).create().startCommand(0, 1) }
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

    /** The texts of the shown views, each with its id and its field error, then the latest toast shown since the last step. */
    fun screen(activity: Activity): String = (visibleViews(activity).mapNotNull { v ->
        val text = (v as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint?.let { h -> "[$h]" } else it.text }
        val error = (v as? TextView)?.error?.let { " (error: $it)" } ?: ""
        if (text.isNullOrBlank() && error.isEmpty()) null else "${idName(v)?.let { "#$it " } ?: ""}${text ?: ""}$error"
    } + listOfNotNull(ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toastsBeforeStep }?.let { "toast: $it" }))
            .joinToString("\n")

    private var toastsBeforeStep = 0

    /** A user step begins: toasts shown from here on are its own. */
    fun stepStarts() { toastsBeforeStep = ShadowToast.shownToastCount() }

    /** The shown views, topmost first, that a target names: "#id", "#id text" (as the screen prints them) or a text. */
    private fun matches(activity: Activity, target: String): List<View> {
        val views = visibleViews(activity).reversed()
        val (id, text) = if (target.startsWith("#")) target.drop(1).split(" ", limit = 2).let { it[0] to it.getOrNull(1) } else null to target
        return views.filter { (id == null || idName(it) == id) && (text == null || (it as? TextView)?.text?.toString() == text) }
                .ifEmpty { views.filter { id == null && (it as? TextView)?.text?.toString()?.contains(target) == true } }
    }

    /** The shown view with this id or text: a copy in sight first (topmost), else one that a finger scrolls into sight. */
    fun find(activity: Activity, target: String): View {
        val views = matches(activity, target)
        views.firstOrNull { inSight(it) }?.let { return it }
        views.forEach { if (bringIntoSight(it)) matches(activity, target).firstOrNull { m -> inSight(m) }?.let { m -> return m } }
        return views.firstOrNull() ?: throw AssertionError("No view '$target' on screen:\n" + screen(activity))
    }

    private fun inSight(v: View) = v.getGlobalVisibleRect(Rect())

    /** Scrolls the view's whole rectangle into the window as a finger would; true if anything scrolled. */
    private fun bringIntoSight(v: View): Boolean = v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true).also { if (it) idle() }

    /** A finger's tap in the middle of the view, brought into sight first, so list touch listeners see it as well as click listeners. */
    fun tap(activity: Activity, target: String) {
        stepStarts()
        tap(find(activity, target).let { if (bringIntoSight(it)) find(activity, target) else it })
    }

    /** A finger's tap in the middle of this shown view. */
    private fun tap(v: View) {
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

    /** A finger held on the view until the long-press time has passed. */
    fun longPress(activity: Activity, target: String) {
        stepStarts()
        val v = find(activity, target)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(1500)
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Scrolls a list as a finger would, so a row below the fold is laid out. */
    fun scrollList(activity: Activity, listId: String, position: Int) {
        activity.findViewById<RecyclerView>(activity.resources.getIdentifier(listId, "id", activity.packageName)).scrollToPosition(position)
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

    /** The background sync alarm's next tick, now: its broadcast, then the service it starts. */
    fun syncAlarm() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm() ?: throw AssertionError("no sync alarm scheduled"))
        runStartedServices()
        idle()
    }

    fun type(activity: Activity, target: String, text: String) {
        stepStarts()
        val field = find(activity, target) as EditText
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        field.setText(text)
        idle()
    }

    fun menu(activity: Activity, itemId: String) {
        stepStarts()
        shadowOf(activity).clickMenuItem(activity.resources.getIdentifier(itemId, "id", activity.packageName))
        idle()
    }

    /** Types into the last field of the shown dialog (a field with no id). */
    fun typeInDialog(activity: Activity, text: String) {
        stepStarts()
        visibleViews(activity).filterIsInstance<EditText>().last().setText(text)
        idle()
    }

    private fun serverPath(path: String, sessionKey: String) = URL("http://127.0.0.1:8765/$path?session_key=$sessionKey")

    /** The server's answer to the app's session (or the given one) for a record list. */
    fun serverList(path: String, sessionKey: String = User.getCurrent().sessionKey!!): String = serverPath(path, sessionKey).readText()

    /** The server's records of a collection whose field has the given value. */
    fun serverRecords(path: String, field: String, value: String): List<JsonObject> =
            JsonParser.parseString(serverList(path)).asJsonArray.map { it.asJsonObject }
                    .filter { it.get(field)?.takeIf { v -> !v.isJsonNull }?.asString == value }

    fun serverRecord(path: String, field: String, value: String): JsonObject = serverRecords(path, field, value).singleOrNull()
            ?: throw AssertionError("not one record with $field=$value: " + serverList(path))

    /** What the clinic's system does: creates (id null) or changes a record with the given fields. */
    fun clinicSets(path: String, id: Long?, name: String, fields: Map<String, String>) {
        val c = serverPath(if (id == null) path else "$path/$id", User.getCurrent().sessionKey!!).openConnection() as HttpURLConnection
        c.requestMethod = if (id == null) "POST" else "PUT"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
        c.outputStream.write(fields.entries.joinToString("") {
            "--b\r\nContent-Disposition: form-data; name=\"$name[${it.key}]\"\r\n\r\n${it.value}\r\n"
        }.plus("--b--\r\n").toByteArray())
        check(c.responseCode < 300) { "server answered ${c.responseCode}" }
    }

    fun screenshot(activity: Activity, file: File) {
        val root = windows(activity).last()
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
