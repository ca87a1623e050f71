/*
 * Models a calprotectin measurement that syncs to the backend as "calpro" under "v20/calpros",
 * while its companion runs the round trip to the external CalproSmart app. createEntry stores the
 * activity and asks the backend for a token, and a non-blank token opens CalproSmart by deep link,
 * or offers an install if the package is missing. Any network, parse or blank-token failure shows
 * a retry dialog instead. callback later reads the shared pendingResult and pendingFailure pair,
 * shows the entry list and asks whether to save the value, then clears both. The companion's
 * context is shared by every step, so createEntry or callback must set it first.
 */
package dk.pridenex.model

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.list.MeasurementEntriesFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.sugarcipherlib.annotation.Ignore

import java.io.IOException
import java.io.Serializable
import java.util.Date
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class Calpro : UuidBackendModel(), IMeasurement, Serializable {

    /**
     * A value of 0 is never saved through promptToStore, because that method treats 0 as an
     * unknown result.
     */
    @SerializedName("value") var value: Int = 0
    @SerializedName("measured_at") override var measuredAt: Date? = null
    @SerializedName("cpr") override var cpr: String = ""
    @SerializedName("relative_name") var relativeName: String? = null
    @SerializedName("deleted_at") override var deletedAt: Date? = null
    @Ignore override var signedAt: Date? = null
    @Ignore override var note: String = ""

    companion object {
        /**
         * This is lateinit, so reading it before createEntry or callback has set it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: FragmentActivity
        /**
         * null means no result is waiting, and callback only acts on a non-null value when
         * pendingFailure is false.
         */
        var pendingResult: Int? = null
        var pendingFailure = false

        fun createEntry(context: FragmentActivity){
            this.context = context
            getToken()
        }

        fun callback(context: FragmentActivity){
            this.context = context
            // For example, pendingResult 42 with pendingFailure false gives the list plus a save
            // prompt for 42. With pendingFailure true only a toast shows, and with both at their
            // defaults nothing shows.
            if (!pendingFailure && pendingResult != null) {
                val fragment = MeasurementEntriesFragment.newInstance(Measurement("Calpro", GlobalData.myDataObject("Calpro")))
                // The entry list is pushed only for a logged-in user, but the save prompt below
                // still appears either way.
                if (User.Factory.getCurrent().isLoggedIn) FragmentController.get().transactFragments(MainActivity.getInstance(), fragment, "calpro-entries")
                promptToStore(pendingResult!!)
            } else if (pendingFailure) {
                Toast.makeText(context, "CalPro indlæsning fejlede", Toast.LENGTH_SHORT).show()
            }
            // Both flags are cleared on every path, so a second callback call does not prompt
            // again for the same result.
            pendingResult = null
            pendingFailure = false
        }

        private fun promptToStore(finalConcentration: Int){
            // Zero is treated as an unreadable result and gets an OK-only dialog, so nothing is
            // stored.
            if (finalConcentration == 0){
                val builder = AlertDialog.Builder(context)
                builder.setTitle("CalPro indlæsning fejlede")
                builder.setMessage("Resultat ukendt. Du bedes tage kontakt til afdelingen")
                builder.setNeutralButton("OK", null)
                builder.create().show()
            } else {

                val builder = AlertDialog.Builder(context)
                builder.setTitle("Modtaget måling fra CalproSmart")
                builder.setMessage("Vil du registrere Calprotectin-resultatet $finalConcentration i Mine Data?")
                builder.setPositiveButton("Ja") { _, _ ->
                    val calpro = Calpro()
                    calpro.uuid = UUID.randomUUID().toString()
                    calpro.measuredAt = Date()
                    calpro.cpr = User.Factory.getCurrent().currentCpr
                    calpro.value = finalConcentration
                    calpro.makeDirty()
                    MeasurementEntriesFragment.notifyDataChanged()
                }
                builder.setNegativeButton("Nej", null)
                builder.create().show()
            }
        }

        // Fetches a token from the backend and opens CalproSmart with it
        private fun getToken(){
            val client = HttpClientSingleton.client
            val cpr = User.Factory.getCurrent().currentCpr
            val deviceToken = SharedPreferencesManager.get().deviceToken
            val sessionKey = User.Factory.getCurrent().sessionKey
            // The CPR, device token and session key are added as query parameters after the
            // configured base URL.
            val url = context.getString(R.string.base_url) + "v20/calpros/token?cpr=$cpr&device_token=$deviceToken&session_key=$sessionKey"
            val request = Request.Builder().url(url).get().build()
            // enqueue returns at once and OkHttp runs these callbacks on a background thread,
            // which is why failed and promptToInstall post their dialogs through runOnUiThread.
            client.newCall(request).enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    failed()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // A body that is not JSON, or that has no "token" key, throws
                        // JSONException, and reading the body can throw IOException. Both go to
                        // failed.
                        val json = JSONObject(response.body()?.string())
                        val token: String = json.getString("token")
                        if (token.isNotBlank()) startCalproApp(token) else failed()
                    } catch (e: JSONException){
                        failed()
                    } catch (e: IOException) {
                        failed()
                    } finally {
                        // The body is closed in every outcome, including after a parse error.
                        response.body()?.close()
                    }
                }
            })
        }

        private fun failed() {
            context.runOnUiThread {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("CalPro App kan ikke åbnes, prøv igen")
                builder.setNeutralButton("OK", null)
                builder.create().show()
            }
        }

        private fun startCalproApp(token: String) {
            // The installed check decides between the deep link and the install prompt, so a
            // missing app never reaches startActivity.
            if (isPackageInstalled("com.calpro.calprosmartdeeplink")){
                // The token travels as a query parameter of the deep-link URI.
                val uri = Uri.parse("calprosmartdeeplink://?token=$token&fallbackURL=mitsygehus://callback?token=xyz}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                MainActivity.getInstance()!!.startActivity(intent)
            } else {
                promptToInstall("com.calpro.calprosmartdeeplink")
            }
        }

        private fun isPackageInstalled(packageName: String): Boolean {
            return try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that exception is turned into false.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        private fun promptToInstall(packageName: String) {
            context.runOnUiThread {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Vi kunne ikke finde CalproSmart appen på din enhed. Vil du installere den nu?")
                builder.setPositiveButton("Ja") { _, _ ->
                    openPlayStore(packageName)
                }
                builder.setNegativeButton("Nej", null)
                builder.create().show()
            }
        }

        private fun openPlayStore(packageName: String) {
            try {
                // The market: scheme is tried first. If no app can handle it, the
                // ActivityNotFoundException falls back to the store's web URL.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }

        }
    }

    /**
     * The resource name and the path below identify this model's backend endpoint.
     */
    override fun server_name(): String {
        return "calpro"
    }

    override fun url_path(): String {
        return "v20/calpros"
    }
}
