/*
 * Entry screen for choosing a patient group: lists all hospitals, offers a menu that leads to
 * patient relations, and controls the back key while shown. While resumed, it closes and locks the
 * navigation drawer and registers itself with MainActivity as the back listener; onPause undoes
 * the registration. A logged-in user goes from the menu straight to PatientRelationsFragment.
 * Otherwise that fragment is stored as the post-login target and a login screen opens first.
 */
package dk.pridenex.mitforloeb.modules.patient_group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.account.authentication.AuthenticationFragment
import dk.pridenex.mitforloeb.modules.account.login.ChooseLoginFragment
import dk.pridenex.mitforloeb.modules.account.login.FragmentTarget
import dk.pridenex.mitforloeb.modules.patient_relations.PatientRelationsFragment
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.PatientGroupsLoader
import dk.pridenex.model.User

class HospitalSelectorFragment : AbstractFragment(), OnBackPressedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = activity!!.getString(R.string.fragment_hospital_selector_title)

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.patient_group_row_hospital_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives allHospitals, so a row's position is the hospital index passed on
        // to the department step.
        val recyclerView: RecyclerView = view.findViewById(R.id.hospital_list)
        recyclerView.adapter = HospitalAdapter(PatientGroupsLoader.allHospitals, activity!!)
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_patient_groups, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The selected item's id is not checked, so any menu item starts this flow.
        if (User.getCurrent().isLoggedIn) {
            FragmentController.get().transactFragments(activity, PatientRelationsFragment(), "patient_relations")
        } else {
            /*
                Prepare the patient relations fragment to open after the user
                has logged in
            */
            FragmentTarget.setFragmentTarget(PatientRelationsFragment(), "patient_relations")

            // AuthenticationFragment is shown when authentication is enabled for the user,
            // otherwise ChooseLoginFragment. The transaction joins the back stack as "login", so
            // back returns here.
            val fragment = if (User.getCurrent().authenticationEnabled) AuthenticationFragment() else ChooseLoginFragment()
            fragmentManager!!.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("login").commit()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back leads home only when a patient group is already set (id not 0); otherwise this
        // method does nothing.
        if (User.getCurrent().currentPatientGroupId != 0L) {
            FragmentController.get().displayHomeFragment(context, false)
        }
    }

    override fun onResume() {
        super.onResume()
        NavigationDrawerFragment.closeDrawer()
        NavigationDrawerFragment.lockDrawer()
        MainActivity.instance!!.setOnBackPressedListener(this)
    }

    override fun onPause() {
        // Cleared before super.onPause, so back presses no longer reach this fragment once it is
        // paused.
        MainActivity.instance!!.setOnBackPressedListener(null)
        super.onPause()
    }
}
