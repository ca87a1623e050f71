/*
 * Sends the locally stored symptom filter to the server as a JSON POST. post stops quietly when
 * there is no application context or no session key, then builds the URL from the current user and
 * enqueues the call. The response is only closed and a failure only logged.
 */
package dk.pridenex.model

import android.util.Log

import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.HttpClientSingleton

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * The patient's my-data settings kept on the server, so far the symptom filter.
 */
object MyDataSettings {

    /**
     * Sends the stored symptom filter. Nothing is sent without a session.
     */
    fun post() {
        // A null context ends the call without sending.
        val context = MyApp.context ?: return
        val user = User.getCurrent()
        // A null, empty or blank key all count as no session.
        if (user.sessionKey.isNullOrBlank()) return
        val json = JSONObject()
        json.put("selected_symptom_filter", SharedPreferencesManager.get().getSelectedSymptomFilter())
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        val url = context.getString(R.string.base_url) + "v19/my_data_settings?session_key=${user.sessionKey}&cpr=${user.currentCpr}"
        val request = Request.Builder().url(url).post(body).build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("MyDataSettings", "post failed: " + e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing frees the connection; the reply body is not read.
                response.close()
            }
        })
    }
}
