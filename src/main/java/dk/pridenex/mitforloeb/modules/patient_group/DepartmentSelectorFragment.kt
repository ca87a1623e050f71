/*
 * Second step of choosing a patient group: lists the chosen hospital's departments. On a tap it
 * records the department's index and title in AdapterController, then opens
 * PatientGroupSelectorFragment. It relies on HospitalAdapter having set the hospital index and
 * title first.
 */
package dk.pridenex.mitforloeb.modules.patient_group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.util.AbstractFragment

class DepartmentSelectorFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Falls back to the fixed heading when no hospital title has been recorded.
        activity!!.title = AdapterController.get().currentSelectedHospitalTitle ?: "Vælg afdeling"

        val view = inflater.inflate(R.layout.patient_group_fragment_department_selector, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.department_list)
        val adapter = DepartmentAdapter(activity!!)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        recyclerView.addOnItemTouchListener(RecyclerTouchListener(activity, recyclerView, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {

                // Rows follow departmentList order, so the row position is also the department
                // index. Both values are stored before the transaction so the next fragment can
                // read them.
                AdapterController.get().currentDepartmentIndex = position
                AdapterController.get().currentSelectedDepartmentTitle = adapter.departmentList[position].title

                FragmentController.get().transactFragments(activity, PatientGroupSelectorFragment(), "pg_selector")

            }

            // Long presses are ignored.
            override fun onLongClick(view: View, position: Int) {

            }
        }))

        return view
    }
}
