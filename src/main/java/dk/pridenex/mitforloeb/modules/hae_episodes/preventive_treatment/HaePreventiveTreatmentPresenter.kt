/*
 * Presenter for one stored preventive treatment. It finds the HaeTreatment whose server_id matches
 * the given id and pushes each field as display text to an attached HaePreventiveTreatmentView. It
 * also offers a confirmation dialog that marks the record deleted and asks the view to close.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment

import android.app.AlertDialog
import android.content.Context

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeTreatment
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class HaePreventiveTreatmentPresenter: MvpBasePresenter<HaePreventiveTreatmentView>()  {

    fun loadContent(treatmentId: Long) {
        // The id is matched against server_id, not the local key. If no row matches, first()
        // throws.
        val treatments = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", treatmentId.toString())
        val treatment = treatments.first()

        if (isViewAttached) {
            view!!.showTreatedAt(DateUtil.formatDateTime(treatment.treatedAt))
            view!!.showMedication(treatment.medication)
            // A dosage equal to the literal option text is replaced by the free-text dosageOther.
            // For example, "Andet (udspecificer)" with dosageOther "2 ml" shows "2 ml".
            view!!.showDosage(treatment.dosage.replace("Andet (udspecificer)", treatment.dosageOther))
            view!!.showTreatmentType(treatment.treatmentType)
            view!!.showTreatmentImpact(treatment.treatmentImpact)
            view!!.showAdverseEffect(treatment.adverseEffect)
            view!!.showBatchId(treatment.batchId)
        }
    }

    fun showDeleteDialog(context: Context, treatmentId: Long) {
        val treatments = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", treatmentId.toString())
        val treatment = treatments.first()

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage("Er du sikker på at du vil slette denne behandling?")
        builder.setPositiveButton("Ja") {
            // Confirming does not remove the row: it stamps deletedAt with the current time and
            // flags the row with makeDirty.
            _, _ -> treatment.deletedAt = Date()
            treatment.makeDirty()
            if (isViewAttached) {
                view?.exitViewWithToast("Behandlingen blev slettet")
            }
        }
        builder.setNeutralButton("Luk") {
            _, _ -> /* Dialog just closes */
        }

        builder.create()
        builder.show()
    }
}
