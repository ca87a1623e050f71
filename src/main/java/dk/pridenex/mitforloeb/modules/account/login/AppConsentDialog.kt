/*
 * Asks the user for app consent in a dialog that cannot be cancelled, with the message text taken
 * from JSONParser. Accepting calls onAcceptConsent. Declining opens a second dialog, which either
 * reopens the consent dialog or calls onDeclineConsent, so the listener hears only a final choice.
 * Both dialogs are shown through runOnUiThread, so show may be called off the main thread. The
 * cast requires the context to be a MainActivity, or a ClassCastException is thrown.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.app.AlertDialog
import android.content.Context

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.persistence.json.JSONParser

class AppConsentDialog(val context: Context, private val listener: AppConsentDialog.ConsentDialogListener) {

    interface ConsentDialogListener {
        fun onAcceptConsent()
        fun onDeclineConsent()
    }

    fun show() {
        var dialog = AlertDialog.Builder(context)
        dialog.setTitle("Samtykke")
        var json = JSONParser.get()
        dialog.setMessage(json.getAppConsent())
        // Because the dialog cannot be cancelled, Back or a touch outside it cannot close it
        // without a choice.
        dialog.setCancelable(false)
        dialog.setPositiveButton("Acceptér") {di,which ->
            di.dismiss()
            listener.onAcceptConsent()
        }
        dialog.setNegativeButton("Afvis") {di,which ->
            di.dismiss()
            showDeclineNotification()
        }
        var activityDialog = context as MainActivity
        activityDialog.runOnUiThread {
            dialog.show()
        }

    }

    private fun showDeclineNotification() {
        var dialog = AlertDialog.Builder(context)
        var json = JSONParser.get()
        dialog.setMessage(json.getAppConsentDeclineNotification())
        dialog.setCancelable(false)
        dialog.setPositiveButton("Vis samtykke igen") {di,which ->
            show()
            di.dismiss()
        }
        dialog.setNegativeButton("Log mig ud") {di,which ->
            di.dismiss()
            listener.onDeclineConsent()
        }
        var activityDialog = context as MainActivity
        activityDialog.runOnUiThread {
            dialog.show()
        }


    }
}
