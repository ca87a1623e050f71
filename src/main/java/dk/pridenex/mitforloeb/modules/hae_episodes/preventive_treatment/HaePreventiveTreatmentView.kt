/*
 * Contract the preventive-treatment presenter drives: one method per treatment field taking
 * preformatted text, plus exitViewWithToast, called after a confirmed deletion.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment

import com.hannesdorfmann.mosby.mvp.MvpView

interface HaePreventiveTreatmentView : MvpView {
    fun showTreatedAt(treatedAt: String)
    fun showMedication(medication: String)
    fun showDosage(dosage: String)
    fun showTreatmentType(type: String)
    fun showTreatmentImpact(impact: String)
    fun showAdverseEffect(adverseEffect: String)
    fun showBatchId(batchId: String)
    fun exitViewWithToast(toast: String)

}
