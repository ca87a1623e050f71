/*
 * Contract the presenter uses to hand over the flattened list and to request the call-permission
 * check.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor

import com.hannesdorfmann.mosby.mvp.MvpView
import dk.pridenex.mitforloeb.interfaces.IPatientResponsibleDoctor

interface PatientResponsibleDoctorView : MvpView {
    fun showContent(pals: List<out IPatientResponsibleDoctor>)
    fun checkPermission()
}
