/*
 * Shows a lock screen where a user already stored on the device unlocks the app with a fingerprint
 * or a locally stored PIN code. If fingerprint login is enabled in preferences and the device
 * supports it, onViewCreated creates an AES key in the Android keystore and sets up a cipher for
 * FingerprintUIHelper, which listens between onResume and onPause. Otherwise only the PIN panel is
 * shown. Both ways in end in onAuthenticated, which checks app consent; consentAccepted then marks
 * the user logged in and navigates on. Wrong PINs are counted through SharedPreferencesManager,
 * and the user is logged out after MAX_TRIES failures.
 */
package dk.pridenex.mitforloeb.modules.account.authentication

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast


import com.google.android.material.textfield.TextInputEditText

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.account.login.AppConsent
import dk.pridenex.mitforloeb.modules.account.login.AppConsentDialog
import dk.pridenex.mitforloeb.modules.account.login.FragmentTarget
import dk.pridenex.mitforloeb.modules.account.research_consents.ResearchConsentNotification
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.UserActivityUtil
import dk.pridenex.model.Calpro
import dk.pridenex.model.User
import dk.pridenex.model.VideoMeeting

import bridavo.Synchronizer

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Receives results from FingerprintUIHelper through its Callback, clicks from the toggle, OK and
 * forget-me buttons, and back presses from MainActivity while resumed.
 */
class AuthenticationFragment : AbstractFragment(), FingerprintUIHelper.Callback, View.OnClickListener,
    OnBackPressedListener {
    /**
     * onResume checks this before it starts fingerprint listening; FINGERPRINT is the enum's only
     * value.
     */
    private var stage = Stage.FINGERPRINT
    /**
     * The fingerprint fields stay null unless the fingerprint branch of onViewCreated runs, and
     * cryptoObject also stays null when initCipher returns false.
     */
    private var fingerprintManager: FingerprintManager? = null
    private var keyGenerator: KeyGenerator? = null
    private var keyStore: KeyStore? = null
    private var fingerprintUIHelper: FingerprintUIHelper? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var cipher: Cipher? = null

    companion object {
        private const val KEY_NAME = "cipher_key"
        /**
         * A wrong PIN raises the pincodeTries counter kept in SharedPreferencesManager; a correct
         * PIN resets it to 0.
         */
        private const val MAX_TRIES = 5
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The drawer stays locked while this screen is shown, and onPause unlocks it again.
        NavigationDrawerFragment.closeDrawer()
        NavigationDrawerFragment.lockDrawer()
        MainActivity.toolbar?.title = "Log Ind"


        val buttonToggleLogin = requireView().findViewById<Button>(R.id.buttonToggleLogin)
        buttonToggleLogin.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonForgetMe).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)


        // Both the stored opt-in and device support must hold; if either fails, the toggle is
        // hidden and the PIN panel is the only way in.
        val isFingerprintSetup = SharedPreferencesManager.get().fingerPrintAuthEnabled &&
                DeviceUtil.isFingerPrintAuthAvailable(activity)
        if (isFingerprintSetup) {
            fingerprintManager = requireActivity().getSystemService(FingerprintManager::class.java)
            val mFingerprintIcon = requireView().findViewById<ImageView>(R.id.fingerprint_icon)
            val mFingerprintStatus = requireView().findViewById<TextView>(R.id.fingerprint_status)
            fingerprintUIHelper =
                FingerprintUIHelper(fingerprintManager, mFingerprintIcon, mFingerprintStatus, this)
            // createKey must run first because it sets up the keystore, cipher and key that
            // initCipher uses.
            createKey()
            // If the key was permanently invalidated, no CryptoObject is built and startListening
            // later receives null.
            if(initCipher())
                cryptoObject = FingerprintManager.CryptoObject(cipher!!)

            requireView().findViewById<LinearLayout>(R.id.pincodeLayout).visibility = View.GONE
        }
        else {
            requireView().findViewById<Button>(R.id.buttonToggleLogin).visibility = View.GONE
            showPincode()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setOnBackPressedListener(this)

        NavigationDrawerFragment.lockDrawer()
        MainActivity.instance?.hideNavigation()

        // Listening starts on every resume and is stopped in onPause, so the sensor is used only
        // while this fragment is in the foreground.
        if (stage === Stage.FINGERPRINT)
            fingerprintUIHelper?.startListening(cryptoObject)
    }

    override fun onPause() {
        (activity as MainActivity).setOnBackPressedListener(null)
        fingerprintUIHelper?.stopListening()
        NavigationDrawerFragment.unlockDrawer()
        MainActivity.instance?.showNavigation(false)
        super.onPause()
    }


    /**
     * Builds an AES/CBC/PKCS7 cipher and generates a key under KEY_NAME that requires user
     * authentication before the keystore allows it to be used. Failures inside the try are
     * rethrown as RuntimeException, but getInstance errors above the try propagate as they are.
     */
    private fun createKey() {
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")


        try {
            // The Android keystore takes no input stream, so load(null) only initialises it.
            keyStore!!.load(null)
            keyGenerator!!.init(KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build())

            keyGenerator!!.generateKey()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
    /**
     * Reloads the keystore, fetches the key under KEY_NAME and initialises the cipher for
     * encryption. It returns false only for KeyPermanentlyInvalidatedException, which the platform
     * throws when the key can no longer be used, for example after new fingerprints are enrolled.
     * Any other error becomes a RuntimeException.
     */
    private fun initCipher(): Boolean {
        return try {
            keyStore?.load(null)
            if (cipher != null) {
                val key = keyStore!!.getKey(KEY_NAME, null) as SecretKey
                cipher!!.init(Cipher.ENCRYPT_MODE, key)
            }
            true
        } catch (e: KeyPermanentlyInvalidatedException) {
            false
        } catch (e: Exception) {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }

    /**
     * Does nothing; both fingerprint errors and consent-check network failures end here.
     */
    override fun onError() {
    }

    /**
     * Shared end point for fingerprint and PIN success. Consent is checked first: an accepted
     * consent goes straight to consentAccepted, and a needed consent shows AppConsentDialog on the
     * UI thread.
     */
    override fun onAuthenticated() {
        DeviceUtil.hideKeyboard(context)

        val appConsentChecker = AppConsent(requireContext())
        appConsentChecker.getConsent(object : AppConsent.AppConsentCheckerListener {
            override fun onConsentNeedAccept() {
                runOnUiThread {
                    val consentDialogListener = object : AppConsentDialog.ConsentDialogListener {
                        override fun onAcceptConsent() {
                            // The acceptance is posted before login completes.
                            appConsentChecker.postConsent()
                            consentAccepted()
                        }

                        // Declining logs the user out and returns to home.
                        override fun onDeclineConsent() {
                            User.Factory.getCurrent().logOut(requireContext())
                            (activity as MainActivity).goToHome(false, false)
                        }
                    }
                    val consentDialog = AppConsentDialog(requireContext(), consentDialogListener)
                    consentDialog.show()
                }
            }

            override fun onConsentIsAccepted() {
                consentAccepted()
            }

            override fun onNetworkFailure() {
                onError()
            }

            // An unauthorized reply shows a toast and logs the user out.
            override fun onUnauthorized() {
                runOnUiThread {
                    Toast.makeText(
                        requireContext(),
                        "Der er desværre sket en fejl, og du er nødt til at logge ind igen. Vi beklager!",
                        Toast.LENGTH_LONG
                    ).show()
                    User.Factory.getCurrent().logOut(requireContext())
                }
            }
        })
        // VideoMeeting synchronisation is posted right after the consent request starts and does
        // not wait for its outcome.
        runOnUiThread {
            val meetingSynchronizer = Synchronizer.getSynchronizer(
                MainActivity.instance,
                VideoMeeting::class.java
            )
            meetingSynchronizer.synchronize()
        }
    }

    /**
     * Sets isLoggedIn and saves it before navigating, so onBackPressed stops popping from then on.
     * A pending FragmentTarget takes priority; otherwise the user goes home if a patient group is
     * set, or to the hospital selector if not.
     */
    fun consentAccepted() {
        val user = User.Factory.getCurrent()
        user.isLoggedIn = true
        user.save()
        UserActivityUtil.updateUserActivity()

        runOnUiThread {
            val mainActivity = activity as MainActivity
            mainActivity.initUser()

            if (FragmentTarget.target != null) {
                // This fragment's entry is popped before the stored target is shown, and the
                // target is cleared afterwards so a later login does not reuse it.
                mainActivity.supportFragmentManager.popBackStackImmediate()
                FragmentController.get().transactFragments(
                        activity,
                        FragmentTarget.target,
                        FragmentTarget.backstackTag
                )
                FragmentTarget.clearFragmentTarget()
            } else {
                if (User.Factory.getCurrent().currentPatientGroup != null) {
                    mainActivity.goToHome(false, true)
                } else {
                    FragmentController.get().transactFragments(
                        activity, HospitalSelectorFragment(),
                        "hospital_selector"
                    )

                    // Here the pop runs after the new transaction, unlike the target branch.
                    // popBackStackImmediate removes whichever entry is on top at that moment, so
                    // the order matters when either branch is changed.
                    mainActivity.supportFragmentManager.popBackStackImmediate()
                }
            }

            // Constructed only for its side effects; the instance is not kept.
            ResearchConsentNotification(MainActivity.instance as Context)

            // The non-null assertion throws if MainActivity.instance is null at this point.
            Calpro.callback(MainActivity.instance!!)


        }
    }



    /**
     * Buttons are matched by identity against views looked up on each click.
     */
    override fun onClick(v: View) {
        if (v === requireView().findViewById<Button>(R.id.buttonToggleLogin)) {
            // The toggle decides by the PIN panel's visibility; INVISIBLE matches neither branch,
            // so nothing happens in that case.
            when (requireView().findViewById<LinearLayout>(R.id.pincodeLayout).visibility) {
                View.GONE -> showPincode()
                View.VISIBLE -> showFingerprint()
            }

        } else if (v === requireView().findViewById<Button>(R.id.btnOk)) {
            val pinCodeText = requireView().findViewById<TextInputEditText>(R.id.edtPincode)
            val enteredPinCode = pinCodeText!!.text.toString()
            val storedPinCode = SharedPreferencesManager.get().appPincode
            if (storedPinCode == enteredPinCode) {
                SharedPreferencesManager.get().pincodeTries = 0
                requireView().findViewById<Button>(R.id.btnOk).isEnabled = false //disable button while logging in
                onAuthenticated()
            } else {
                // Example with MAX_TRIES 5: stored tries 3 becomes 4, leaving 1 try and a warning
                // toast; the next miss makes 5, leaving 0, so clearUserData logs the user out.
                val current = SharedPreferencesManager.get().pincodeTries + 1
                SharedPreferencesManager.get().pincodeTries = current
                val triesLeft = MAX_TRIES - current
                if (triesLeft < 1) {
                    Toast.makeText(
                        activity,
                        "Du har tastet pinkoden forkert for mange gange, og skal logge ind forfra.",
                        Toast.LENGTH_SHORT
                    ).show()
                    clearUserData()
                } else {
                    Toast.makeText(
                        activity,
                        "Forkert pinkode! $triesLeft forsøg tilbage",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else if (v === requireView().findViewById<Button>(R.id.buttonForgetMe)) {
            forgetMeDialog()
        }
    }


    /**
     * Switching panels does not start or stop fingerprint listening; only onResume and onPause do
     * that.
     */
    private fun showPincode() {
        requireView().findViewById<LinearLayout>(R.id.pincodeLayout).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.fingerprint_layout).visibility = View.GONE
        requireView().findViewById<Button>(R.id.buttonToggleLogin).text = "Benyt fingeraftryk"
    }

    private fun showFingerprint() {
        requireView().findViewById<LinearLayout>(R.id.pincodeLayout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.fingerprint_layout).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.buttonToggleLogin).text = "Benyt pinkode"
        // The keyboard is hidden because the PIN field is no longer visible.
        DeviceUtil.hideKeyboard(activity)
    }

    /**
     * Asks for confirmation first; only the positive button clears data, and the negative one just
     * dismisses the dialog.
     */
    private fun forgetMeDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Er du sikker?")
        builder.setMessage("Er du sikker på at du vil rydde data fra din enhed? Data som endnu ikke er synkroniseret vil gå tabt.")
        builder.setPositiveButton("Ja")
        { _, _ ->
            Toast.makeText(activity, "Brugerdata blev ryddet", Toast.LENGTH_LONG)
                .show()
            clearUserData()
        }
        builder.setNegativeButton("Nej, fortryd")
        { dialog: DialogInterface, _ ->
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }

    /**
     * Logging out the current user is the whole reset, used both by forget-me and after too many
     * wrong PINs.
     */
    private fun clearUserData() {
        User.Factory.getCurrent().logOut(requireContext())
    }

    /**
     * Back pops the stack only while the user is not logged in; after consentAccepted the press is
     * ignored.
     */
    override fun onBackPressed() {
        if (!User.Factory.getCurrent().isLoggedIn)
            ((activity as MainActivity).supportFragmentManager.popBackStackImmediate())
    }

    enum class Stage {
        FINGERPRINT
    }
}
