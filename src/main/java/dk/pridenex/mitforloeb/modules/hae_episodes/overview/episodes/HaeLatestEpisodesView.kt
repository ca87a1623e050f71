package dk.pridenex.mitforloeb.modules.hae_episodes.overview.episodes

import com.hannesdorfmann.mosby.mvp.MvpView
import dk.pridenex.model.HaeEpisode

interface HaeLatestEpisodesView : MvpView {

	/**Passes episodes to fragment
	 * @param episodes: List,containing episodes
	 */
	fun showContent(episodes:List<HaeEpisode>)

	/**
	 * showRefreshing sets the spinner; finishRefreshing clears it and reloads.
	 */
	fun refresh(showRefreshing:Boolean)

	fun finishRefreshing()
}
