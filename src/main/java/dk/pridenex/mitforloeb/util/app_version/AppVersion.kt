/*
 * Asks the backend whether the installed version should be upgraded and, if so, shows
 * AppVersionDialog over the calling activity. The request runs asynchronously on the shared HTTP
 * client. Network failures are ignored and bad JSON is only logged, so the check never blocks or
 * stops the app.
 */
package dk.pridenex.mitforloeb.util.app_version

import android.app.Activity
import android.app.FragmentTransaction
import android.content.Context
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object AppVersion {
    fun checkForNewVersion(context: Context) {
        val client: OkHttpClient = HttpClientSingleton.client
        // The installed versionName is appended to the base_url resource as the version query
        // parameter.
        val url: String = context.getString(R.string.base_url) + "check_android_version_number?version=" +
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
        val request: Request = Request.Builder()
                .url(url)
                .get()
                .build()
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    try {
                        val json: JSONObject = JSONObject(response.body()?.string())
                        if (json.getBoolean("should_upgrade")) {
                            // The context passed in must be an Activity; any other Context type
                            // throws ClassCastException here.
                            val activity: Activity = context as Activity
                            // OkHttp calls onResponse on a background thread, so the fragment
                            // transaction is posted to the UI thread. It is skipped if the
                            // activity has finished or been destroyed by then.
                            activity.runOnUiThread {
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    val transaction: FragmentTransaction = activity.getFragmentManager().beginTransaction()
                                    val dialog = AppVersionDialog()
                                    transaction.add(dialog, "app_version_dialog")
                                    // Allowing state loss lets the dialog be added even after the
                                    // activity has saved its state.
                                    transaction.commitAllowingStateLoss()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } finally {
                    // Closing the body in finally frees the connection whether parsing worked or
                    // threw.
                    response.body()?.close()
                }
            }
        })
    }
}
