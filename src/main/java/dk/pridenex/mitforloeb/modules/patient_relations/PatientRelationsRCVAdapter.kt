/*
 * Binds each PatientRelation to a row with an optional patient-name header and a clickable group
 * name. The group ids the user may see are read once when the adapter is built, so later changes
 * need a new adapter. Clicking a group makes that relation's cpr and group current and saves the
 * user. It then syncs relative and patient data for that cpr, refreshes the drawer and logo, and
 * opens the home screen.
 */
package dk.pridenex.mitforloeb.modules.patient_relations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.AdapterController
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.model.Patient
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.RelativeRelation
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class PatientRelationsRCVAdapter(val context: Context) :
    RecyclerView.Adapter<PatientRelationsRCVAdapter.ViewHolder>() {

    var items: List<PatientRelation> = emptyList()
    private var availablePatientGroupIds : List<Long> = emptyList()

    var inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        val groups = PatientGroup()
        availablePatientGroupIds = groups.availablePatientGroupIds
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.patient_relations_row_patient_group, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val relation = items[position]
        // The header appears only on the first row of each run of equal cpr values: cprs A, A, B
        // show it on rows 0 and 2, so the headers depend on how the list is ordered.
        if (position == 0 || items[position].cpr != items[position-1].cpr) {
            val patients = SugarRecord.find(Patient::class.java, "cpr = ?", items[position].cpr)
            // The name comes from the first local Patient with this cpr; without one, a generic
            // label says whether the rows are the user's own or a relative's.
            val patientName = if (patients.any()) {
                val patient = patients.first()
                patient.firstName + " " + patient.lastName
            } else {
                if (User.getCurrent().cpr != items[position].cpr)
                    "Din pårørendes forløb"
                else
                    "Dine forløb"
            }

            holder.patientName.text = patientName


            holder.patientName.visibility = View.VISIBLE
        } else {
            holder.patientName.visibility = View.GONE
        }

        // Rows whose group is not among the available ids keep their header but hide the group
        // part.
        if (availablePatientGroupIds.contains(relation.patientGroupId)) {
            holder.patientGroupLayout.visibility = View.VISIBLE
            holder.patientGroupName.text = relation.displayName()
        } else {
            holder.patientGroupLayout.visibility = View.GONE
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var patientName = itemView.findViewById<TextView>(R.id.patientName)
        var patientGroupLayout = itemView.findViewById<LinearLayout>(R.id.patientGroupLayout)
        var patientGroupName = itemView.findViewById<TextView>(R.id.patientGroupName)

        init {
            patientGroupName.setOnClickListener {
                // adapterPosition is read at click time, so the item the row shows now is used
                // even after rebinding.
                val relation = items[adapterPosition]
                val user = User.getCurrent()
                user.currentCpr = relation.cpr!!
                val relationPatientGroup =
                    SugarRecord.find(PatientGroup::class.java, "id = ?", relation.patientGroupId.toString()).first()
                user.currentPatientGroup = relationPatientGroup
                user.save()

                // The cpr parameter is set before either synchronize call, so both run with the
                // chosen relation's cpr in the shared parameters.
                Synchronizer.setParam("cpr", relation.cpr)
                var synch = Synchronizer.getSynchronizer(context, RelativeRelation::class.java)
                synch.synchronize()
                Synchronizer.getSynchronizer(context, Patient::class.java).synchronize()
                NavigationDrawerFragment.updateDrawer()
                NavigationDrawerFragment.unlockDrawer()
                MainActivity.updateLogoDrawable(relationPatientGroup.getLogo(context))
                AdapterController.get().displayHomeFragment(
                    false, context
                )
            }
        }
    }

}
