/*
 * Shows the patient relations list in a RecyclerView. Once the view exists, it builds the adapter
 * and asks the presenter to load. The presenter answers through showContent, which fills the
 * adapter. The options menu leads to the hospital selector. While resumed, the fragment is
 * registered with MainActivity as its back listener and is removed again on pause, so back presses
 * reach it only while it is visible.
 */
package dk.pridenex.mitforloeb.modules.patient_relations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.User

import java.io.Serializable

class PatientRelationsFragment : AbstractMvpFragment<PatientRelationsView, PatientRelationsPresenter>(),
    PatientRelationsView, Serializable, OnBackPressedListener {

    var adapter: PatientRelationsRCVAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.patient_relations_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The adapter must exist before loadContent runs, because showContent writes into it
        // through safe calls and a null adapter would silently drop the list.
        initRecyclerView()
        presenter.loadContent()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_hospital_groups, menu);

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // The selected item is not checked, so any menu item opens the hospital selector; it is
        // added to the back stack so back returns to this list.
        val hospitalSelector = HospitalSelectorFragment()
        MainActivity.instance!!.supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_body, hospitalSelector)
            .addToBackStack("hospital_selector")
            .commit()
        return true
    }

    override fun createPresenter(): PatientRelationsPresenter {
        return PatientRelationsPresenter()
    }

    override fun showContent(patientRelations: List<PatientRelation>) {
        adapter?.items = patientRelations
        adapter?.notifyDataSetChanged()
        // This only hides the empty-list text; an empty list leaves its visibility as the layout
        // set it.
        if (patientRelations.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txt_no_patientgroups).visibility = View.GONE
        }
    }


    fun initRecyclerView() {
        adapter = PatientRelationsRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.patientRelationsRCV).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.patientRelationsRCV).layoutManager = LinearLayoutManager(activity)
    }

    override fun onResume() {
        super.onResume()
        activity!!.title = "Mine forløb"
        (activity as MainActivity).setOnBackPressedListener(this)
    }

    override fun onPause() {
        (activity as MainActivity).setOnBackPressedListener(null)
        super.onPause()
    }

    override fun onBackPressed() {
        // Back is acted on only when a patient group is selected, and the listener is cleared
        // before handing the press to the activity; with no group selected nothing happens here.
        if (User.getCurrent().currentPatientGroup != null) {
            MainActivity.instance?.setOnBackPressedListener(null);
            (activity as MainActivity).onBackPressed();
        }
    }


}
