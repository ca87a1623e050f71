/*
 * Shows the departments of the hospital whose index AdapterController currently holds, one title
 * per row. The list is loaded once, when the adapter is built. So the index must be set before
 * construction, and later changes do not reach an existing adapter. DepartmentSelectorFragment
 * reads departmentList to map a tapped position back to its department.
 */
package dk.pridenex.mitforloeb.modules.patient_group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.util.PatientGroupsLoader
import dk.pridenex.model.Department

class DepartmentAdapter(val context: Context) : RecyclerView.Adapter<DepartmentAdapter.ViewHolder>() {

    val departmentList: List<Department>

    init {
        val currentHospitalIndex = AdapterController.get().currentHospitalIndex
        this.departmentList = PatientGroupsLoader.departmentsForHospital(currentHospitalIndex)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DepartmentAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.patient_group_row_department, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: DepartmentAdapter.ViewHolder, position: Int) {
        val department = departmentList[position]

        viewHolder.departmentTitle.text = department.title
    }

    override fun getItemCount(): Int {
        return departmentList.size
    }

    /**
     * Looks up the title view once per inflated row, so binding only has to set text.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var departmentTitle: TextView

        init {

            departmentTitle = view.findViewById(R.id.department_title)
        }
    }

}
