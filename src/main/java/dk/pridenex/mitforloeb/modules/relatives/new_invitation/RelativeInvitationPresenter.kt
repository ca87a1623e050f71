/*
 * Loads the current user's open patient relations from the local database, gives their labels to
 * the view's spinner and shows an info dialog. On save it checks the CPR format, builds a
 * RelativeInvitation for the chosen relation, stores it and replaces this screen with module
 * selection. On delete it only pops the back stack. The Context passed to loadContent is kept and
 * used by every later method, so loadContent must run first.
 */
package dk.pridenex.mitforloeb.modules.relatives.new_invitation

import android.content.Context
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.RelativeInvitation
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

import java.util.Date

class RelativeInvitationPresenter : MvpBasePresenter<RelativeInvitationView>() {

    /**
     * Kept in query order, so spinner positions from the view index straight into this list.
     */
    private lateinit var patientRelations: List<PatientRelation>
    var context: Context? = null

    fun loadContent(context: Context) {
        this.context = context

        // Keeps only relations with no end date that belong to the logged-in user's CPR.
        patientRelations = Select.from(PatientRelation::class.java)
                .where(
                        Condition.prop("ended_at").isNull(),
                        Condition.prop("cpr").eq(User.current.cpr
                        ))
                .list()

        // The query runs even with no view attached, so a later save can still use
        // patientRelations, but nothing is shown.
        if (isViewAttached) {

            val patientGroups = ArrayList<String>()

            for (relation in patientRelations) {
                patientGroups.add(relation.patientGroupWithHospital())
            }

            view?.setUpGroupSpinner(patientGroups)

            // Preselects the first relation's label; with an empty list nothing is selected.
            patientRelations.firstOrNull()?.patientGroupWithHospital()?.let {
                view?.setGroupSpinnerSelected(it)
            }

            showInfoDialog()
        }
    }

    fun saveRelativeInvitation(relativeCpr: String, selected: Int) {
        // Hide keyboard
        DeviceUtil.hideKeyboard(this.context)

        // Accepts six digits, an optional hyphen, then four word characters, e.g. "010190-1234" or
        // "0101901234"; the hyphen is removed before storing.
        val regex = Regex("^\\d{6}-?[\\w\\d]{4}$")
        if (relativeCpr.matches(regex)) {

            // A position of -1 (nothing selected) or one past the list ends here without saving
            // and without a message.
            if (selected !in patientRelations.indices) {
                return
            }

            val invitation = RelativeInvitation()
            invitation.direction = "invitation_from_me"
            invitation.patientGroupName = patientRelations[selected].patientGroupName
            invitation.patientGroupId = patientRelations[selected].patientGroupId
            invitation.cpr = relativeCpr.replace("-", "")
            invitation.deletedAt = Date()
            invitation.save()

            // Go to select modules
            (context as FragmentActivity).supportFragmentManager.popBackStack()
            // This form has just been popped, so it is not left underneath the module selection
            // screen.
            val modulesFragment: Fragment = RelativeSelectModulesFragment.newInstance(invitation)
            FragmentController.get().transactFragments(context as FragmentActivity, modulesFragment, "relative_select_modules_fragment")
        } else {
            Toast.makeText(context, "CPR-nummer er ugyldigt", Toast.LENGTH_LONG).show()
        }
    }

    private fun showInfoDialog() {
        val builder = AlertDialog.Builder(
                context!!)
        builder.setTitle("Information")
                .setMessage(RelativeInvitation.patientInfo)
                .setPositiveButton("OK") { _, _ -> }

        view?.showDialog(builder.create())
    }

    /**
     * Leaves the screen at once without storing anything.
     */
    fun deleteRelativeInvitation() {
        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }
}
