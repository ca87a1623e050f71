/*
 * Runs a login form that takes an identifier and an activation code and hands them to the current
 * User's logIn, with this fragment as the listener. The button calls login, which locks the form
 * and shows the progress bar before the request is sent. loginSuccess then moves on to
 * PincodeFragment. loginFailure shows the message in a Snackbar and unlocks the form so the user
 * can try again.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.User

class LoginActivationCodeFragment : AbstractFragment(), LoginActivationCode.OnLoginListener {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.account_fragment_login_activation_code, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		MainActivity.toolbar?.title = "Log på med aktiveringskode"

		// Focuses the identifier field and raises the keyboard as soon as the view exists.
		DeviceUtil.showKeyboard(activity, view.findViewById(R.id.loginCpr))

		view.findViewById<Button>(R.id.btnLogin).setOnClickListener {
			login()
		}
	}

	fun login() {
		// Locking the form first stops a second tap from sending a duplicate request while the
		// first one is pending.
		disableForm()
		// The identifier is uppercased before sending, so "ab12" goes out as "AB12". The
		// activation code is sent exactly as typed.
		val cpr = requireView().findViewById<TextInputEditText>(R.id.loginCpr).text.toString().uppercase()
		val activationCode = requireView().findViewById<TextInputEditText>(R.id.loginActivationCode).text.toString()
		User.getCurrent().logIn(requireActivity(), this, cpr, activationCode)
	}

	private fun enableForm() {
		requireView().findViewById<TextInputEditText>(R.id.loginCpr).isEnabled = true
		requireView().findViewById<TextInputEditText>(R.id.loginActivationCode).isEnabled = true
		requireView().findViewById<Button>(R.id.btnLogin).isEnabled = true
		requireView().findViewById<ProgressBar>(R.id.progressLogin).visibility = View.GONE
	}

	private fun disableForm() {
		DeviceUtil.hideKeyboard(activity)
		requireView().findViewById<TextInputEditText>(R.id.loginCpr).isEnabled = false
		requireView().findViewById<TextInputEditText>(R.id.loginActivationCode).isEnabled = false
		requireView().findViewById<Button>(R.id.btnLogin).isEnabled = false
		requireView().findViewById<ProgressBar>(R.id.progressLogin).visibility = View.VISIBLE
	}

	override fun loginSuccess() {
		FragmentController.get().transactFragments(context as FragmentActivity, PincodeFragment(), "choose_pincode_fragment")
	}

	override fun loginFailure(message: String) {
		// This path touches views, so it is posted to the UI thread. Re-enabling here is the only
		// place the form becomes editable again after login starts.
		runOnUiThread(this) {
			Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.snackbarPosition), message, Snackbar.LENGTH_LONG).show()
			enableForm()
		}
	}
}
