/*
 * The contract for a screen that shows the patient's relations.
 */
package dk.pridenex.mitforloeb.modules.patient_relations

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.PatientRelation

interface PatientRelationsView : MvpView {
    /**
     * Receives the full list to show.
     */
    fun showContent(patientRelations: List<PatientRelation>)
}
