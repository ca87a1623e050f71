/*
 * Runs a web-based login inside a WebView and turns the page's result into a logged-in User. The
 * WebView opens the configured login URL with device details added. When a page whose URL contains
 * "result" finishes loading, the page is told to log get_patient() to the console. The console
 * handler parses that JSON, stores the session on the User, restarts Synchronizer with it, and
 * then either asks for app consent or finishes the login. The companion flag loginInProgress is
 * raised when the view is created and cleared only when a result is accepted.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import bridavo.Synchronizer

import androidx.fragment.app.FragmentActivity

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.Patient
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.User

import org.json.JSONObject

class LoginNemFragment : AbstractFragment() {
	companion object {
		/**
		 * Lives in the companion object, so it is shared by every instance of this fragment.
		 */
		var loginInProgress: Boolean = false
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.account_fragment_login_nem, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		loginInProgress = true
		MainActivity.instance!!.initPausedOn()

		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<WebView>(R.id.nemid_webview).webChromeClient = object: WebChromeClient() {
			override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
				val message: String = consoleMessage.message()
				// Accepts only one flat object: braces around word characters, whitespace, quotes,
				// hyphens, underscores, colons and commas. So {"a":"b","c":true} matches, but a
				// message with dots or nested braces is ignored.
				val r = Regex("\\{[\\w\\d\\s\"\\-_:,]+\\}")
				val pageUrl: String? = view?.findViewById<WebView>(R.id.nemid_webview)?.url
				// Both checks must pass. JSON-like output from a page whose scheme, host or port
				// differs from the login URL is ignored.
				if (r.matches(message) && isLoginOrigin(pageUrl)) {
					loginInProgress = false
					MainActivity.instance!!.destroyPausedOn()
					val json: JSONObject = JSONObject(message)
					val cpr: String = json.getString("cpr")
					val sessionKey: String = json.getString("session_key")
					val needsAppConsent: Boolean = json.getBoolean("needs_app_consent")

					val currentUser: User = User.getCurrent()
					currentUser.cpr = cpr
					currentUser.currentCpr = cpr
					currentUser.sessionKey = sessionKey
					currentUser.isLoggedIn = true
					currentUser.testPatient = json.optBoolean("test_patient", false) // If the value cannot be found in `json` we default to false
					currentUser.save()

					// Synchronizer is stopped before the new session key and cpr param are set,
					// then started again, so it runs with the fresh session.
					Synchronizer.stop(context)
					Synchronizer.setSessionKey(currentUser.sessionKey)
					Synchronizer.setParam("cpr", currentUser.currentCpr)
					Synchronizer.start(context)

					if (needsAppConsent) {
						AppConsentDialog(requireContext(), object : AppConsentDialog.ConsentDialogListener {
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

				return super.onConsoleMessage(consoleMessage)
			}
		}

		val cookieManager = CookieManager.getInstance()
		// Clears stored cookies before the first page load, so the login does not start with
		// cookies from an earlier session.
		cookieManager.removeAllCookies(null)

		requireView().findViewById<WebView>(R.id.nemid_webview).webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) {
				super.onPageFinished(view, url)

				if (url.contains("result")) {
					requireView().findViewById<WebView>(R.id.nemid_webview)?.loadUrl("javascript:console.log(get_patient())")
				}
			}
		}

		requireView().findViewById<WebView>(R.id.nemid_webview)!!.settings.javaScriptEnabled = true
		// The extra parameters are appended with "&", so the resource URL must already contain a
		// query part.
		requireView().findViewById<WebView>(R.id.nemid_webview)!!.loadUrl(
				resources.getString(R.string.nemlogin_url) +
						"&device_token=" + User.getCurrent().gcmToken +
						"&device_name=" + DeviceUtil.getDeviceName(context))
	}

	private fun isLoginOrigin(url: String?): Boolean {
		if (url == null) return false
		val expected = Uri.parse(resources.getString(R.string.nemlogin_url))
		val actual = Uri.parse(url)
		// Uri.getPort returns -1 when no port is written. A default port written on only one side
		// therefore counts as a mismatch.
		return expected.scheme != null && expected.host != null &&
				expected.scheme.equals(actual.scheme, ignoreCase = true) &&
				expected.host.equals(actual.host, ignoreCase = true) &&
				expected.port == actual.port
	}

	internal fun acceptConsent() {
		with(AppConsent(requireContext())) { postConsent() }
		finishLogin()
	}

	internal fun declineConsent() {
		// Declining consent logs out the user that was just saved and pops this screen off the
		// back stack.
		User.getCurrent().logOut(requireContext(), false, false)
		requireActivity().supportFragmentManager.popBackStackImmediate()
	}

	internal fun finishLogin() {
		// Patient and PatientRelation synchronization is started before the app moves to the
		// pincode screen.
		Synchronizer.getSynchronizer(context, Patient::class.java).synchronize()
		Synchronizer.getSynchronizer(context, PatientRelation::class.java).synchronize()
		FragmentController.get().transactFragments(context as FragmentActivity, PincodeFragment(), "choose_pincode_fragment")
	}

	override fun onPause() {
		// The WebView is paused before the fragment pauses and resumed after the fragment resumes.
		requireView().findViewById<WebView>(R.id.nemid_webview).onPause()
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		requireView().findViewById<WebView>(R.id.nemid_webview).onResume()
	}
}
