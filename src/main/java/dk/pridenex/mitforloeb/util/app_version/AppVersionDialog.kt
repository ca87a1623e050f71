/*
 * A dialog that asks the user to update the app. It shows the installed version name, and the
 * update button opens this app's store listing. The user cannot cancel it, and nothing in this
 * class dismisses it, so it stays up while its activity shows it.
 */
package dk.pridenex.mitforloeb.util.app_version

import android.app.Activity
import android.app.DialogFragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import dk.pridenex.mitforloeb.R

class AppVersionDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_update_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With isCancelable false, back presses and touches outside the dialog do not close it.
        isCancelable = false
        val manager: PackageManager = activity.getPackageManager()
        val info: PackageInfo = manager.getPackageInfo(activity.getPackageName(), 0)
        // getView() returns the layout inflated in onCreateView, so these ids are looked up in
        // dialog_update_app.
        val currentVersion: TextView = getView().findViewById(R.id.currentAppVersion)
        currentVersion.setText(info.versionName)
        val yes: Button = getView().findViewById(R.id.updateApp)
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity: Activity = this@AppVersionDialog.activity
                val packageName: String = activity.getPackageName()
                // Fall back to the web store when the Play Store app is not installed
                try {
                    // Both intents point at the listing for this app's own package name, taken
                    // from the hosting activity.
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
        })
    }
}
