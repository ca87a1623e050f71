/*
 * Loads one stored message by its server id and drives MessageView with it. loadContent fills in
 * the header, the HTML body and the link handler; handleVideoService then either starts a
 * background download or adds a video player to the body. Download progress and completion, and
 * the arrival of an image attachment, come back through two BroadcastReceiver inner classes that
 * the fragment registers. State is shared through the context, messageId and receiveCount fields,
 * so loadContent has to run first to set them. Each lookup queries the local store by server_id
 * again instead of keeping the message.
 */
package dk.pridenex.mitforloeb.modules.messages.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article
import dk.pridenex.mitforloeb.modules.messages.message.modify.ModifyMessageFragment
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.persistence.videos.messages.VideoDownloadService
import dk.pridenex.mitforloeb.persistence.zip.ZipDownloader
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.mitforloeb.util.ImageUtil
import dk.pridenex.model.Attachment
import dk.pridenex.model.Message
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.io.File

class MessagePresenter : MvpBasePresenter<MessageView>() {
    /**
     * Set by loadContent; the link handler casts it to FragmentActivity, so it must be the hosting
     * activity.
     */
    var context: Context? = null
    /**
     * Counts completed downloads seen by VideoDownloadStatusReceiver; the shown code never resets
     * it, so the video HTML is added at most once for each presenter instance.
     */
    var receiveCount: Int = 0
    /**
     * Stays at 0 until loadContent sets it, and every later query by server_id uses this value.
     */
    private var messageId: Long = 0

    fun loadContent(context: Context, messageId: Long) {
        this.context = context
        this.messageId = messageId

        if (isViewAttached) {
            var message: Message?
            try {
                // first() throws when no row matches, and the catch returns, so for an unknown id
                // nothing is shown: no header, body or attachment.
                message = SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).first()
            } catch (e: Exception) {
                return
            }
            // An unread message shows a fixed placeholder text instead of a formatted date.
            val readAt = if (message?.readAt == null) "Ulæst" else DateUtil.formatDateTime(message.readAt)

            view?.showUsername(message?.nameOfUser!!)
            view?.showSentAt(DateUtil.formatDateTime(message?.sentAt))
            view?.showReadAt(readAt)
            view?.showSubject(message?.subject)
            // The client is passed along with the content; it decides what happens when a link in
            // the message HTML is tapped.
            view?.deliverWebViewClient(MessageWebViewClient())
            view?.showContent(message?.content!!)

            // Runs last, so the attachment lookup uses the messageId stored above.
            loadAttachedImage()
        }
    }

    fun handleVideoService(activity: Context) {
        // Returns without doing anything when no row has this server_id.
        val message = SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).firstOrNull() ?: return

        if (isViewAttached) {
            val filesPath = activity.filesDir.absolutePath + "/" + User.current.currentPatientGroupCode + "/file_cache/"
            val fileName = ("message_" + message.uuid + "_attachment.mp4")
            val videoFile = File(filesPath + fileName)

            // There are three cases. A video message with no local file starts the download
            // service and shows the progress bar. An existing file, whatever hasVideo says, is
            // added to the body directly. Otherwise the progress bar is hidden.
            if (message.hasVideo && !videoFile.exists()) {
                view?.showVideoProgressBar(true)
                val intent = Intent(activity, VideoDownloadService::class.java)
                intent.putExtra("files_dir", filesPath)
                intent.putExtra("file_name", fileName)
                // The download address is built from the base_url string resource, the message's
                // url path and this message id, with the current user's session values added as
                // query parameters.
                intent.putExtra("download_url", activity.getString(R.string.base_url) + message.url_path() + "/" + messageId + "/download_video?session_key=${User.current.sessionKey}" + "&cpr=${User.current.cpr}")
                activity.startService(intent)
            } else if (videoFile.exists()) {
                appendVideoHtml()
            } else {
                view?.showVideoProgressBar(false)
            }
        }
    }

    inner class VideoDownloadStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val read = intent?.getIntExtra("read", 0) as Int
            val total = intent.getIntExtra("total", 0)

            // Gives the transfer as a percentage: read 512 and total 2048 give 0.25 * 100 = 25.
            // The float conversion stops integer division from turning every partial value into 0.
            showVideoTransferProgress((read.toFloat() / total * 100).toInt())

            // Completion means read == total; receiveCount lets only the first such broadcast add
            // the video, so repeated final broadcasts don't add a second player.
            if (read == total && receiveCount == 0) {
                appendVideoHtml()
                receiveCount++
            }
        }
    }

    private fun showVideoTransferProgress(progress: Int) {
        if (isViewAttached) view?.showVideoTransferProgress(progress)
    }

    private fun appendVideoHtml() {
        val message = SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).firstOrNull() ?: return
        val html_string = StringBuilder()
        // The stored body is kept, and a second HTML document with a video element follows it; its
        // src is only the file name, which resolves through the file_cache base URL used by
        // showContent.
        html_string.append(message.content).append("\n")
        html_string.append("<html><head><meta name=\"viewport\" content=\"width=device-width, height=device-height\"/></head><body>")
        html_string.append("<video style=\"width: 40%; display: block; margin: auto;\" src=\"" + "message_" + message.uuid + "_attachment.mp4\" controls/>")
        html_string.append("</body></html>")

        // The progress bar is hidden only when the content is replaced, so it stays visible until
        // the player is shown.
        if (isViewAttached) {
            view?.showContent(html_string.toString())
            view?.showVideoProgressBar(false)
        }
    }

    inner class AttachmentDownloadedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Runs on each attachment broadcast, so a stored image replaces the receiving
            // indicator once the Attachment row exists.
            loadAttachedImage()
        }
    }

    private fun loadAttachedImage() {
        if (SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).any()) {
            val message = SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).first()
            val attachment = SugarRecord.findById(Attachment::class.java, message.messageAttachmentId)

            // The indicator is hidden first and shown again only in the image-URL branch, so each
            // call leaves it matching the current state.
            view?.showReceivingAttachment(false)

            // An existing Attachment row takes priority; without one, a non-empty imageUrl means
            // the image is still expected.
            if (attachment != null) {
                view?.showAttachment(ImageUtil.getImage(SugarRecord.findById(Attachment::class.java, message.messageAttachmentId).image))
            } else if (message.imageUrl != null && message.imageUrl != "") {
                view?.showReceivingAttachment(true)
            }
        }
    }

    inner class MessageWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            if (uri.scheme.equals("dk.ouh.mit", ignoreCase = true)) {
                // The article id is the URI path without its leading slash; for example, a path of
                // /42 gives 42.
                val articleId = uri.path!!.substring(1).toLong()

                val zipContent = JSONParser.get().loadJSONFromZip(User.current.currentPatientGroupCode,
                        "/articles/article_" + articleId + ".json")

                // PDF articles are opened from local files through FileUtil; any other article
                // type is fetched with ZipDownloader, passing DirectArticle and the id.
                if (Article().getArticleType(zipContent).equals("pdf_article", ignoreCase = true)) {
                    FileUtil.openPDF(context as FragmentActivity, User.current.currentPatientGroupCode, articleId.toString(), true)
                } else {
                    ZipDownloader(context, User.current.currentPatientGroupCode, "DirectArticle", articleId).startDownload()
                }
            } else {
                var url = url!!

                if (!url.startsWith("http"))
                    url = "http://" + url

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context?.startActivity(intent)
            }
            // Returning true for every URL means the WebView itself never navigates away from the
            // message.
            return true
        }
    }

    fun openNewMessageDialog(context: Context, messageId: Long) {
        // Stays null when no stored message has this server id, so ModifyMessageFragment then gets
        // only the message id.
        var threadUUID: String? = null
        if (SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).any()) {
            threadUUID = SugarRecord.find(Message::class.java, "server_id = ?", messageId.toString()).first().threadUUID
        }

        FragmentController.get().transactFragments(context as FragmentActivity, ModifyMessageFragment.newInstance(threadUUID, messageId), "new_message")
    }
}
