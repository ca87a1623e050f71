/*
 * Fills the seeded questionnaire in three passes: saving a draft, trying to send invalid answers,
 * then sending valid ones and reopening the answered form. page() checks the loaded survey asset
 * and finishes the load, after which the app's init script is the last one evaluated.
 * pageAnswers() checks which script the app asked the page to run and hands back the page's reply.
 * The answers JSON comes from the stored questionnaire with its empty value filled in.
 */
package dk.pridenex.mitforloeb.jobs

import android.webkit.WebView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.Questionnaire
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.net.URL

/**
 * Robolectric's WebView runs no JavaScript, so the survey page itself (answering, valid(), json()) does not
 * run here: the test ends the page load, checks the app's initApp call, and answers the app's evaluateJavascript
 * callbacks (valid() -> "true"/"false", json() -> the answers JSON) as the page would.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireFillJobTest {
    /**
     * Called after each opening of the questionnaire. The returned shadow lets later calls read
     * the last script evaluated and its callback.
     */
    private fun page(a: MainActivity): ShadowWebView {
        val wv = a.findViewById<WebView>(R.id.questionnaire_webview)
        val web = shadowOf(wv)
        assertEquals("file:///android_asset/survey-web-form/index.html", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(wv, web.lastLoadedUrl)
        return web
    }

    /**
     * Asserting the script first makes the test fail if the app asked for something else, such as
     * valid() where json() was expected. The idle step lets the app act on the reply before the
     * next step.
     */
    private fun pageAnswers(web: ShadowWebView, script: String, value: String) {
        assertEquals(script, web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(value)
        AppHost.idle()
    }

    @Test
    fun draftIsKeptInvalidIsNotSentValidIsSentAndThenShownForDisplay() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Spørgeskemaer")
        AppHost.tap(a, "Trivsel")
        var web = page(a)
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("Hvordan har du det i dag?"))
        // The replace matches the exact spacing after the colon. If the stored JSON were formatted
        // differently, nothing would be replaced and the later checks for Godt would fail.
        val answers = SugarRecord.listAll(Questionnaire::class.java).single().json.replace("\"value\": \"\"", "\"value\": \"Godt\"")

        AppHost.tap(a, "#save_draft")
        // Saving a draft goes ahead with valid() false and then asks the page for its answers.
        pageAnswers(web, "valid()", "false")
        pageAnswers(web, "JSON.parse(json())", answers)
        val draft = SugarRecord.listAll(Questionnaire::class.java).single()
        // A draft keeps the answers but has no completedAt.
        assertTrue(draft.json, draft.json.contains("Godt") && draft.completedAt == null)

        AppHost.tap(a, "Trivsel")
        web = page(a)
        AppHost.tap(a, "#save")
        pageAnswers(web, "valid()", "false")
        // With valid() false, no send confirmation opens, so tapping save again starts a fresh
        // validity check.
        assertFalse(AppHost.screen(a), AppHost.screen(a).contains("Send besvarelse"))
        AppHost.tap(a, "#save")
        pageAnswers(web, "valid()", "true")
        // Confirming makes the app fetch the answers, which are then uploaded with a completion
        // time.
        AppHost.tap(a, "Send")
        pageAnswers(web, "JSON.parse(json())", answers)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Besvaret den"))
        val sent = URL("http://127.0.0.1:8765/v20/questionnaires?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, sent.contains("completed_at") && sent.contains("Godt"))

        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#message Tak for dine svar."))
        AppHost.tap(a, "Ok")
        AppHost.tap(a, "Trivsel")
        // An answered questionnaire reopens with the display-only init call instead of the
        // editable one.
        assertTrue(page(a).lastEvaluatedJavascript.startsWith("initAppForDisplay("))
    }
}
