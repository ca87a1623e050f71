/*
 * Forwards each app-activity broadcast to the server as a JSON POST while the service is alive.
 * The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts sent while
 * no instance exists are not sent. For each broadcast, send reads the extras written by
 * AppActivity.buildIntent, formats the time and enqueues the request on the shared OkHttp client.
 * The reply is only closed and a failure only logged, so nothing is retried.
 */
package dk.pridenex.mitforloeb.analytics

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.util.Log

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.User

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Receives AppActivity broadcasts while running and sends each one to the server.
 */
class AnalyticService : Service() {

    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            send(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(AppActivity.ACTION)
        // The export flag exists from API 33, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out; older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * and registers the receiver again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun send(intent: Intent) {
        val user = User.Factory.getCurrent()
        val json = JSONObject()
        // A missing extra falls back to 0.
        json.put("patient_group_id", intent.getLongExtra(AppActivity.PATIENT_GROUP_ID, 0))
        json.put("app_location", intent.getStringExtra(AppActivity.APP_LOCATION))
        // A missing time gives 0, the epoch. The pattern gives year-month-day, a T, the time with
        // milliseconds and a zone offset such as +0100, in the device's time zone.
        json.put("occurred_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Date(intent.getLongExtra(AppActivity.OCCURRED_AT, 0))))
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        // A null session key becomes an empty parameter rather than the text null.
        val url = getString(R.string.base_url) + "v16/app_activities?session_key=${user.sessionKey ?: ""}&cpr=${user.currentCpr}"
        val request = Request.Builder().url(url).post(body).build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Closing frees the connection; the body is never read.
                response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("AnalyticService", "send failed: " + e.message)
            }
        })
    }
}
