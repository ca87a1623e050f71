/*
 * Fills the treatment list from local storage for the signed-in user, but only while a view is
 * attached to receive it.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview.treatments

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.HaeTreatment
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class HaeLatestTreatmentsPresenter : MvpBasePresenter<HaeLatestTreatmentsView>() {
    fun loadContent() {
        // Without a current CPR the query is skipped and the view keeps whatever it showed before.
        if (isViewAttached && User.Factory.getCurrent().currentCpr != null) {
            // Selects rows whose cpr matches the user, whose episode_id equals "0" and which are
            // not soft-deleted, newest treated_at first, with no grouping and no limit.
            val treatments = SugarRecord.find(
                HaeTreatment::class.java,
                "cpr = ? AND episode_id = ? AND deleted_at IS NULL",
                arrayOf<String?>(User.Factory.getCurrent().currentCpr, "0"),
                null,
                "treated_at DESC",
                null
            )
            view!!.showContent(treatments)
        }
    }
}
