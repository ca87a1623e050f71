/*
 * Loads one episode's treatments for the current user's CPR from SugarRecord and passes them to
 * the view. It does nothing when no view is attached or no CPR is set.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.HaeTreatment
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class HaeTreatmentsPresenter : MvpBasePresenter<HaeTreatmentsView>() {
    
    fun loadContent(episodeId: Long) {
        if (isViewAttached && User.Factory.getCurrent().currentCpr != null) {
            val treatments = SugarRecord.find(HaeTreatment::class.java, "cpr = ? AND episode_id = ?", User.Factory.getCurrent().currentCpr, episodeId.toString())
            view!!.showContent(treatments)
        }
    }

}
