/*
 * Shows a mixed list of patient groups and specialties in a RecyclerView, giving each its own row
 * layout. getItemViewType picks the type from the runtime class of each item, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the item back and fills in its title.
 * Tapping a patient group row switches the whole app to that group: it updates the controller and
 * the current user, points the stored API URL at the group, restarts the synchronizer and opens
 * the home screen.
 */
package dk.pridenex.mitforloeb.modules.patient_group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bridavo.Synchronizer

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.modules.patient_group.domain.DepartmentItem
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.Specialty
import dk.pridenex.model.User

/**
 * Items keep their given order, and any item that is not a PatientGroup is drawn, and cast, as a
 * Specialty.
 */
class PatientGroupAdapter(val items: ArrayList<DepartmentItem>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class PatientGroupViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val titleView : TextView = itemView.findViewById(R.id.course_title)
    }

    inner class SpecialtyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val titleView : TextView = itemView.findViewById(R.id.specialty_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view: View
        return if (viewType == VIEW_TYPE_PATIENT_GROUP) {
            view = LayoutInflater.from(context).inflate(R.layout.patient_group_row_patient_group, parent, false)
            PatientGroupViewHolder(view)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.patient_group_row_specialty, parent, false)
            SpecialtyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is PatientGroupViewHolder) {
            // The cast holds because getItemViewType chose this holder only for a PatientGroup
            // item at this position.
            val patientGroup = items[position] as PatientGroup
            holder.titleView.text = patientGroup.name
            holder.titleView.setOnClickListener {
                AdapterController.get().setCurrentPatientGroup(patientGroup)
                val user = User.Factory.getCurrent()
                // Stored data for the previous group is cleared before the new group is set on the
                // user.
                user.clearStoredData(false)
                user.currentPatientGroup = patientGroup
                SharedPreferencesManager.get().apiUrl = user.currentPatientGroup!!.apiUrl

                // The user is saved only when the current CPR is the user's own CPR.
                if (user.cpr == user.currentCpr)
                    user.save()

                // The synchronizer is stopped before its session key and cpr parameter change, and
                // started again afterwards, so it runs with the new values.
                Synchronizer.stop(context)
                Synchronizer.setSessionKey(user.sessionKey)
                Synchronizer.setParam("cpr", user.currentCpr)
                Synchronizer.start(context)

                //Lås navigation drawer op, hvis låst
                if (NavigationDrawerFragment.isDrawerLocked())
                    NavigationDrawerFragment.unlockDrawer()

                //Opdater logo i title bar
                MainActivity.updateLogoDrawable(User.Factory.getCurrent().currentPatientGroup!!.getLogo(context))

                //Vis kliniksiden
                AdapterController.get().displayHomeFragment(true, context)
            }
        } else if (holder is SpecialtyViewHolder) {
            val specialty = items[position] as Specialty
            holder.titleView.text = specialty.title
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is PatientGroup) {
            VIEW_TYPE_PATIENT_GROUP
        } else {
            VIEW_TYPE_SPECIALTY
        }
    }

    companion object {
        private val VIEW_TYPE_PATIENT_GROUP = 0
        private val VIEW_TYPE_SPECIALTY = 1
    }
}
