/*
 * Contract for the severities screen: showContent receives loaded lists, and refresh and
 * finishRefreshing bracket a sync.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.HaeSeverity

interface HaeSeveritiesView : MvpView {
    fun showContent(severities: MutableList<HaeSeverity>)
    fun refresh(showRefreshing: Boolean)
    fun finishRefreshing()
}
