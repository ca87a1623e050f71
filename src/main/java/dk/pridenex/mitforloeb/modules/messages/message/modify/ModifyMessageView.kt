/*
 * Callbacks that ModifyMessagePresenter uses to fill the screen: subject choices, body text,
 * disclaimer, image and video previews, and video button visibility.
 */
package dk.pridenex.mitforloeb.modules.messages.message.modify

import android.graphics.Bitmap
import com.hannesdorfmann.mosby.mvp.MvpView

interface ModifyMessageView : MvpView {
    fun showSubjects(subjects: Array<String>?, subject: String?)
    fun showImageAttachment(imageBitmap: Bitmap?)
    fun showContent(content: String)
    fun showVideoAttachmentButton(visible: Boolean)
    fun showVideoPreview(path: String)
    fun showDisclaimer(disclaimer: String?)
}
