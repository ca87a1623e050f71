package dk.pridenex.mitforloeb.modules.account.login

import android.content.Context
import android.util.Log

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.User

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Ends the session on the server.
 */
class Logout(val context: Context) {

    /**
     * The request is built at once, so it carries the session key even when the caller clears it
     * right after.
     */
    fun doLogout() {
        val user = User.Factory.getCurrent()
        val url = context.getString(R.string.base_url) + "v16/logout?session_key=${user.sessionKey}&cpr=${user.cpr}"
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}")
        val request = Request.Builder().url(url).post(body).build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("Logout", "logout failed: " + e.message)
            }
        })
    }
}
