/*
 * Loads the inbox from the local SugarRecord database and handles what the user does with a row.
 * loadContent builds one entry per thread, plus each message that has no thread. It drops messages
 * meant for other patient groups and passes the list to the attached view, or passes a disclaimer
 * when nothing remains. A click opens the thread view, the draft editor or the single message. A
 * long press on a draft offers deletion, which reloads the list.
 */
package dk.pridenex.mitforloeb.modules.messages.inbox

import android.app.AlertDialog
import android.content.Context
import android.os.Vibrator

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.messages.message.MessageFragment
import dk.pridenex.mitforloeb.modules.messages.message.modify.ModifyMessageFragment
import dk.pridenex.mitforloeb.modules.messages.thread.ThreadFragment
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.model.Message
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class InboxPresenter : MvpBasePresenter<InboxView>() {
    fun loadContent() {
        if (isViewAttached) {
            val pgid = User.getCurrent().getCurrentPatientGroup()?.id
            // Grouping by thread_uuid with MAX(sent_at) gives one row per thread, ordered by the
            // latest sent time.
            val messages: MutableList<Message> = SugarRecord.findWithQuery(Message::class.java, "SELECT *, MAX(sent_at) AS date FROM MESSAGE WHERE cpr = ? GROUP BY thread_uuid ORDER BY date DESC",
                    User.getCurrent().currentCpr)
            // The query folds all messages without a thread into one row, so that row is replaced
            // by each of them on its own, and the list is sorted newest first again.
            messages.removeAll { it.threadUUID == null }
            messages.addAll(SugarRecord.find(Message::class.java, "cpr = ? AND thread_uuid IS NULL", User.getCurrent().currentCpr))
            messages.sortByDescending { it.sentAt }
            val toRemove: MutableList<Message> = mutableListOf()
            messages.forEach { message ->
                val sharedWithIds = message.sharedWith.split("#")
                // A message is dropped when neither its own patient group nor its '#'-separated
                // sharedWith list matches the current group. For example, with pgid 5,
                // patientGroupId 2 and sharedWith "3#7" the message is removed, while sharedWith
                // "3#5" keeps it.
                if (message.patientGroupId != pgid && !sharedWithIds.contains(pgid.toString()) && sharedWithIds.any()) {
                    toRemove.add(message)
                }
            }

            messages.removeAll(toRemove)

            // The disclaimer is read from a new Message and compared with the text "null". When it
            // equals "null", an empty list still goes to showContent.
            if (messages.size < 1 && Message().disclaimer != "null") {
                view?.showDisclaimer(Message().disclaimer)
            } else {
                view?.showContent(messages)
            }
        }
    }

    fun onClickThread(context: Context, message: Message) {
        // A message without a thread counts as 0, so it never opens the thread view.
        val threadCount = if (message.threadUUID != null) SugarRecord.count(Message::class.java, "thread_uuid = ?",
                message.threadUUID) else 0L

        // Only a thread with at least two messages opens ThreadFragment. A single message opens
        // directly, or in the editor if it is a draft.
        if (threadCount > 1) {
            FragmentController.get().transactFragments(context as FragmentActivity, ThreadFragment.newInstance(message.threadUUID), "thread_fragment")
        } else {
            if (message.isDraft) {
                openDraftDialog(message.id, context)
            } else {
                openMessage(context, message)
            }
        }
    }

    fun handleUploads(context: Context) {
        VideoUploadService.pushPendingUploads(context)
    }

    private fun openMessage(context: Context, message: Message) {
        // The patient's own messages are never marked read here. The new readAt is flagged with
        // makeDirty before navigating.
        if (!message.fromPatient && message.readAt == null) {
            message.readAt = Date()
            message.makeDirty()
        }

        FragmentController.get().transactFragments(context as FragmentActivity, MessageFragment.newInstance(message.serverID), "messages_list")
    }

    fun openNewMessageDialog(context: Context) {
        FragmentController.get().transactFragments(context as FragmentActivity, ModifyMessageFragment.newInstance(null, null), "new_message")
    }

    private fun openDraftDialog(draftId: Long, context: Context) {
        FragmentController.get().transactFragments(context as FragmentActivity, ModifyMessageFragment.newDraftInstance(draftId), "draft_message")
    }

    /**
     * Messages that are not drafts do nothing, so a long press on a sent message shows no dialog.
     */
    fun openDeleteDraftDialog(context: Context, message: Message) {
        if (message.isDraft) {
            val vibration: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Repeat -1 plays the 0 ms wait and 25 ms buzz once.
            vibration.vibrate(longArrayOf(0, 25, 0), -1)
            val dialog = AlertDialog.Builder(context)
            dialog.setMessage("Vil du slette denne kladde?")
            dialog.setPositiveButton("Ja") { _, _ ->
                message.delete()
                // The fragment's notifyDataSetChanged also calls loadContent, so the list is
                // loaded twice after a deletion.
                view?.notifyDataSetChanged()
                loadContent()
            }

            dialog.setNegativeButton("Nej") { di, _ -> di.dismiss() }
            dialog.create()
            dialog.show()
        }
    }
}
