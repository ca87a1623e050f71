/*
 * Callbacks the presenter uses to fill the form, update its date and show a relative's name.
 */
package dk.pridenex.mitforloeb.modules.appointments.private_appointments

import com.hannesdorfmann.mosby.mvp.MvpView

interface ModifyPrivateAppointmentView : MvpView {
    fun fillInfo(time : String, place : String, activity : String, deleteVisible : Boolean)
    fun showDate(date : String)
    fun showRelativeName(name : String)
}
