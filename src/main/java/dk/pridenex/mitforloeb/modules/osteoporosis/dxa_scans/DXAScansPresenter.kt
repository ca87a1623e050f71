/*
 * Loads from SugarRecord the scans whose cpr column equals the current user's CPR. They are passed
 * to the view in reversed query order, and only when a view is attached.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.DXAScanning
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class DXAScansPresenter : MvpBasePresenter<DXAScansView>() {

    fun loadContent() {
        if (isViewAttached) {
            val list = SugarRecord.find(DXAScanning::class.java, "cpr = ?", User.current.currentCpr)
            view?.showContent(list.reversed()) // Reversed, because we want to show latest entry first
        }
    }

}
