package dk.pridenex.mitforloeb.jobs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.app.Activity
import android.app.AlarmManager
import bridavo.SyncService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import java.net.HttpURLConnection
import java.net.URL

/** t2's reading of the replacement server: records the app's session can see, and the clinic's side of a record. */
object T2Host {
    private fun open(path: String) = URL("http://127.0.0.1:8765/$path?session_key=${User.getCurrent().sessionKey}")
            .openConnection() as HttpURLConnection


    /** A finger's tap on the shown view with this id and text (AppHost.tap picks by one of the two). */
    fun tap(activity: Activity, id: Int, text: String) {
        val v = AppHost.visibleViews(activity).single { it.id == id && (it as TextView).text.toString() == text }
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        AppHost.idle()
    }

    /** The server's records of a collection whose field has the given value. */
    fun records(path: String, field: String, value: String): List<JsonObject> =
            JsonParser.parseString(open(path).inputStream.reader().readText()).asJsonArray.map { it.asJsonObject }
                    .filter { it.get(field)?.takeIf { v -> !v.isJsonNull }?.asString == value }

    fun record(path: String, field: String, value: String): JsonObject = records(path, field, value).singleOrNull()
            ?: throw AssertionError("not one record with $field=$value: " + open(path).inputStream.reader().readText())

    /** What the clinic's system does: creates (id null) or changes a record with the given fields. */
    fun clinicSets(path: String, id: Long?, name: String, fields: Map<String, String>) {
        val c = open(if (id == null) path else "$path/$id")
        c.requestMethod = if (id == null) "POST" else "PUT"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
        c.outputStream.write(fields.entries.joinToString("") {
            "--b\r\nContent-Disposition: form-data; name=\"$name[${it.key}]\"\r\n\r\n${it.value}\r\n"
        }.plus("--b--\r\n").toByteArray())
        check(c.responseCode < 300) { "server answered ${c.responseCode}" }
    }
}
