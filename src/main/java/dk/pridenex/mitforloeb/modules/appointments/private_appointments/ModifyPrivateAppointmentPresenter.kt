/*
 * Holds the appointment being edited and the chosen date, fills the view from them, and reacts to
 * save, delete and date picks. Save and delete mark the appointment with makeDirty, run a
 * Synchronizer for PrivateAppointment and pop the fragment back stack. loadContent must run first,
 * because it creates the date picker that pickDate relies on and registers this presenter as its
 * listener.
 */
package dk.pridenex.mitforloeb.modules.appointments.private_appointments

import android.app.Activity

import bridavo.Synchronizer

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.PrivateAppointment
import dk.pridenex.model.User

import java.io.Serializable
import java.util.Date

class ModifyPrivateAppointmentPresenter : MvpBasePresenter<ModifyPrivateAppointmentView>(), DateTimePicker.OnDateTimeSelectedListener {

    private var prapp : PrivateAppointment? = null
    /**
     * Starts as the current time. It is replaced by the loaded appointment's confirmationAt and by
     * each picker selection, and is written into the appointment on save.
     */
    private var selectedDate: Date = Date()
    private var dtp: DateTimePicker? = null

    fun loadContent(prapp : Serializable?) {

        dtp = DateTimePicker()
        if (dtp != null)
        {
            dtp!!.setOnDateTimeSelectedListener(this)
        }

        if(isViewAttached) {
            // A null argument means a new appointment, so the form gets the current date and time
            // and empty place and activity fields.
            if(prapp == null) {

                view?.fillInfo(DateUtil.formatDateTime(selectedDate), "", "", false)
            }
            else {

                this.prapp = prapp as PrivateAppointment
                selectedDate = this.prapp!!.confirmationAt!!
                view?.fillInfo(DateUtil.formatDateTime(this.prapp!!.confirmationAt), this.prapp!!.meetingPlace, this.prapp!!.activity, true)
                if(this.prapp!!.relativeName != null) {
                    view?.showRelativeName(this.prapp!!.relativeName!!)
                }
            }
        }

    }

    fun pickDate(context : FragmentActivity) {

        if(dtp != null) {

            dtp!!.showDateTimePicker(context)
        }
    }


    fun saveAppointment(context : Activity, place: String, activity : String) {

        // A new appointment is created only at save time and is tied to the current user's CPR.
        if(prapp == null) {

            prapp = PrivateAppointment()
        }
        prapp?.cpr = User.getCurrent().currentCpr

        prapp?.confirmationAt = selectedDate
        prapp?.meetingPlace = place
        prapp?.activity = activity
        prapp?.makeDirty()

        DeviceUtil.hideKeyboard(context)

        val sync = Synchronizer.getSynchronizer(context, PrivateAppointment::class.java)
        sync.synchronize()

        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    fun deleteAppointment(context : Activity) {

        // With no loaded appointment prapp is null and nothing is marked, but synchronization and
        // the back stack pop still run.
        prapp?.deletedAt = Date()
        prapp?.makeDirty()

        val sync = Synchronizer.getSynchronizer(context, PrivateAppointment::class.java)
        sync.synchronize()

        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    override fun onDateTimeSelected(selectedDate: Date) {

        this.selectedDate = selectedDate
        view?.showDate(DateUtil.formatDateTime(selectedDate))

    }
}
