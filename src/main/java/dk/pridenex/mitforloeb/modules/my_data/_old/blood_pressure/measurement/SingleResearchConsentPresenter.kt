/*
 * Shows one research consent in an MVP view and records the user's answer: it sets the answer and
 * the current time, marks the consent dirty, and starts ResearchConsent syncing. loadContent must
 * run first to supply the consent and context.
 */
package dk.pridenex.mitforloeb.modules.my_data._old.blood_pressure.measurement

import android.content.Context

import bridavo.Synchronizer

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.ResearchConsent

import java.util.Date

class SingleResearchConsentPresenter : MvpBasePresenter<SingleResearchConsentView>() {
    var context: Context? = null
    var researchConsent : ResearchConsent? = null


    fun loadContent(context: Context, researchConsent: ResearchConsent) {
        this.researchConsent = researchConsent
        this.view?.showContent(researchConsent)
        this.context = context
    }


    fun giveConsent(consentGiven: Boolean) {
        researchConsent?.given = consentGiven
        researchConsent?.registeredAt = Date()
        researchConsent?.makeDirty()

        // Runs after makeDirty, so syncing sees the consent already changed.
        Synchronizer.getSynchronizer(context, ResearchConsent::class.java).synchronize()

        this.view?.showContent(researchConsent!!)
    }

}
