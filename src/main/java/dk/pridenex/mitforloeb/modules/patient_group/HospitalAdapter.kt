/*
 * First step of choosing a patient group: shows one row per hospital. Tapping a title stores its
 * position and title in AdapterController and opens DepartmentSelectorFragment. The stored
 * position is later used as the hospital index for PatientGroupsLoader.departmentsForHospital, so
 * the list given here must be in that loader's order.
 */
package dk.pridenex.mitforloeb.modules.patient_group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.model.Hospital

class HospitalAdapter(private val hospitals: List<Hospital>, val context: Context) : RecyclerView.Adapter<HospitalAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HospitalAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.patient_group_row_hospital, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: HospitalAdapter.ViewHolder, position: Int) {
        val hospital = hospitals[position]
        holder.title.text = hospital.title
        // The listener is set on the title view only and captures this row's position and
        // hospital. It is replaced each time the row is rebound.
        holder.title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = DepartmentSelectorFragment()
                // Set before the transaction because DepartmentAdapter reads the index when the
                // next fragment builds its list.
                AdapterController.get().currentHospitalIndex = position
                AdapterController.get().currentSelectedHospitalTitle = hospital.title

                // The context must be a FragmentActivity, or this cast throws.
                FragmentController.get().transactFragments(context as FragmentActivity, fragment, "department_selector_fragment")
            }
        })
    }

    override fun getItemCount(): Int {
        return hospitals.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView

        init {
            title = view.findViewById(R.id.hospital_title)
        }
    }


}
