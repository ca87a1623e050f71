/*
 * Lists patient-responsible doctors in a RecyclerView alongside rows that carry only a department
 * name or a hospital name. The caller fills items with IPatientResponsibleDoctor objects.
 * getItemViewType maps each item to 0, 1 or 2 by its runtime type, onCreateViewHolder inflates the
 * layout for that number, and onBindViewHolder casts the item back and fills the row. Doctor rows
 * pass phone calls and message opening to the presenter. A doctor row shows its call button,
 * message button and badge only when the doctor's data calls for them.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.interfaces.IPatientResponsibleDoctor
import dk.pridenex.model.PatientResponsibleDoctor

import java.util.Collections

class PatientResponsibleDoctorIndexAdapter(val context: Context, val presenter: PatientResponsibleDoctorPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty. The adapter only reads this list, so a caller that replaces it must notify the
     * adapter before the rows change.
     */
    var items: List<IPatientResponsibleDoctor> = Collections.emptyList()

    /**
     * Wraps a hospital name so it can be placed in items, and getConnectionTo returns the same
     * name that the hospital row shows.
     */
    class PalHospital(hospitalName: String) : IPatientResponsibleDoctor {
        val name: String = hospitalName

        override fun getConnectionTo(): String {
            return name
        }
    }

    class PalDepartment(departmentName: String) : IPatientResponsibleDoctor {
        val name: String = departmentName

        override fun getConnectionTo(): String {
            return name
        }
    }

    /**
     * Each number here must match getItemViewType: 0 is a doctor, 1 is a department, and any other
     * number is a hospital row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_responsible_doctor_row_doctor_with_course, parent, false)
                return DoctorViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_responsible_doctor_row_department, parent, false)
                return DepartmentViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_responsible_doctor_row_hospital, parent, false)
                return HospitalViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is neither a PatientResponsibleDoctor nor a PalDepartment gets type 2,
        // which onBindViewHolder casts to PalHospital, so items should hold only these three
        // types.
        val pal = this.items[position]
        return when(pal) {
            is PatientResponsibleDoctor -> 0
            is PalDepartment -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is DoctorViewHolder -> {
                val pal = this.items[position] as PatientResponsibleDoctor

                holder.doctorName.text = pal.doctorName
                // A null or empty phone hides the call button. Otherwise the number is shown
                // reformatted, and a tap passes the whole doctor to presenter.makeCall.
                if(!pal.doctorPhone.isNullOrEmpty()) {
                    val phoneNumber = "Ring op - tlf. ${beautifiedPhoneNumber(pal.doctorPhone!!)}"
                    holder.doctorPhonenumb.text = phoneNumber
                    holder.doctorPhonenumb.visibility = View.VISIBLE
                    holder.doctorPhonenumb.setOnClickListener { presenter.makeCall(pal) }
                } else {
                    holder.doctorPhonenumb.visibility = View.GONE
                }
                // The message button is shown only when showMessageButton is true. The badge is
                // shown only with the button and when badgeCount is positive.
                if (pal.showMessageButton()) {
                    holder.doctorMessage.visibility = View.VISIBLE
                    holder.doctorMessage.setOnClickListener {
                        presenter.showMessages(pal)
                    }
                    if(pal.badgeCount() > 0) {
                        holder.badge.visibility = View.VISIBLE
                        holder.badge.text = pal.badgeCount().toString()
                    } else {
                        holder.badge.visibility = View.GONE
                    }
                } else {
                    holder.doctorMessage.visibility = View.GONE
                    holder.badge.visibility = View.GONE
                }
                holder.course.text = pal.courseName
            }

            is DepartmentViewHolder -> {
                val department = this.items[position] as PalDepartment
                holder.departmentName.text = department.name
            }

            is HospitalViewHolder -> {
                val hospital = this.items[position] as PalHospital
                holder.hospitalName.text = hospital.name
            }
        }

    }

    // Formats the number as four groups of two digits unless it already is
    private fun beautifiedPhoneNumber(phoneNumber: String): String {
        var p = phoneNumber
        // The pattern is anchored only at the start and its \s matches any whitespace, so a number
        // already written as "12 34 56 78" is left untouched, along with anything after the fourth
        // group.
        if(Regex("^(\\d{2}\\s){3}(\\d{2})").containsMatchIn(p))
            return p

        // Only plain spaces are removed. "12345678" becomes "12 34 56 78". A number of any other
        // length is returned as given.
        p = p.replace(" ", "")
        // The length check runs on the stripped text, but the unstripped input is what gets
        // returned.
        if(p.length != 8)
            return phoneNumber
        // For the input "1234 5678" the stripped text is "12345678", which becomes "12 34 56 78".
        p = p.subSequence(0, 2).toString() + " " +
            p.subSequence(2, 4).toString() + " " +
            p.subSequence(4, 6).toString() + " " +
            p.subSequence(6, 8).toString()
        return p
    }

    /**
     * Looks up its views once when the holder is created, so binding only sets text, visibility
     * and listeners.
     */
    inner class DoctorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val doctorName : TextView = view.findViewById(R.id.pal_row_doctor_name)
        val doctorPhonenumb: Button = view.findViewById(R.id.pal_call_button)
        val doctorMessage: LinearLayout = view.findViewById(R.id.pal_message_button)
        val course : TextView = view.findViewById(R.id.pal_row_course_textview)
        val badge: TextView = view.findViewById(R.id.patient_responsible_doctor_badge)
    }

    inner class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departmentName: TextView = view.findViewById(R.id.pal_row_department_textview)
    }

    inner class HospitalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hospitalName: TextView = view.findViewById(R.id.pal_row_hospital_textview)
    }
}
