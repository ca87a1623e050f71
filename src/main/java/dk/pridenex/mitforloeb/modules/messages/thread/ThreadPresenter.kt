/*
 * Queries a thread's messages with SugarRecord, newest first, and turns the fragment's taps and
 * long presses into navigation, read-marking or draft deletion. The embedded flag from the last
 * loadContent call is kept and reused when a message is opened and when the list reloads after a
 * deletion. All navigation goes through FragmentController and casts the given Context to
 * FragmentActivity, so callers must pass an activity of that type.
 */
package dk.pridenex.mitforloeb.modules.messages.thread

import android.app.AlertDialog
import android.content.Context
import android.os.Vibrator

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.messages.message.MessageFragment
import dk.pridenex.mitforloeb.modules.messages.message.modify.ModifyMessageFragment
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoUploadService
import dk.pridenex.model.Message
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class ThreadPresenter : MvpBasePresenter<ThreadView>() {
    /**
     * This stays false until the first loadContent call while a view is attached.
     */
    private var embedded = false

    fun loadContent(threadUUID: String, embedded: Boolean) {
        // While no view is attached, nothing is queried and embedded is left unchanged.
        if (isViewAttached) {
            // The query matches on the thread_uuid column and sorts by sent_at DESC, so the newest
            // message is at index 0.
            val messages = SugarRecord.find(Message::class.java, "thread_uuid = ?", arrayOf(threadUUID.toString()), null, "sent_at DESC", null)
            this.embedded = embedded
            view?.showContent(messages)
        }
    }

    fun onClickMessage(context: Context, message: Message) {
        if (message.isDraft) {
            openDraftDialog(message.id, context)
        } else {
            openMessage(context, message)
        }
    }

    private fun openDraftDialog(draftId: Long, context: Context) {
        val fragmentController = FragmentController.get()
        fragmentController.transactFragments(context as FragmentActivity,ModifyMessageFragment.newDraftInstance(draftId),"draft_message")
    }

    private fun openMessage(context: Context, message: Message) {
        // Only messages not from the patient get a read timestamp. It is set once, so opening the
        // message again keeps the first time.
        if (!message.fromPatient && message.readAt == null) {
            message.readAt = Date()
            message.makeDirty()
        }
        val fragmentController = FragmentController.get()
        // The message is opened by its serverID, with the embedded flag from the last load.
        fragmentController.transactFragments(context as FragmentActivity, MessageFragment
                .newInstance(message.serverID, embedded), "messages_list")
    }

    fun handleUploads(context: Context) {
        VideoUploadService.pushPendingUploads(context)
    }

    fun openDeleteDraftDialog(context: Context, message: Message) {
        // A long press on a non-draft message does nothing: no vibration and no dialog.
        if (message.isDraft) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // No delay, then 25 ms of vibration with no pause. Repeat -1 plays the pattern once.
            val pattern = longArrayOf(0, 25, 0)
            v.vibrate(pattern, -1)

            val builder = AlertDialog.Builder(context)
            builder.setMessage("Vil du slette denne kladde?")

            // After deletion the list is loaded twice: the fragment's notifyDataSetChanged calls
            // loadContent, and so does the next line. threadUUID!! throws if the draft has no
            // thread.
            builder.setPositiveButton("Ja") { dialog, id ->
                message.delete()
                view?.notifyDataSetChanged()
                loadContent(message.threadUUID!!, embedded)
            }

            builder.setNegativeButton("Nej") { dialog, id ->
                dialog.dismiss()
            }
            builder.create()
            builder.show()
        }
    }

    fun openNewMessageDialog(context: Context, threadUUID: String?) {
        val fragmentController = FragmentController.get()
        // Passing null as the second argument opens an empty composer for this thread.
        fragmentController.transactFragments(context as FragmentActivity, ModifyMessageFragment.newInstance(threadUUID, null),
                "new_message")
    }
}
