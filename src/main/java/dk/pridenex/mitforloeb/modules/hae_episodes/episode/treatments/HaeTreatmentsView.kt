/*
 * Calls the presenter and sync handling use to show treatments and to start or end a refresh.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.HaeTreatment

interface HaeTreatmentsView : MvpView {
    fun showContent(treatments: List<HaeTreatment>)
    fun refresh(showRefreshing: Boolean)
    fun finishRefreshing()
    
}
