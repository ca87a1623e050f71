/*
 * Screen that lists the patient groups and specialties of the currently selected hospital
 * department. onCreateView sets the activity title and inflates the layout. onViewCreated then
 * fills the list by loading the items for the controller's current hospital and department indexes
 * into a PatientGroupAdapter.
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
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.PatientGroupsLoader

class PatientGroupSelectorFragment : AbstractFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                      savedInstanceState: Bundle?): View? {
        // Falls back to the fixed title when no department title is selected, and the !! throws if
        // the fragment has no activity.
        getActivity()!!.setTitle(AdapterController.get().currentSelectedDepartmentTitle?:"Vælg forløb")
        return inflater.inflate(R.layout.patient_group_fragment_patient_group_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = getView()!!.findViewById<RecyclerView>(R.id.patient_group_list)
        val patientGroupAdapter = PatientGroupAdapter(PatientGroupsLoader.departmentItems(AdapterController.get().getCurrentHospitalIndex(), AdapterController.get().getCurrentDepartmentIndex()), context!!)

        rv.adapter = patientGroupAdapter
        rv.layoutManager = LinearLayoutManager(context)
    }
}
