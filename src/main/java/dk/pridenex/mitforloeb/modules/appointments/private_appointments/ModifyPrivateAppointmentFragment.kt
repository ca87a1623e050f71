/*
 * Screen for creating or editing a private appointment. newInstance stores the appointment, which
 * may be null, in the arguments, and onViewCreated passes it to the presenter. The presenter then
 * fills the layout through fillInfo, showDate and showRelativeName. Taps on the time field and on
 * the save and delete buttons go through one onClick and are forwarded to the presenter with the
 * host activity.
 */
package dk.pridenex.mitforloeb.modules.appointments.private_appointments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.PrivateAppointment

class ModifyPrivateAppointmentFragment : AbstractMvpFragment<ModifyPrivateAppointmentView, ModifyPrivateAppointmentPresenter>(), ModifyPrivateAppointmentView, View.OnClickListener {

    companion object {
        /**
         * Bundle key that newInstance writes the appointment under and onViewCreated reads it
         * from.
         */
        private val PRAPP = "private_appointment"

        /**
         * A null appointment is stored as-is, which makes the presenter show an empty form with
         * the current time and a hidden delete button.
         */
        fun newInstance(privateAppointment : PrivateAppointment?): ModifyPrivateAppointmentFragment {
            val fragment = ModifyPrivateAppointmentFragment()
            val args = Bundle()
            args.putSerializable(PRAPP, privateAppointment)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.appointments_fragment_new_private_appointment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments is set whenever the fragment came from newInstance; the stored value itself
        // may be null for a new appointment.
        presenter.loadContent(arguments!!.getSerializable(PRAPP))

        view.findViewById<TextView>(R.id.appointmentTime).setOnClickListener(this)
        view.findViewById<Button>(R.id.appointmentSave).setOnClickListener(this)
        view.findViewById<Button>(R.id.appointmentDelete).setOnClickListener(this)
    }

    override fun createPresenter(): ModifyPrivateAppointmentPresenter {
        return ModifyPrivateAppointmentPresenter()
    }

    override fun showRelativeName(name: String) {
        view!!.findViewById<LinearLayout>(R.id.relative_container).visibility=View.VISIBLE
        view!!.findViewById<TextView>(R.id.relative_name).setText(name)
    }

    /**
     * deleteVisible is false only for a new appointment, so there is nothing to delete until one
     * has been saved.
     */
    override fun fillInfo(time: String, place: String, activity: String, deleteVisible: Boolean) {
        view!!.findViewById<TextView>(R.id.appointmentTime).setText(time)
        view!!.findViewById<EditText>(R.id.appointmentPlace).setText(place)
        view!!.findViewById<EditText>(R.id.appointmentActivity).setText(activity)

        if(deleteVisible) {
            view!!.findViewById<Button>(R.id.appointmentDelete).visibility = View.VISIBLE
        }
        else if(!deleteVisible) {
            view!!.findViewById<Button>(R.id.appointmentDelete).visibility = View.GONE
        }
    }

    override fun showDate(date: String) {
        view!!.findViewById<TextView>(R.id.appointmentTime).setText(date)
    }

    override fun onClick(v: View?) {

        // Taps are told apart by comparing the clicked view with each widget looked up by id; save
        // also sends the current place and activity text.
        if(v == view!!.findViewById<TextView>(R.id.appointmentTime)) {
            presenter.pickDate(activity!!)
        }
        else if(v == view!!.findViewById<Button>(R.id.appointmentSave)) {
            presenter.saveAppointment(activity!!, view!!.findViewById<EditText>(R.id.appointmentPlace).text.toString(), view!!.findViewById<EditText>(R.id.appointmentActivity).text.toString())
        }
        else if(v == view!!.findViewById<Button>(R.id.appointmentDelete)) {
            presenter.deleteAppointment(activity!!)
        }

    }
}
