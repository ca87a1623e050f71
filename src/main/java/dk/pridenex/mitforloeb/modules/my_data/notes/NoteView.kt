/*
 * Display callbacks the note presenter uses to fill the subject, text and image.
 */
package dk.pridenex.mitforloeb.modules.my_data.notes

import android.graphics.Bitmap
import com.hannesdorfmann.mosby.mvp.MvpView

interface NoteView : MvpView {
    fun showSubject(subject: String)
    fun showNote(note: String)
    fun showImageAttachment(bitmap: Bitmap?)
}
