/*
 * Holds the note being edited and writes changes back through the Note model. loadContent must run
 * first, since it stores the context and creates or keeps the note that saveNote and deleteNote
 * later mark dirty. Images arrive through onActivityResult as a bitmap, which saveNote writes to
 * the single Attachment before linking its id to the note. Both save and delete end by popping the
 * activity's back stack.
 */
package dk.pridenex.mitforloeb.modules.my_data.notes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.util.ImageUtil
import dk.pridenex.model.Attachment
import dk.pridenex.model.Note
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date

class NotePresenter : MvpBasePresenter<NoteView>() {
    private var note: Note? = null

    private var context: Context? = null
    private var imageBitmap: Bitmap? = null
    private val attachment = Attachment()

    fun loadContent(note: Note?, context: Context) {
        this.context = context
        // With no view attached, only the context is stored and note stays null, so later saves
        // and deletes change no note.
        if(isViewAttached) {
            this.note = note ?: Note()
            view?.showSubject(this.note!!.title)
            view?.showNote(this.note!!.content)
            // An attachmentId of zero or less means no image. A positive id is looked up and
            // decoded, and a NullPointerException on that path leaves the image empty.
            if (this.note!!.attachmentId > 0) {
                try {
                    imageBitmap = ImageUtil.getImage(SugarRecord.findById(Attachment::class.java, this.note!!.attachmentId).image)
                    view?.showImageAttachment(imageBitmap)
                } catch (e: NullPointerException) {
                }
            }
        }
    }

    fun attachImage(fragment: Fragment) {
        if(isViewAttached) {
            attachment.attachImage(fragment)
        }
    }

    fun saveNote(title: String, content: String) {
        note?.title = title
        note?.content = content
        note?.cpr = User.Factory.current.currentCpr

        // Any bitmap held, whether loaded or newly picked, is written to this presenter's
        // Attachment, and its id is copied onto the note.
        imageBitmap?.let { bitmap ->

            attachment.image = ImageUtil.getBytes(bitmap)
            attachment.save()
            note?.attachmentId = attachment.id
            note?.hasAttachment = true
        }

        // writtenAt is kept for an existing note and set to now only on the first save.
        if (note?.writtenAt == null) {
            note?.writtenAt = Date()
        }
        note?.makeDirty()
        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    fun assertDeleteDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Slet")
        builder.setMessage("Er du sikker på du vil slette data?")
        builder.setPositiveButton("Ja") { di, i -> deleteNote() }
        builder.setNegativeButton("Nej") { di, i -> di.dismiss() }
        builder.create()
        builder.show()
    }

    private fun deleteNote() {
        note?.deletedAt = Date()
        note?.makeDirty()
        (context as FragmentActivity).supportFragmentManager.popBackStackImmediate()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(isViewAttached) {
            if (requestCode == Attachment.REQUEST_CAMERA || requestCode == Attachment.SELECT_IMAGE_FILE) {
                imageBitmap = attachment.onImageActivityResult(requestCode, resultCode, data)
                view?.showImageAttachment(imageBitmap)
            }
        }
    }
}
