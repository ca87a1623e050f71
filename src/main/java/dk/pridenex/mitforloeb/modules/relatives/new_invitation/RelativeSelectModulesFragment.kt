/*
 * Lets the user choose which modules a relative may access, where the relative is either a pending
 * invitation or an existing relation, and then save or delete that relative. newInstance stores
 * only the record's id under a type-specific key. onCreateView reloads the record from the
 * repository by that id before the layout is inflated, and onViewCreated then builds the module
 * rows from the record's patient group and enabled-module string. The relativeModel and modules
 * fields are shared by every handler, so both must be set, in that order, before any button acts.
 * Saving and deleting both mark the record dirty, persist it, run the synchronizers for both
 * record types and pop this fragment off the back stack.
 */
package dk.pridenex.mitforloeb.modules.relatives.new_invitation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch

import bridavo.BackendModel
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.relatives.RelativeModule
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.IRelative
import dk.pridenex.model.RelativeInvitation
import dk.pridenex.model.RelativeRelation

import java.util.Date

class RelativeSelectModulesFragment : AbstractFragment() {

    companion object {
        /**
         * An IRelative that is neither type yields an empty bundle, so both lookups in
         * onCreateView then query with id -1.
         */
        fun newInstance(relative: IRelative): RelativeSelectModulesFragment {
            val fragment = RelativeSelectModulesFragment()
            val bundle = Bundle()
            if (relative is RelativeInvitation){
                bundle.putLong("relative_invitation_id", relative.id)
            } else if (relative is RelativeRelation){
                bundle.putLong("relative_relation_id", relative.id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onCreateView from whichever query returns a row; every later method branches on its
     * concrete type.
     */
    private lateinit var relativeModel : IRelative
    /**
     * Filled in loadContent; saveRelative serialises this list back into the record's
     * enabledModules string.
     */
    private lateinit var modules : ArrayList<RelativeModule>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing key reads as -1, and the id is turned into a string because the query binds it
        // to the "?" placeholder.
        val relativeInvitationId = arguments!!.getLong("relative_invitation_id", -1).toString()
        val relativeRelationId = arguments!!.getLong("relative_relation_id", -1).toString()
        // The results are cast to typed lists without a check, so the repository must return rows
        // of the requested class.
        val invitation = RepositoryFactory.getRepository().find(RelativeInvitation::class.java, "id = ?", arrayOf(relativeInvitationId)) as List<RelativeInvitation>
        val relative = RepositoryFactory.getRepository().find(RelativeRelation::class.java, "id = ?", arrayOf(relativeRelationId)) as List<RelativeRelation>
        // An invitation takes precedence over an existing relation
        if (!invitation.isEmpty()){
           relativeModel = invitation.first()
        } else if (!relative.isEmpty()){
            relativeModel = relative.first()
        }

        return inflater.inflate(R.layout.relatives_modules_select_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()

        requireView().findViewById<ImageButton>(R.id.img_relative_done).setOnClickListener {
           saveRelative()
        }

        requireView().findViewById<ImageButton>(R.id.img_relative_delete).setOnClickListener {
            deleteRelative()
        }

        // Switching "all" on enables every module, both in the visible rows and in the adapter's data
        requireView().findViewById<Switch>(R.id.switch_modules_all).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // Turning the switch off changes nothing, so each module keeps its own state.
                for (i in 0 until modules.size){
                    // findViewHolderForAdapterPosition returns null for rows that are not
                    // currently laid out, so this loop only toggles the visible switches.
                    val item = requireView().findViewById<RecyclerView>(R.id.rcv_modules).findViewHolderForAdapterPosition(i) as RelativeModulesAdapter.ViewHolder?
                    item?.apply {
                        if (!switch.isChecked){
                            switch.toggle()
                        }
                    }
                }
                // Setting the flag on the adapter's data covers rows that have no view holder, so
                // they show as enabled once bound.
                for (module in (requireView().findViewById<RecyclerView>(R.id.rcv_modules).adapter as RelativeModulesAdapter).modules){
                    module.enabled = true
                }
            }
        }
    }

    fun loadContent(){
        val rv = requireView().findViewById<RecyclerView>(R.id.rcv_modules)
        if (relativeModel is RelativeInvitation){
            // Both branches pass the record's patient group id and its stored enabled-module
            // string, so the rows reflect what was last saved.
            modules = RelativeRelation.buildRelativeModules(
                (relativeModel as RelativeInvitation).patientGroupId,
                (relativeModel as RelativeInvitation).enabledModules
            )
        } else if (relativeModel is RelativeRelation){
            modules = RelativeRelation.buildRelativeModules(
                (relativeModel as RelativeRelation).patientGroupId,
                (relativeModel as RelativeRelation).enabledModules
            )
        }

        val adapter = RelativeModulesAdapter(modules)
        rv.adapter = adapter
        // Rows are stacked vertically; the adapter is attached first and the layout manager after.
        rv.layoutManager = LinearLayoutManager(activity)
    }

    private fun deleteRelative(){
        // Deletion only stamps deletedAt, so the record is kept. makeDirty before save flags it
        // for the synchronizers that run next.
        if (relativeModel is RelativeInvitation){
            (relativeModel as RelativeInvitation).deletedAt = Date()
        } else if (relativeModel is RelativeRelation){
            (relativeModel as RelativeRelation).deletedAt = Date()
        }
        (relativeModel as BackendModel).makeDirty()
        (relativeModel as BackendModel).save()
        sync()
        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    private fun saveRelative(){

        // An invitation also gets deletedAt cleared, so saving one that was deleted earlier
        // restores it; a relation keeps whatever deletedAt it has.
        if (relativeModel is RelativeInvitation){
            (relativeModel as RelativeInvitation).enabledModules = RelativeRelation.modulesToString(modules)
            (relativeModel as RelativeInvitation).deletedAt = null
        } else if (relativeModel is RelativeRelation){
            (relativeModel as RelativeRelation).enabledModules = RelativeRelation.modulesToString(modules)
        }
        (relativeModel as BackendModel).makeDirty()
        (relativeModel as BackendModel).save()
        sync()
        // Only invitations show the reminder dialog, and it is shown before the fragment is
        // popped.
        if (relativeModel is RelativeInvitation){
            showInvitationDialog()
        }
        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    private fun showInvitationDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Invitation sendt")
        builder.setMessage("Husk at fortælle den pårørende at du har sendt en invitation")
        // The button has no action beyond dismissing the dialog.
        builder.setPositiveButton("Ok"){ dialogInterface, which ->

        }
        builder.create()
        builder.show()
    }

    private fun sync(){
       // Invitations are synchronised before relations, each with the synchronizer obtained for
       // its own model class.
       Synchronizer.getSynchronizer(context, RelativeInvitation::class.java).synchronize()
       Synchronizer.getSynchronizer(context, RelativeRelation::class.java).synchronize()
    }
}
