/*
 * Callbacks the list presenter uses to push query results and to start and end the refresh
 * spinner.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.overview.treatments

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.HaeTreatment

interface HaeLatestTreatmentsView : MvpView {
    fun showContent(treatments: List<HaeTreatment>)
    fun refresh(showRefreshing: Boolean)
    fun finishRefreshing()
}
