/*
 * Runs one fingerprint authentication session at a time and shows its progress in an icon and a
 * status text. startListening begins a session only on API level M or higher, and only when
 * hardware is present and a fingerprint is enrolled. stopListening cancels the session and sets
 * selfCancelled, so the error callback that the cancel triggers is ignored. The system then calls
 * the overridden callbacks. Help and failure messages show red feedback, which
 * resetErrorTextRunnable reverts after ERROR_TIMEOUT_MILLIS. An error the helper did not request
 * also reports onError. Success animates the icon and later calls onAuthenticated.
 */
package dk.pridenex.mitforloeb.modules.account.authentication

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView

import dk.pridenex.mitforloeb.R

class FingerprintUIHelper(val fingerprintManager: FingerprintManager?, val icon: ImageView, val errorTextView: TextView, val callback: Callback) : FingerprintManager.AuthenticationCallback() {

    /**
     * Non-null only while a session started here is running; stopListening uses it to tell whether
     * there is anything to cancel.
     */
    var cancellationSignal: CancellationSignal? = null

    /**
     * Set before cancelling so that onAuthenticationError, raised by the cancel, shows no error
     * and does not call onError; each start resets it to false.
     */
    var selfCancelled: Boolean = false

    interface Callback {

        fun onAuthenticated()
        fun onError()
    }

    /**
     * checks whether fingerprint hardware is present and a fingerprint is enrolled
     */

    fun isFingerPrintAuthAvailable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return fingerprintManager!!.isHardwareDetected && fingerprintManager!!.hasEnrolledFingerprints()
        }
        return false
    }

    /**
     * builds and starts the fingerprintmanager
     */
    fun startListening(cryptoObject: FingerprintManager.CryptoObject?) {

        if (isFingerPrintAuthAvailable()) {
            cancellationSignal = CancellationSignal()
            selfCancelled = false
            // A null handler means the callbacks are delivered on the main looper, so they may
            // touch the views directly.
            fingerprintManager!!.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null)
            icon.setImageResource(R.drawable.ic_fp_40px)
        }


    }

    /**
     * cancels fingerprintmanager
     */
    fun stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true
            cancellationSignal!!.cancel()
            cancellationSignal = null

        }
    }

    /**
     * callback if authentication error
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        if (!selfCancelled) {
            showError(errString)
            // Uses the same 1600 ms delay as the text reset, so onError fires when the error
            // message is cleared.
            icon.postDelayed({ callback.onError() }, ERROR_TIMEOUT_MILLIS)
        }
    }

    /**
     * printing hints
     */
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        showError(helpString)
    }

    /**
     * callback if authentication fails
     */
    override fun onAuthenticationFailed() {
        showError("Kan ikke genkendes")
    }

    /**
     * callback if authentication is succeeded
     */
    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        errorTextView.removeCallbacks(resetErrorTextRunnable)
        // The icon shrinks vertically over 125 ms. At 125 ms it switches to the success drawable
        // and grows back over another 125 ms.
        val success = icon.animate().scaleY(0f)
        success.duration = 125
        icon.postDelayed({
            icon.setImageResource(R.drawable.ic_fingerprint_success)
            val resume = icon.animate().scaleY(1f)
            resume.duration = 125
        }, 125)
        errorTextView.setTextColor(errorTextView.resources.getColor(R.color.colorPrimary, null))
        errorTextView.text = "Fingeraftryk genkendt"
        // 1300 + 250 = 1550 ms, which leaves time for the animation and the success text before
        // the callback.
        icon.postDelayed({ callback.onAuthenticated() }, SUCCESS_DELAY_MILLIS + 250)

    }

    /**
     * shows error feedback to user
     */
    private fun showError(error: CharSequence?) {
        icon.setImageResource(R.drawable.ic_fingerprint_error)
        errorTextView.text = error
        errorTextView.setTextColor(
                errorTextView.resources.getColor(R.color.colorRed, null))
        // Removes any reset that is already pending, so each new message stays visible for a full
        // 1600 ms.
        errorTextView.removeCallbacks(resetErrorTextRunnable)
        errorTextView.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS)
    }

    /**
     * Puts back the hint colour, the hint text and the default icon.
     */
    val resetErrorTextRunnable: Runnable = Runnable {
        errorTextView.setTextColor(errorTextView.resources.getColor(R.color.fp_hint_color, null))
        errorTextView.text = "Brug fingeraftryk"
        icon.setImageResource(R.drawable.ic_fp_40px)

    }

    internal val ERROR_TIMEOUT_MILLIS: Long = 1600

    internal val SUCCESS_DELAY_MILLIS: Long = 1300
}
