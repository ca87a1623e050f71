/*
 * Screen contract for one research consent: render it, and show or hide the accept and deny
 * buttons.
 */
package dk.pridenex.mitforloeb.modules.my_data._old.blood_pressure.measurement

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.ResearchConsent

interface SingleResearchConsentView: MvpView {


    fun showContent(researchConsent: ResearchConsent)

    fun showAcceptButton(show: Boolean)

    fun showDenyButton(show: Boolean)
}
