/*
 * Shows the questionnaire in a WebView that loads a bundled web form and passes it the
 * questionnaire data through JavaScript. onViewCreated first sets up the WebView and starts the
 * load. It then attaches a page-finished client that calls either the editable or the read-only
 * entry point, depending on Questionnaire.completed. Saving asks the page for validity and its
 * answers as JSON, then hands them to Questionnaire.save or Questionnaire.complete. File picking
 * takes a callback from the WebView, lets ImageCapture start the camera or a picker, and answers
 * the callback in onActivityResult.
 */
package pridenex.dk.mwsurveybuilder.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.ImageCapture
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.visibility_rules.VisibilityRule

class QuestionnaireFragmentWC : Fragment() {
    /**
     * Holds the WebView's pending file-chooser callback between onShowFileChooser and
     * onActivityResult. It is set back to null once answered, so it is answered at most once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_questionnaire_wc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        setUpWebView()

        if(Questionnaire.completed){
            showCompletedQuestionnaire()
            // A completed questionnaire is read-only, so the save and draft buttons are removed
            // entirely.
            requireView().findViewById<LinearLayout>(R.id.bttns)?.visibility = View.GONE
        }else{
            showQuestionnaire()
            if(Questionnaire.selfInitiated && !Questionnaire.shared){
                // A self-initiated questionnaire that is not shared gets the same label as the
                // confirm button of the finish dialog in save.
                requireView().findViewById<TextView>(R.id.save).text = "Afslut"
            }
            requireView().findViewById<TextView>(R.id.save).setOnClickListener { _ ->
                save()
            }

            requireView().findViewById<TextView>(R.id.save_draft).setOnClickListener { _ ->
                save(draft = true)
            }
        }
    }

    private fun setUpWebView(){
        requireView().findViewById<WebView>(R.id.questionnaire_webview).apply {
            webChromeClient = object: WebChromeClient(){
                // Returning true tells the WebView that the app handles the chooser. For that
                // reason, every path has to answer the stored callback, either here on failure or
                // later in onActivityResult.
                override fun onShowFileChooser(
                        webView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams?
                ): Boolean {
                    this@QuestionnaireFragmentWC.filePathCallback = filePathCallback
                    try{
                        ImageCapture.attachImage(this@QuestionnaireFragmentWC)
                    }catch (e: Exception){
                        Log.d("ERROR", "FileChooser failed")
                        // If ImageCapture throws, the callback gets null right away. This cancels
                        // the pick in the page so that it does not wait forever.
                        this@QuestionnaireFragmentWC.filePathCallback?.onReceiveValue(null)
                        this@QuestionnaireFragmentWC.filePathCallback = null
                    }
                    return true
                }

                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    val builder = AlertDialog.Builder(this@QuestionnaireFragmentWC.requireContext())
                    builder.setTitle("Spørgeskema")
                    builder.setMessage(message)
                    builder.setNeutralButton("OK", null)
                    // The script is resumed only when the dialog is dismissed. The OK button has
                    // no handler of its own, so pressing it dismisses the dialog and still reaches
                    // confirm.
                    builder.setOnDismissListener { result?.confirm() }
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                    return true
                }
            }
            settings.apply {
                javaScriptEnabled = true
                allowFileAccessFromFileURLs = true
            }
            // This load starts before showQuestionnaire or showCompletedQuestionnaire attaches its
            // WebViewClient. Both attachments happen in the same onViewCreated call on the main
            // thread, so the client is in place when onPageFinished runs.
            loadUrl("file:///android_asset/survey-web-form/index.html")
        }
    }


    private fun showQuestionnaire(){
        val wv = requireView().findViewById<WebView>(R.id.questionnaire_webview)

        wv.webViewClient = object: WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                // The gender value, the age value and the questionnaire JSON are inserted straight
                // into the script text. The JSON is read as a JavaScript object literal, not as a
                // string.
                val evalStr = "initApp({age: ${VisibilityRule.getAge()}, gender: ${VisibilityRule.getGender()}, questionnaire: ${Questionnaire.toJson()}})"
                wv.evaluateJavascript(evalStr, null)
                // This adds bottom space to the page so that its last content is not covered,
                // presumably by the buttons below the WebView.
                wv.loadUrl("javascript:document.body.style.marginBottom=\"300px\"; void 0");
                super.onPageFinished(view, url)
            }
        }
    }

    private fun showCompletedQuestionnaire(){
        val wv = requireView().findViewById<WebView>(R.id.questionnaire_webview)

        wv.webViewClient = object: WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                // Same data as the editable view, but for the read-only entry point, with
                // show_as_clinician fixed to false.
                val evalStr = "initAppForDisplay({age: ${VisibilityRule.getAge()}, " +
                        "gender: ${VisibilityRule.getGender()}, " +
                        "questionnaire: ${Questionnaire.toJson()}, " +
                        "show_as_clinician: false})"
                wv.evaluateJavascript(evalStr, null)
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * The page's valid() result is parsed with toBoolean. The condition reduces to "valid or
     * draft", so drafts are saved even when invalid. For example, valid() returning "false" with
     * draft false does nothing at all. There is no message and no save.
     */
    fun save(draft: Boolean = false, wasButtonClick: Boolean = true){
        val wv = requireView().findViewById<WebView>(R.id.questionnaire_webview)

        wv.evaluateJavascript("valid()") { s ->
            if(!(!s.toBoolean() && !draft)){
                if(!draft){
                    // Both branches confirm before calling completeQuestionnaire and differ only
                    // in wording. The finish wording is used for self-initiated questionnaires
                    // that are not shared, and the send wording for all others.
                    if(Questionnaire.selfInitiated && !Questionnaire.shared){
                        val builder = AlertDialog.Builder(this@QuestionnaireFragmentWC.requireContext())
                        builder.setTitle("Afslut besvarelse")
                        builder.setMessage("Denne handling vil afslutte besvarelsen, og det vil ikke længere være muligt at ændre på den.")
                        builder.setPositiveButton("Afslut") { _, _ ->
                            completeQuestionnaire(wv)
                        }
                        builder.setNegativeButton("Fortryd", null)
                        val dialog: AlertDialog = builder.create()
                        dialog.show()
                    }else{
                        val builder = AlertDialog.Builder(this@QuestionnaireFragmentWC.requireContext())
                        builder.setTitle("Send besvarelse")
                        builder.setMessage("Denne handling vil sende besvarelsen, og det vil ikke længere være muligt at ændre på den.")
                        builder.setPositiveButton("Send") { _, _ ->
                            completeQuestionnaire(wv)
                        }
                        builder.setNegativeButton("Fortryd", null)
                        val dialog: AlertDialog = builder.create()
                        dialog.show()
                    }
                }else{
                    // The answer comes back from evaluateJavascript as a JSON-encoded string.
                    // wasButtonClick tells Questionnaire.save whether the user or onPause started
                    // the save.
                    wv.evaluateJavascript("JSON.parse(json())") { json ->
                        Questionnaire.save(wasButtonClick, json)
                    }
                }
            }
        }
    }

    internal fun completeQuestionnaire(wv: WebView){
        // completed() is queued before json(), so the page runs it first and the exported answers
        // reflect the completed state.
        wv.evaluateJavascript("completed()", {})
        wv.evaluateJavascript("JSON.parse(json())") { json ->
            Questionnaire.complete(json)
        }
    }

    override fun onPause() {
        super.onPause()
        // Every pause autosaves a draft without validation and marks it as not started by a
        // button.
        save(draft = true, wasButtonClick = false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera branch passes the stored photoURI only when resultCode is RESULT_OK. A cancel
        // passes null.
        if (requestCode == ImageCapture.REQUEST_CAMERA) {
            filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) arrayOf(ImageCapture.photoURI) else null)
        } else if (requestCode == ImageCapture.SELECT_FILE) {
            // parseResult turns the picker's result code and data into the URI array the WebView
            // expects. It gives null when the pick was cancelled.
            filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        } else if(requestCode == ImageCapture.REQUEST_CANCELED){
            filePathCallback?.onReceiveValue(null)
        }
        // The callback is cleared after any request code, including codes it was not answered for.
        filePathCallback = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission results are handed to ImageCapture together with this fragment, so it can
        // carry on with the capture or pick it was asked for. The request code and the grant
        // results are not passed.
        ImageCapture.onRequestPermissionsResult(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The cancel menu appears only while a self-initiated questionnaire is still open.
        if(Questionnaire.selfInitiated && !Questionnaire.completed){
            inflater?.inflate(R.menu.menu_self_initiated, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == R.id.menu_questionnaire_cancel){
            // The cancel is reported with the server id. With no listener registered, nothing
            // happens.
            Questionnaire.questionnaireCancelledListener?.cancel(Questionnaire.serverId)
        }

        return super.onOptionsItemSelected(item)
    }
}
