/*
 * Drives the screen for writing a message. loadContent reloads a saved draft or builds a new
 * Message, then fills the view with subjects, the disclaimer and whether the video button is
 * shown. Picked images and videos come back through onActivityResult, which keeps the bitmap and
 * copies the video into the attachment folder. createMessage writes the user's data and the
 * attachments onto that same message. saveAsDraft stores it as a draft, and sendMessage queues it
 * and synchronizes. Both then navigate through returnToInboxOrThread. The message field is shared
 * by all these calls, so loadContent must run first, or createMessage's message!! throws.
 */
package dk.pridenex.mitforloeb.modules.messages.message.modify

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import bridavo.Synchronizer
import androidx.fragment.app.Fragment
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.messages.inbox.InboxFragment
import dk.pridenex.mitforloeb.modules.messages.thread.ThreadFragment
import dk.pridenex.mitforloeb.util.FileUtilKt
import dk.pridenex.mitforloeb.util.ImageUtil
import dk.pridenex.model.Attachment
import dk.pridenex.model.Message
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.PendingVideoUploads
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date
import java.util.UUID

class ModifyMessagePresenter : MvpBasePresenter<ModifyMessageView>() {

    /**
     * The message being composed. buildDraft or buildNewMessage sets it, and createMessage and
     * onActivityResult change this same object in place.
     */
    var message: Message? = null
    /**
     * Set only by onActivityResult. An image restored in buildDraft goes to messageAttachment
     * instead, so a reopened draft keeps its existing messageAttachmentId unless a new image is
     * picked.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * Helper that starts the image and video pickers and decodes image results. The presenter
     * never saves it itself.
     */
    private val messageAttachment = Attachment()
    var context: Context? = null

    fun loadContent(draftId: Long, threadUUID: String?, messageId: Long?, context: Context) {
        this.context = context
        if (this.isViewAttached) {
            // A draftId of 0 means there is no draft to reload.
            if (draftId != 0L) {
                buildDraft(draftId)
            } else {
                buildNewMessage(threadUUID, messageId)
            }

            view?.showSubjects(message?.getSubjects(), message?.subject)
            view?.showDisclaimer(message!!.disclaimer)
        }
        val currentPatientGroup = User.current.currentPatientGroup!!
        view?.let {
            val moduleMenuItem = currentPatientGroup.getMenu(context, currentPatientGroup.id.toString(), true).find { item -> item.moduleId == "Message" }!!
            val options = moduleMenuItem.options!!
            it.showVideoAttachmentButton(options.messageHasVideo)
        }
    }

    private fun buildDraft(draftId: Long) {
        // findById gives null for an unknown id, and then the message?.content!! on the next line
        // throws.
        message = SugarRecord.findById(Message::class.java, draftId)
        view?.showContent(message?.content!!)

        val attachment = SugarRecord.findById(Attachment::class.java, message!!.messageAttachmentId)
        if (attachment != null) {
            val image = ImageUtil.getImage(attachment.image)
            messageAttachment.imageBitmap = image
            view?.showImageAttachment(image)
        }
        val videoPath = message?.videoFilePath
        // The preview uses the stored file path here, while onActivityResult previews the picked
        // content URI.
        if (!videoPath.isNullOrBlank()) view?.showVideoPreview(videoPath!!)
    }

    private fun buildNewMessage(threadUUID: String?, messageId: Long?) {
        message = Message()
        // When no threadUUID is given, the message starts its own thread, whose id is the
        // message's own uuid.
        message!!.uuid = UUID.randomUUID().toString()
        if (threadUUID == null) {
            message!!.threadUUID = message?.uuid
        } else {
            message!!.threadUUID = threadUUID
            // Subject and sharing are copied only when a messageId is given. They come from the
            // last row that find returns, and last() throws if the thread has no stored messages.
            messageId?.let {
                val messages = SugarRecord.find(Message::class.java, "thread_uuid = ?", threadUUID.toString())
                val latestMessage = messages.last()
                message!!.sharedWith = latestMessage.sharedWith
                message!!.subject = latestMessage.subject
            }
        }
    }

    /**
     * Splits sharedWith on '#' and drops the current group's id. For example, "12#34" with current
     * group 12 gives ["34"]. remove drops only the first match.
     */
    private fun patientGroupCodesWithoutSelf(message: Message?): ArrayList<String>? {
        val patientGroupCodes = message?.sharedWith?.split("#")?.toCollection(ArrayList())

        // Removes the current patient group
        patientGroupCodes?.remove(User.current.currentPatientGroup?.id.toString())

        return patientGroupCodes
    }

    /**
     * Each code is looked up by id. Codes with no matching PatientGroup are skipped, so the result
     * may be shorter than the input.
     */
    private fun getPatientGroupNames(patientGroupCodes: ArrayList<String>?): ArrayList<String> {
        val sharedWithNames = ArrayList<String>()
        patientGroupCodes?.forEach {
            val patientGroups = SugarRecord.find(PatientGroup::class.java, "id = ?", it)
            if (patientGroups.any()) sharedWithNames.add(patientGroups.first().qualifiedName)
        }
        return sharedWithNames
    }

    fun attachImage(fragment: Fragment) {
        if (this.isViewAttached) {
            messageAttachment.attachImage(fragment)
        }
    }

    fun attachVideo(fragment: Fragment) {
        // Kept because onActivityResult needs context to open the video stream and to find the
        // attachment folder.
        context = fragment.activity
        if (this.isViewAttached) {
            messageAttachment.attachVideo(fragment)
        }
    }

    /**
     * "Ja" saves a draft and then navigates. "Nej" discards the text and navigates using the
     * current message's threadUUID.
     */
    fun showSaveAsDraftDialog(context: Context, subject: String?, content: String) {
        val dialogBuilder = AlertDialog.Builder(context)
        // set title and message of alert dialog
        dialogBuilder.setTitle("Gem som kladde?")
        dialogBuilder.setMessage("Meddelelsen er ikke tom, vil du gemme den som kladde?")
                // positive button text and action
                .setPositiveButton("Ja", { _, _ ->
                    saveAsDraft(context, subject, content)
                })
                // negative button text and action
                .setNegativeButton("Nej", { _, _ ->
                    returnToInboxOrThread(context, message?.threadUUID!!)
                })

        // create dialog box
        dialogBuilder.create()
        // show alert dialog
        dialogBuilder.show()
    }

    private fun saveAsDraft(context: Context, subject: String?, content: String?) {
        val draftMessage = createMessage(subject, content)
        draftMessage.isDraft = true
        draftMessage.save()
        returnToInboxOrThread(context, draftMessage.threadUUID!!)
    }

    fun sendMessage(context: Context, subject: String?, content: String) {
        val message = createMessage(subject, content)
        message.isDraft = false
        // The message is marked dirty before the Message synchronizer is started below.
        message.makeDirty()

        if (message.hasVideo) {
            // Video messages are queued by uuid in PendingVideoUploads.
            PendingVideoUploads.getInstance().addMessageToStack(message.uuid)
        }

        val synchronizer = Synchronizer.getSynchronizer(context, Message::class.java)
        synchronizer.synchronize()
        returnToInboxOrThread(context, message.threadUUID!!)
    }

    private fun createMessage(subject: String?, content: String?): Message {
        message?.fromPatient = true
        message?.nameOfUser = User.current.patient.fullName
        message?.subject = subject
        message?.content = content
        message?.sentAt = Date()
        message?.patientGroupId = User.current.currentPatientGroup?.id
        message?.cpr = User.current.currentCpr

        // Each call with a picked image saves a new Attachment row and points messageAttachmentId
        // at it.
        if (imageBitmap != null) {
            val attachment = Attachment()
            attachment.image = ImageUtil.getBytes(imageBitmap!!)
            attachment.save()
            message?.messageAttachmentId = attachment.id
        }

        val videoPath = message?.videoFilePath
        // hasVideo is only ever set to true here and is never cleared.
        if (videoPath != null && videoPath != "") message?.hasVideo = true

        return message!!
    }

    private fun returnToInboxOrThread(context: Context, threadUUID: String) {
        // Counts the stored messages in the thread, which includes a draft or message saved just
        // before this call.
        val messageCount = SugarRecord.count(Message::class.java, "thread_uuid = ?", threadUUID)

        // With at most one message in the thread, only the inbox is shown. Otherwise the thread is
        // pushed on top of the inbox so back returns there. context must be a MainActivity.
        if (messageCount.toInt() <= 1) {
            (context as MainActivity).goToHome(false)
            FragmentController.get().transactFragments(context, InboxFragment(), "inbox_fragment")
        } else {
            // The thread is opened on top of the inbox
            (context as MainActivity).goToHome(false)
            FragmentController.get().transactFragments(context, InboxFragment(), "inbox_fragment")
            FragmentController.get().transactFragments(context, ThreadFragment.newInstance(threadUUID), "thread_fragment")
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.isViewAttached) {
            // Image requests are forwarded whatever the resultCode. Video requests are handled
            // only on RESULT_OK.
            if (requestCode == Attachment.REQUEST_CAMERA || requestCode == Attachment.SELECT_IMAGE_FILE) {
                imageBitmap = messageAttachment.onImageActivityResult(requestCode, resultCode, data)
                view?.showImageAttachment(imageBitmap)
            } else if ((requestCode == Attachment.REQUEST_VIDEO_CAPTURE || requestCode == Attachment.ACTION_VIDEO_CAPTURE || requestCode == Attachment.SELECT_VIDEO_FILE) && resultCode == Activity.RESULT_OK) {
                // Throws if the result Intent or its data URI is missing.
                val selectedImage = data!!.data!!
                val videoInputStream = context!!.contentResolver.openInputStream(selectedImage)
                val outputPath = FileUtilKt.getAttachmentFolder(context!!)
                // The name comes from the message uuid, for example message_<uuid>_attachment.mp4.
                // Folder and name are joined with no separator added.
                val fileName = "message_${message?.uuid}_attachment.mp4"
                FileUtilKt.copy(videoInputStream!!, outputPath, fileName)
                message?.videoFilePath = outputPath + fileName
                view?.showVideoPreview(selectedImage.toString())
            }
        }
    }
}
