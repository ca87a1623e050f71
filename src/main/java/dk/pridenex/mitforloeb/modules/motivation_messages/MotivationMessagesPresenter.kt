/*
 * Reads and changes MotivationMessage records through SugarRecord for the view. Every change marks
 * the record dirty and then sends the view a re-queried list, so the view never builds its list
 * itself.
 */
package dk.pridenex.mitforloeb.modules.motivation_messages

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.MotivationMessage
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class MotivationMessagesPresenter : MvpBasePresenter<MotivationMessagesView>() {

    fun loadContent(){
        if (isViewAttached){
            view?.showContent(motivationMessages())
        }
    }

    fun saveMotivationMessage(text: String){
        var motivationMessage = dk.pridenex.model.MotivationMessage()
        motivationMessage.content = text
        // This throws if the current user has no current patient group.
        motivationMessage.patientGroupId = User.getCurrent().getCurrentPatientGroup()!!.id
        motivationMessage.makeDirty()
        view?.insertItem(motivationMessages())
    }

    fun deleteMotivationMessage(motivationMessage: MotivationMessage, position: Int){
        // This is a soft delete: setting deletedAt removes the message from the DELETED_AT IS NULL
        // query, so the re-queried list no longer holds it.
        motivationMessage.deletedAt = Date()
        motivationMessage.makeDirty();
        view?.removeItem(motivationMessages(), position)
    }

    // Non-deleted messages, newest first
    private fun motivationMessages(): List<MotivationMessage> {
        val motivationMessages = SugarRecord.find(MotivationMessage::class.java, "DELETED_AT IS NULL")
        // This reverses the query's order, for example [a, b, c] becomes [c, b, a].
        return motivationMessages.reversed()
    }

}
