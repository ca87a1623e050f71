package dk.pridenex.mitforloeb.modules.account

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.modules.account.login.AppConsent
import dk.pridenex.mitforloeb.modules.account.login.AppConsentDialog
import dk.pridenex.model.User

class AccountPresenter : MvpBasePresenter<AccountView>() {

    /**
     * Shows the app consent again; accepting records it on the server, declining logs out.
     */
    fun showAppConsentDialog(activity: FragmentActivity) {
        AppConsentDialog(activity, object : AppConsentDialog.ConsentDialogListener {
            override fun onAcceptConsent() {
                AppConsent(activity).postConsent()
            }

            override fun onDeclineConsent() {
                User.Factory.getCurrent().logOut(activity)
            }
        }).show()
    }

    /**
     * Logs out and removes the user's data from this device.
     */
    fun clearUserData(activity: FragmentActivity) {
        User.Factory.getCurrent().logOut(activity)
    }
}
