/*
 * Builds a sectioned list of relative relations, invitations and notifications from the local
 * SugarRecord store and hands it to the view. Taps are turned into AlertDialogs whose buttons
 * stamp a date on a record, mark it dirty and run a Synchronizer for that record type. loadContent
 * must run first, because it stores the Context that every dialog builder and synchronizer uses.
 * Each list rebuild sets directionDivider, and comparing a tapped position against it decides
 * which buttons a dialog offers.
 */
package dk.pridenex.mitforloeb.modules.relatives

import android.content.Context

import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.relatives.RelativesIndexAdapter.RelativeBar
import dk.pridenex.mitforloeb.modules.relatives.new_invitation.RelativeSelectModulesFragment
import dk.pridenex.model.IRelative
import dk.pridenex.model.Patient
import dk.pridenex.model.RelativeInvitation
import dk.pridenex.model.RelativeNotification
import dk.pridenex.model.RelativeRelation
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

import dk.pridenex.mitforloeb.util.DateUtil

class RelativesPresenter : MvpBasePresenter<RelativesView>() {
    /**
     * Set by loadContent. The dialog builders dereference it with !!, so calling onClick before
     * loadContent throws.
     */
    private var context: Context? = null
    // Index of the bar separating the patient's own relatives from those the patient is relative to
    var directionDivider: Int = 1

    /**
     * Stores the context and renders only if a view is attached. Otherwise nothing is shown until
     * this is called again.
     */
    fun loadContent(context: Context){
        this.context = context
        if (isViewAttached) showContent()
    }

    private fun showContent(){
        view?.apply {
            showContent(relativeList)
        }
    }

    /**
     * Rebuilt from the database on every read, so each access re-queries and also resets
     * directionDivider as a side effect.
     */
    private val relativeList: List<IRelative>
        get() {
            val list = mutableListOf<IRelative>()
            list.add(RelativeBar("Mine pårørende"))
            list.addAll(queryRelativeRelations("relative_to_me"))
            list.addAll(queryInvitations("invitation_from_me"))
            // Recorded before the second bar is added, so the divider is that bar's index. For
            // example, one bar, two relations and one outgoing invitation give size 4, so the
            // "Pårørende til" bar lands at index 4.
            directionDivider = list.size
            list.add(RelativeBar("Pårørende til"))
            list.addAll(queryInvitations("invitation_to_me"))
            list.addAll(queryRelativeRelations("i_am_relative_to"))
            list.add(RelativeBar("Pårørende notifikationer"))
            list.addAll(relativeNotifications)
            return list
        }

    private val relativeNotifications: List<RelativeNotification>
        get() = SugarRecord.listAll(RelativeNotification::class.java)

    /**
     * Direction is matched as a plain string. Rows with a deleted_at stamp are left out, so
     * soft-deleted records drop out of the list on the next rebuild.
     */
    private fun queryRelativeRelations(direction: String): List<RelativeRelation> =
            SugarRecord.find(RelativeRelation::class.java, "direction IS ? AND deleted_at IS NULL", direction)

    private fun queryInvitations(direction: String): List<RelativeInvitation> =
            SugarRecord.find(RelativeInvitation::class.java, "direction IS ? AND deleted_at IS NULL", direction)

    /**
     * Dispatches on the tapped item's type. Position is the item's index in relativeList, and the
     * dialog builders compare it with directionDivider.
     */
    fun onClick(item: Any, position: Int){
        val patient = User.Factory.getCurrent().patient
        if(item is RelativeInvitation){

            val dialog = buildRelativeInvitationDialog(item, position, patient)
            // An incoming invitation that has not been accepted first shows the general info text.
            // The invitation dialog follows once that info dialog is dismissed.
            if(item.direction == "invitation_to_me" && item.acceptedAt == null){
                showRelativeInfoDialog(dialog)
            } else view?.showDialog(dialog)

        }else if(item is RelativeRelation){
            if(item.direction == "i_am_relative_to"){
                val dialog = buildRelativeRelationDialog(item, position, patient)
                dialog.show()
            }else if(!item.custody) {
                val fragment = RelativeSelectModulesFragment.newInstance(item)
                val controller = FragmentController.get()
                controller.transactFragments(context as FragmentActivity, fragment, "relative_modules_select_fragment")
            }
        }else if(item is RelativeNotification && item.readAt == null){
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle("Information")
            builder.setMessage(item.text)
            builder.setPositiveButton("Læst") { _, _ ->
                item.readAt = Date()
                item.makeDirty()
                item.save()
                Synchronizer.getSynchronizer(context, RelativeNotification::class.java).synchronize()
            }
            view?.showDialog(builder.create())
        }


    }

    private fun showRelativeInfoDialog(dialogToInvoke: AlertDialog){
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Information")
        builder.setMessage(RelativeInvitation.relativeInfo)
        builder.setPositiveButton("OK") { _, _ -> }
        // Chaining on dismiss rather than on the OK button means the invitation dialog also
        // appears if the info dialog is cancelled.
        builder.setOnDismissListener {
            //If builder dismissed, then continue to the relative dialog.
            view?.showDialog(dialogToInvoke)
        }
        view?.showDialog(builder.create())

    }

    private fun buildRelativeInvitationDialog(relativeInvitation: RelativeInvitation, position: Int, patient: Patient): AlertDialog{
        val builder = AlertDialog.Builder(context!!)
        var title = "Invitation"
        // The title suffix is added only once acceptedAt is set, and its wording depends on
        // direction.
        if(relativeInvitation.acceptedAt != null) {
            title += " - " + (if(relativeInvitation.direction == "invitation_to_me") "afventer godkendelse" else "afventer din godkendelse")

        }
        builder.setTitle(title)
        var text = "Cpr: ${relativeInvitation.cpr}\n" +
                "Forløb: ${relativeInvitation.patientGroupName}\n" +
                "Udløber d. ${DateUtil.formatDateTime(relativeInvitation.expiresAt)}"

        // Outgoing invitations show the relative's name only after acceptance, while incoming ones
        // always show the name field.
        if(relativeInvitation.direction == "invitation_from_me" && relativeInvitation.acceptedAt != null){
            text = "Navn: ${relativeInvitation.relativeName}\n$text"
        }else if(relativeInvitation.direction == "invitation_to_me"){
            text = "Navn: ${relativeInvitation.name}\n$text"
        }

        builder.setMessage(text)
        builder.setNeutralButton("Tilbage") { _, _ -> }

        // A position strictly above the divider is an incoming item, which can be accepted while
        // acceptedAt is null. Own-side items get approval only once acceptedAt is set. For
        // example, with a divider of 4, an unaccepted invitation at position 5 shows "Accepter".
        if(position > directionDivider && relativeInvitation.acceptedAt == null) {
            builder.setPositiveButton("Accepter") { _, _ -> acceptInvitation(relativeInvitation) }
        } else if(position < directionDivider && relativeInvitation.acceptedAt != null) {
            builder.setPositiveButton("Godkend") { _, _ -> approveInvitation(relativeInvitation) }
        }
        // Incoming items can always be removed; on the patient's own side, only when the patient
        // is fifteen or older.
        if(position > directionDivider || patient.isFifteenOrOlder) {
            builder.setNegativeButton(if (relativeInvitation.direction == "invitation_to_me") "Afvis" else "Slet") { _, _ ->
                deleteInvitation(relativeInvitation)
            }
        }
        // Refreshes the list while the dialog is still being built, which also recomputes
        // directionDivider.
        showContent()
        return builder.create()
    }
    private fun buildRelativeRelationDialog(relativeRelation: RelativeRelation, position: Int, patient: Patient): AlertDialog{
        val cpr = if(relativeRelation.direction == "i_am_relative_to") "\nCpr: ${relativeRelation.cpr}" else ""
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Pårørende")
        builder.setMessage("Navn: ${relativeRelation.name} $cpr\nForløb: ${relativeRelation.patientGroupName}")
        builder.setNeutralButton("Tilbage") { _, _ -> }
        // Custody relations never get a delete button, whatever their side or the patient's age.
        if((position > directionDivider || patient.isFifteenOrOlder) && !relativeRelation.custody) {
            builder.setNegativeButton("Slet") { _, _ ->
                deleteRelative(relativeRelation)
            }
        }
        showContent()
        return builder.create()
    }

    /**
     * The four actions below share one pattern: stamp a date, mark the record dirty, synchronize
     * that record type, then re-render from the database.
     */
    private fun deleteRelative(relativeRelation: RelativeRelation){
        relativeRelation.deletedAt = Date()
        relativeRelation.makeDirty()
        Synchronizer.getSynchronizer(context, RelativeRelation::class.java).synchronize()
        showContent()
    }

    private fun deleteInvitation(relativeInvitation: RelativeInvitation){
        relativeInvitation.deletedAt = Date()
        relativeInvitation.makeDirty()
        Synchronizer.getSynchronizer(context, RelativeInvitation::class.java).synchronize()
        showContent()
    }

    private fun acceptInvitation(relativeInvitation: RelativeInvitation){
        relativeInvitation.acceptedAt = Date()
        relativeInvitation.makeDirty()
        Synchronizer.getSynchronizer(context, RelativeInvitation::class.java).synchronize()
        showContent()
    }

    private fun approveInvitation(relativeInvitation: RelativeInvitation){
        relativeInvitation.approvedAt = Date()
        relativeInvitation.makeDirty()
        Synchronizer.getSynchronizer(context, RelativeInvitation::class.java).synchronize()
        showContent()
    }
}
