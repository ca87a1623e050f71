/*
 * Logs a patient in through the sign-in web page, with the test acting as the browser. The test
 * posts the sign-in form to the result page itself and pulls the patient text out of the returned
 * script. It then plays the web view's callbacks in order. First comes page finished, which makes
 * the app load a console-logging script. Then comes a console message carrying the patient. After
 * the terms are accepted, the app asks for a pin code and the user is logged in.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.ConsoleMessage
import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NemIdLoginJobTest {
    @Test
    fun signInPageResultLogsThePatientIn() {
        val activity = AppHost.launch().get()
        AppHost.chooseDemoGroup(activity)
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Log ind med NemID")
        val web = activity.findViewById<WebView>(R.id.nemid_webview)
        val shadow = shadowOf(web)
        assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.startsWith("http://127.0.0.1:8765/nemlogin?app=android"))
        // The loaded page must carry the activation code field that the form posts.
        assertTrue(URL(shadow.lastLoadedUrl).readText().contains("name=\"activation_code\""))

        // The host plays the browser: the user submits the sign-in form, the page finishes loading,
        // and the script the app runs in it logs get_patient() to the console.
        val result = "http://127.0.0.1:8765/nemlogin/result"
        val post = URL(result).openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write("cpr=0101801234&activation_code=123456".toByteArray()) }
        val page = post.inputStream.readBytes().toString(Charsets.UTF_8)
        // The patient data is whatever the page's script returns between single quotes.
        val patient = Regex("return '([^']*)'").find(page)!!.groupValues[1]
        web.loadUrl(result)
        shadow.webViewClient.onPageFinished(web, result)
        // Finishing the result page makes the app run a script that logs get_patient() to the
        // console.
        assertEquals("javascript:console.log(get_patient())", shadow.lastLoadedUrl)
        web.loadUrl(result)
        shadow.webChromeClient.onConsoleMessage(ConsoleMessage(patient, result, 1, ConsoleMessage.MessageLevel.LOG))
        AppHost.idle()

        AppHost.tap(activity, "Acceptér")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#edtPincode"))
        assertTrue(User.getCurrent().isLoggedIn)
        assertEquals("0101801234", User.getCurrent().cpr)
    }
}
