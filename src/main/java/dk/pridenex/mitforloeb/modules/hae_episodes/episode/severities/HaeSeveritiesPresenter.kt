/*
 * Loads the HaeSeverity rows whose episode_id matches the given id and passes them to the view. It
 * does nothing while no view is attached.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.HaeSeverity
import dk.pridenex.sugarcipherlib.SugarRecord

class HaeSeveritiesPresenter : MvpBasePresenter<HaeSeveritiesView>() {
    fun loadContent(episodeId: Long) {
        if (isViewAttached) {
            val severityList: MutableList<HaeSeverity> = SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", episodeId.toString())
            view!!.showContent(severityList)
        }
    }
}
