/*
 * Shows the pincode-creation screen after login and finishes the login along one of two paths.
 * Choosing a four-character pincode stores it together with the fingerprint choice and resets the
 * try counter. Continuing without a pincode marks the login as single-time and saves the current
 * user. Both paths end in loginFinished, which starts user state and sync, clears the back stack
 * and picks the next screen. While the fragment is resumed it is the activity's back-press
 * listener and ignores back presses, so the user must pick one of the two paths.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.account.research_consents.ResearchConsentNotification
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.UserActivityUtil
import dk.pridenex.model.User

class PincodeFragment : AbstractFragment(), OnBackPressedListener {

    /**
     * Holds the switch state until OK is pressed; it stays false if the switch is never touched,
     * including when the fingerprint row is never made visible.
     */
    private var fingerPrintActivated: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_pincode_creation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = "Vælg en pinkode"
        // Closing and locking the drawer keeps the user from navigating away before a pincode
        // choice is made.
        NavigationDrawerFragment.closeDrawer()
        NavigationDrawerFragment.lockDrawer()

        // The fingerprint row is made visible only when the device reports fingerprint auth as
        // available.
        if (DeviceUtil.isFingerPrintAuthAvailable(context)) {
            requireView().findViewById<LinearLayout>(R.id.fingerprintLayout).visibility = View.VISIBLE
        }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // The button is enabled only at exactly four characters: "123" and "12345" disable
                // it, "1234" enables it, and null text compares as null == 4, which is false.
                requireView().findViewById<Button>(R.id.btnOk).isEnabled = requireView().findViewById<TextInputEditText>(R.id.edtPincode).text?.length == 4

            }
        }
        requireView().findViewById<TextInputEditText>(R.id.edtPincode).addTextChangedListener(textWatcher)

        requireView().findViewById<Switch>(R.id.fingerprintSwitch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                fingerPrintActivated = isChecked
            }
        })

        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // These writes mark the login as persistent and reset the try counter to 0 before
                // the new pincode and fingerprint flag are stored.
                SharedPreferencesManager.get().singleTimeLogin = false
                SharedPreferencesManager.get().pincodeTries = 0
                DeviceUtil.hideKeyboard(context)
                SharedPreferencesManager.get().fingerPrintAuthEnabled = fingerPrintActivated
                // The pincode is stored as the plain text of the field, which the watcher above
                // has limited to four characters when OK is clickable.
                SharedPreferencesManager.get().appPincode = requireView().findViewById<TextInputEditText>(R.id.edtPincode).text.toString()
                loginFinished()

            }

        })

        requireView().findViewById<Button>(R.id.btn_no_pincode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setTitle("Uden pinkode")
                alertDialogBuilder.setMessage("Hvis der ikke vælges en pinkode, gemmes data ikke på enheden og der skal foretages et nyt login næste gang.\nDu kan kun modtage push beskeder, hvis du angiver en pinkode.")
                // With cancelling off, the dialog closes only through one of its two buttons.
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setPositiveButton("Fortsæt uden pinkode") { di, _ ->
                    di.dismiss()
                    // Single-time login is flagged before the user is saved and the login is
                    // finished.
                    SharedPreferencesManager.get().singleTimeLogin = true
                    User.getCurrent().save()
                    DeviceUtil.hideKeyboard(context)
                    loginFinished()
                }
                // Going back only dismisses the dialog and leaves the pincode screen in place.
                alertDialogBuilder.setNegativeButton("Tilbage til vælg pinkode") { di, _ -> di.dismiss() }
                (context as MainActivity).runOnUiThread { alertDialogBuilder.show() }
            }

        })
    }

    /**
     * Shared end of both login paths: the user activity is updated and the activity sets up the
     * user and starts the synchronizer before any navigation.
     */
    fun loginFinished() {
        UserActivityUtil.updateUserActivity()
        (context as MainActivity).initUser()
        (context as MainActivity).startSynchronizer()

        // Clear the whole back stack
        MainActivity.getInstance()!!.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // A pending FragmentTarget takes precedence over the default screens and is cleared after
        // use, so a later login does not navigate to it again.
        if (FragmentTarget.target != null) {
            FragmentController.get().transactFragments(activity, FragmentTarget.target, FragmentTarget.backstackTag)
            FragmentTarget.clearFragmentTarget()
        } else {
            // Users with a patient group go home, and others are sent to pick a hospital first.
            if (User.getCurrent().currentPatientGroup != null) {
                (context as MainActivity).goToHome(false, true)
            } else {
                FragmentController.get().transactFragments(activity, HospitalSelectorFragment(), "hospital_selector")
            }
        }

        // The instance is not stored; its constructor registers it on the event bus and starts the
        // consent sync that may lead to a prompt.
        ResearchConsentNotification(MainActivity.getInstance()!!)
    }

    override fun onPause() {
        (context as MainActivity).setOnBackPressedListener(null)
        // The back listener is removed in onPause and set again in onResume, so back presses reach
        // this fragment only while it is resumed.
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).setOnBackPressedListener(this)
    }

    /**
     * Left empty so that back does nothing on this screen.
     */
    override fun onBackPressed() {}
}
