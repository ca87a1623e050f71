/*
 * Loads the user's non-deleted HAE episodes from the local store, newest occurred_at first, and
 * passes them to the view. Nothing happens without an attached view or a current CPR.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview.episodes

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.model.HaeEpisode
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class HaeLatestEpisodesPresenter : MvpBasePresenter<HaeLatestEpisodesView>() {

	fun loadContent() {
		if (isViewAttached && User.current.currentCpr != null) {
			val episodes = SugarRecord.find(
					HaeEpisode::class.java,
					"cpr = ? AND deleted_at IS NULL",
					arrayOf(User.current.currentCpr),
					null,
					"occurred_at DESC",
					null
			)

			this.view!!.showContent(
					episodes
			)
		}
	}
}
