/*
 * Reads and records the accepted app consent version through one server endpoint. Both calls build
 * the URL from the current user's session key and cpr each time it is read. getConsent compares
 * the server's stored version with the version in the global data and reports the outcome to the
 * listener. postConsent sends the global data's version and only logs failures.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.content.Context
import android.util.Log

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.User

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads and records the app consent version the patient has accepted on the server.
 */
class AppConsent(val context: Context) {

    /**
     * A getter, not a stored value, so each request uses whoever is the current user at that
     * moment.
     */
    private val url: String
        get() {
            val user = User.Factory.getCurrent()
            return context.getString(R.string.base_url) + "v16/app_consents?session_key=${user.sessionKey}&cpr=${user.cpr}"
        }

    /**
     * The listener is called on an OkHttp worker thread. An accepted version below the current
     * one in the global data needs a new acceptance.
     */
    fun getConsent(listener: AppConsentCheckerListener) {
        val request = Request.Builder().url(url).get().build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    when {
                        // 401 is checked first, so an expired session is told apart from other
                        // failed responses.
                        response.code() == 401 -> listener.onUnauthorized()
                        !response.isSuccessful -> listener.onNetworkFailure()
                        // For example, server version 2 against global version 3 needs acceptance,
                        // while an equal or higher version counts as accepted. A missing version
                        // key throws JSONException.
                        JSONObject(response.body()!!.string()).getInt("version") < JSONParser.get().getAppConsentVersion() -> listener.onConsentNeedAccept()
                        else -> listener.onConsentIsAccepted()
                    }
                } catch (e: JSONException) {
                    // Unreadable or incomplete JSON is reported as a network failure, the same as
                    // a transport error.
                    listener.onNetworkFailure()
                } catch (e: IOException) {
                    listener.onNetworkFailure()
                } finally {
                    // finally closes the response on every path, including when a listener throws.
                    response.close()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                listener.onNetworkFailure()
            }
        })
    }

    /**
     * Records that the patient accepted the current consent version.
     */
    fun postConsent() {
        val json = JSONObject()
        // The version sent is the one the app currently has, so the next getConsent finds it equal
        // and accepted.
        json.put("version", JSONParser.get().getAppConsentVersion())
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        val request = Request.Builder().url(url).post(body).build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("AppConsent", "post failed: " + e.message)
            }
        })
    }

    /**
     * onNetworkFailure covers transport errors, non-401 failed responses and unreadable bodies
     * alike.
     */
    interface AppConsentCheckerListener {
        fun onConsentNeedAccept()
        fun onConsentIsAccepted()
        fun onNetworkFailure()
        fun onUnauthorized()
    }
}
