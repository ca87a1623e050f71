/*
 * Reads the stored bulletin board for the current user's CPR and patient group code. It hands the
 * board's fields to the attached view, or placeholders when none is stored.
 */
package dk.pridenex.mitforloeb.modules.bulletin_board

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.BulletinBoard
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class BulletinPresenter : MvpBasePresenter<BulletinView>() {

    fun loadBulletinBoard() {
        // Without an attached view nothing is loaded, and this guard is what keeps the view!!
        // calls in the helpers from failing.
        if (isViewAttached) {
            val bulletinBoards: List<BulletinBoard> = SugarRecord.find(BulletinBoard::class.java,
                    "cpr = ? AND patient_group_code = ?",
                    User.getCurrent().currentCpr,
                    User.getCurrent().currentPatientGroupCode)
            // If several boards match, only the first one returned is shown.
            if (bulletinBoards.size > 0) {
                showBulletinBoard(bulletinBoards.first())
            } else {
                showNoData()
            }
        }
    }

    private fun showBulletinBoard(bulletinBoard: BulletinBoard) {
        val changedAt = DateUtil.formatDateTime(bulletinBoard.updatedAt)
        view!!.showChangedAt(changedAt)
        view!!.showChangedBy(bulletinBoard.nameOfUser)
        view!!.showContent(bulletinBoard.content)
    }

    private fun showNoData() {
        view!!.showChangedAt("-")
        view!!.showChangedBy("-")
        view!!.showContent("Der blev ikke funden nogen opslagstavle. Træk ned for at opdatere")
    }
}
