/*
 * Shows one research consent in full and lets the user accept or deny it. newInstance stores the
 * consent as a Serializable argument. onViewCreated wires both buttons to this fragment and passes
 * that consent, with the activity, to the presenter's loadContent. showContent is the callback
 * that fills the screen. Button taps call presenter.giveConsent with true or false. Which buttons
 * appear depends on the stored answer: both show while there is no answer, and only the opposite
 * choice shows once one is recorded.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents.single_research_consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.my_data._old.blood_pressure.measurement.SingleResearchConsentPresenter
import dk.pridenex.mitforloeb.modules.my_data._old.blood_pressure.measurement.SingleResearchConsentView
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.ResearchConsent

import java.util.Date

class SingleResearchConsentFragment :
        AbstractMvpFragment<SingleResearchConsentView, SingleResearchConsentPresenter>(),
        SingleResearchConsentView, View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.research_consent_fragment_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment handles both buttons itself, and onClick tells them apart by comparing the
        // clicked view.
        requireView().findViewById<Button>(R.id.btn_consent_accept).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_consent_deny).setOnClickListener(this)
        // arguments!! throws if the fragment was not created through newInstance, and activity!!
        // throws if the fragment is detached. Arguments survive recreation, so the same consent is
        // reloaded.
        presenter.loadContent(activity!!, arguments!!.getSerializable(RESEARCH_CONSENT) as ResearchConsent)
    }

    companion object {
        /**
         * newInstance and onViewCreated must use this same Bundle key.
         */
        private val RESEARCH_CONSENT = "research_consent"

        fun newInstance(researchConsent: ResearchConsent): SingleResearchConsentFragment {
            val fragment = SingleResearchConsentFragment()
            val args = Bundle()
            args.putSerializable(RESEARCH_CONSENT, researchConsent)
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter() = SingleResearchConsentPresenter()

    /**
     * Every helper called here uses requireView, so this must only run while the view exists.
     * Calling it after onDestroyView throws IllegalStateException.
     */
    override fun showContent(researchConsent: ResearchConsent) {
        showRelative(researchConsent.relativeName)
        setConsentButtons(researchConsent.registeredAt, researchConsent.given)
        val consentLongText = requireView().findViewById<TextView>(R.id.consent_long_text)
        consentLongText.text = researchConsent.consentText
        setRegisteredAt(researchConsent.registeredAt, researchConsent.given)
    }

    /**
     * Without a date the answer label is hidden and a fixed label replaces the date. With a date,
     * the label shows the accepted or denied text and the formatted date.
     */
    private fun setRegisteredAt(registredAt: Date?, consentGiven: Boolean) {
        if (registredAt == null) {
            requireView().findViewById<TextView>(R.id.consent_given).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.consent_registered_at).setText("Ubesvaret")
        } else {
            requireView().findViewById<TextView>(R.id.consent_given).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.consent_given).setText(if (consentGiven) "Accepteret D." else "Afvist D.")
            requireView().findViewById<TextView>(R.id.consent_registered_at).setText(DateUtil.formatDate(registredAt))
        }
    }

    /**
     * For example, registeredAt set and given true leaves only deny visible, so the user can
     * reverse the answer. given false leaves only accept visible. A null registeredAt shows both.
     */
    private fun setConsentButtons(registredAt: Date?, consentGiven: Boolean) {
        if (registredAt == null) {
            // The ?. skips the update when the layout has no such button.
            requireView().findViewById<Button>(R.id.btn_consent_deny)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_consent_accept)?.visibility = View.VISIBLE
        } else if (consentGiven) {
            requireView().findViewById<Button>(R.id.btn_consent_deny)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_consent_accept)?.visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.btn_consent_deny)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_consent_accept)?.visibility = View.VISIBLE
        }
    }

    /**
     * A null name hides the whole container, so no empty relative row is shown.
     */
    private fun showRelative(relativeName: String?) {
        if (relativeName != null) {
            requireView().findViewById<LinearLayout>(R.id.relative_container)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.relative_name)?.setText(relativeName)
        } else {
            requireView().findViewById<LinearLayout>(R.id.relative_container)?.visibility = View.GONE
        }
    }

    override fun showAcceptButton(show: Boolean) {
    }

    override fun showDenyButton(show: Boolean) {
    }

    /**
     * Each click is matched against the buttons looked up at click time, and a click from any
     * other view does nothing.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<Button>(R.id.btn_consent_accept)) {
            presenter.giveConsent(true)
        } else if (v == requireView().findViewById<Button>(R.id.btn_consent_deny)) {
            presenter.giveConsent(false)
        }
    }
}
