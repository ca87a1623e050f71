/*
 * Defines what MessagePresenter can ask the screen to show: header text, subject, message HTML
 * with its link client, video download progress and image attachment state, all rendered by
 * MessageFragment.
 */
package dk.pridenex.mitforloeb.modules.messages.message

import android.graphics.Bitmap
import android.webkit.WebViewClient

import com.hannesdorfmann.mosby.mvp.MvpView

interface MessageView : MvpView {
    fun showUsername(username: String)

    fun showSentAt(sentAt: String)

    fun showReadAt(readAt: String)

    fun showSubject(subject: String?)

    fun deliverWebViewClient(webViewClient: WebViewClient)

    fun showContent(body: String)

    fun showVideoProgressBar(show: Boolean)

    fun showVideoTransferProgress(progress: Int)

    fun showAttachment(imageBitmap: Bitmap)

    fun showReceivingAttachment(showReceiving: Boolean)
}
