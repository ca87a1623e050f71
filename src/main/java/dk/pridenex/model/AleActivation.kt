/*
 * Gets a uuid from the current patient group's API, then opens a given web URL in an outside app
 * with that uuid added as ale_id. call builds the request URL from the current user's session key,
 * CPR and patient group id. getUUID posts an empty JSON object to it asynchronously, and
 * callActivate fires a VIEW intent. A failure at either step shows a toast on the main thread
 * instead.
 */
package dk.pridenex.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class AleActivation(val context: Context, val aleURL: String) {
    fun call() {
        val current: User? = User.getCurrent()
        val apiUrl: String? = current?.currentPatientGroup?.apiUrl
        val sessionKey: String? = current?.sessionKey
        val cpr: String? = current?.cpr
        val patientGroupId: Long? = current?.currentPatientGroup?.id
        // String concatenation turns null into the text "null", so a missing user or group puts
        // that text into the URL instead of failing here.
        val getUUIDURL: String? = apiUrl + "/v10/ale_activations?session_key=" + sessionKey + "&cpr=" + cpr + "&patient_group_id=" + patientGroupId
        getUUID(getUUIDURL)
    }

    private fun getUUID(getUUIDURL: String?) {
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        val client: OkHttpClient = HttpClientSingleton.client
        // The body is always the empty object that toJSON returns.
        val body: RequestBody? = RequestBody.create(JSON, toJSON())
        val request: Request = Request.Builder()
                .url(getUUIDURL)
                .post(body)
                .build()
        client.newCall(request).enqueue(object : Callback {
            // On network failures the user is told that an error occurred, and nothing is opened.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                showError()
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val json: JSONObject = JSONObject(response.body()?.string())
                    // A response without uuid throws JSONException; the user is told that an
                    // error occurred, and nothing is opened.
                    val uuid: String? = json.getString("uuid")
                    // This step is reached only when the body parses and holds a uuid string.
                    callActivate(uuid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showError()
                } finally {
                    response.body()?.close()
                }
            }
        })
    }

    private fun callActivate(uuid: String?) {
        val aleActivateUrlBuilder: StringBuilder = StringBuilder(aleURL)
        if (aleURL.contains("?")) {
            aleActivateUrlBuilder.append("&ale_id=$uuid")
        } else {
            aleActivateUrlBuilder.append("?ale_id=$uuid")
        }
        val i: Intent = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(aleActivateUrlBuilder.toString()))
        context.startActivity(i)
    }

    private fun toJSON(): String? {
        return "{}"
    }

    private fun showError() {
        // Both callers run on an OkHttp background thread, so the toast is posted to the main
        // looper, where a Toast can be shown.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, "Øv! Der skete en fejl", Toast.LENGTH_LONG).show()
        }
    }
}
