/*
 * Logs a patient in by posting the CPR number, activation code and device details as JSON,
 * asynchronously, through the shared OkHttp client. On a successful response, successResponse
 * stores the session on the current User and restarts Synchronizer with the new session key and
 * cpr. It then asks for app consent or finishes at once. finishLogin starts Patient and
 * PatientRelation synchronization and reports loginSuccess, while a declined consent logs out and
 * reports loginFailure. Listener calls arrive on OkHttp's background thread, or on the UI thread
 * when they follow a consent dialog button.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.content.Context
import android.util.Log

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.Patient
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.User

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONObject

class LoginActivationCode(
    val context: Context,
    val loginListener: OnLoginListener
) {
    /**
     * The endpoint is the base_url string resource followed by "v16/patient_login".
     */
    private val url = context.getString(R.string.base_url)+"v16/patient_login"
    /**
     * Assigned at the start of successResponse, before it is read anywhere.
     */
    private lateinit var user: User

    /**
     * Logs the patient in with CPR number and activation code; the result is reported to [loginListener].
     */
    fun doLogin(cpr: String, activationCode: String) {
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        val client = HttpClientSingleton.client
        val body = RequestBody.create(JSON, loginJson(cpr, activationCode).toString())
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Any non-2xx status is reported with the wrong-CPR-or-code message, whatever the
                // server sent.
                if (response.isSuccessful) {
                    response.body()?.let {
                        try {
                            successResponse(it)
                        } catch (e: IOException) {
                            loginListener.loginFailure("Kunne ikke forbinde til serveren")
                        }
                    }
                } else {
                    loginListener.loginFailure("Forkert CPR eller aktiveringskode")
                }
                response.body()?.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("Login fail", e.message)
                    loginListener.loginFailure("Kunne ikke forbinde til serveren")
            }
        })
    }

    /**
     * Saves the returned login data on the current user and restarts synchronization
     */
    private fun successResponse(body: ResponseBody) {
        user = User.Factory.getCurrent()
        // body.string() reads the whole body in one go; a body cannot be read twice, so it is
        // closed right after.
        val json = JSONObject(body.string())
        body.close()
        // org.json getString and getBoolean throw JSONException when a key is absent or has the
        // wrong type.
        val cpr = json.getString("cpr")
        val sessionKey = json.getString("session_key")
        val needsAppConsent = json.getBoolean("needs_app_consent")
        val testPatient = json.getBoolean("test_patient")
        user.cpr = cpr
        user.currentCpr = cpr
        user.sessionKey = sessionKey
        user.isLoggedIn = true
        user.testPatient = testPatient
        user.save()
        // The synchronizer is stopped, given the new session key and cpr, and only then started
        // again, so it never runs with a mix of old and new values.
        Synchronizer.stop(context)
        Synchronizer.setSessionKey(user.sessionKey)
        Synchronizer.setParam("cpr", user.currentCpr)
        Synchronizer.start(context)

        // When the server requires consent, loginSuccess or loginFailure waits until the user
        // decides in the dialog.
        if (needsAppConsent) {
            AppConsentDialog(context, object: AppConsentDialog.ConsentDialogListener{
                override fun onAcceptConsent() {
                    acceptConsent()
                }

                override fun onDeclineConsent() {
                    declineConsent()
                }
            }).show()
        } else {
            finishLogin()
        }
    }

    private fun acceptConsent() {
        // finishLogin runs as soon as postConsent returns, without any result from it being
        // checked.
        AppConsent(context).postConsent()
        finishLogin()
    }

    private fun declineConsent() {
        // Logs out here without going home and without telling the server, as LoginNemFragment does.
        User.Factory.getCurrent().logOut(context, false, false)
        loginListener.loginFailure("Du kan ikke fortsætte uden samtykke")

    }

    /**
     * Both synchronizations are triggered and loginSuccess is reported straight away, without
     * waiting for them to complete.
     */
    private fun finishLogin() {
        Synchronizer.getSynchronizer(
            context,
            Patient::class.java
        ).synchronize()
        Synchronizer.getSynchronizer(
            context,
            PatientRelation::class.java
        ).synchronize()
        loginListener.loginSuccess()
    }

    /**
     * Creates and returns the loginJson
     */
    private fun loginJson(cpr: String, activationCode: String): JSONObject {
        val json = JSONObject()
        json.put("cpr", cpr)
        json.put("activation_code", activationCode)
        // Sends a fixed "android_fcm" operating-system value with the current user's gcmToken, so
        // the server can reach this device.
        json.put("operating_system", "android_fcm")
        json.put("device_token", User.Factory.getCurrent().gcmToken)
        json.put("device_name", DeviceUtil.getDeviceName(context))
        return json
    }

    /**
     * Receives the outcome of doLogin: loginFailure carries a message meant for the user.
     */
    interface OnLoginListener {
        fun loginSuccess()
        fun loginFailure(message: String)
    }
}
