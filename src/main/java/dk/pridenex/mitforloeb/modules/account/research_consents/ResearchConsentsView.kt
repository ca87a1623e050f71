/*
 * View contract through which a presenter hands the loaded research consents to the list screen.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.ResearchConsent

interface ResearchConsentsView : MvpView {
    fun showContent(items: List<ResearchConsent>)
}
