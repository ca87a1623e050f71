/*
 * Shows one stored message. The fragment inflates its layout, passes the message id from its
 * arguments to MessagePresenter, and then only renders what the presenter sends back through the
 * MessageView callbacks. onViewCreated sets up the reply button, the web view, the content load,
 * the broadcast receivers and the video check in that order. The two receivers are presenter inner
 * classes held in fields, so registering them follows the fragment's pause and resume. Each view
 * lookup goes through requireView, so the callbacks need the view to exist.
 */
package dk.pridenex.mitforloeb.modules.messages.message

import android.graphics.Bitmap
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.User

class MessageFragment : AbstractMvpFragment<MessageView, MessagePresenter>(), MessageView {
    /**
     * Non-null only while the receiver is registered with the activity; onResume treats a null
     * value here as the signal to register both receivers again.
     */
    private var attachmentReceiver: MessagePresenter.AttachmentDownloadedReceiver? = null
    private var videoDownloadStatusReceiver: MessagePresenter.VideoDownloadStatusReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.messages_fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reply button gets a listener only when the fragment is not embedded and the stored
        // preferences allow patient messages; in every other case it is hidden rather than left
        // without a listener.
        if (!requireArguments().getBoolean(EMBEDDED) && SharedPreferencesManager.get().allowPatientMessage()) {
            requireView().findViewById<FloatingActionButton>(R.id.replyToMessage).setOnClickListener {
                // The id is read from the arguments again when the button is clicked, so the reply
                // points to the same message that loadContent shows.
                presenter.openNewMessageDialog(requireActivity(), requireArguments().getLong("message_id"))
            }
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.replyToMessage).visibility = View.GONE
        }

        setUpWebView()
        presenter.loadContent(requireActivity(), requireArguments().getLong("message_id"))

        // Receivers are registered here, onPause unregisters both, and onResume registers them again.
        registerReceivers()

        // Must run after loadContent, because the presenter finds the video's message by the id
        // that loadContent stores; if this ran first, the query would use the default id 0.
        presenter.handleVideoService(requireActivity())
    }

    override fun createPresenter(): MessagePresenter = MessagePresenter()

    override fun showUsername(username: String) {
        requireView().findViewById<TextView>(R.id.fragment_message_username).text = username
    }

    override fun showSentAt(sentAt: String) {
        requireView().findViewById<TextView>(R.id.fragment_message_sent_date).text = sentAt
    }

    override fun showReadAt(readAt: String) {
        requireView().findViewById<TextView>(R.id.fragment_message_read_date).text = readAt
    }

    /**
     * Only an empty string hides the subject; null falls into the else branch, which makes the
     * view visible and sets its text to null.
     */
    override fun showSubject(subject: String?) {
        when (subject) {
            "" -> requireView().findViewById<TextView>(R.id.fragment_message_subject).visibility = View.GONE
            else -> {
                requireView().findViewById<TextView>(R.id.fragment_message_subject).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragment_message_subject).text = subject
            }
        }
    }

    override fun deliverWebViewClient(webViewClient: WebViewClient) {
        requireView().findViewById<WebView>(R.id.fragment_message_webview).webViewClient = webViewClient
    }

    override fun showContent(body: String) {
        // The base URL points at the patient group's file_cache folder, so relative sources in the
        // HTML resolve against files stored there, such as the bare video file name that
        // appendVideoHtml writes.
        val baseUrl = "file://" + requireContext().filesDir + "/" + User.current.currentPatientGroupCode + "/file_cache/"
        requireView().findViewById<WebView>(R.id.fragment_message_webview).loadDataWithBaseURL(
                baseUrl,
                body,
                "text/html; charset=UTF8",
                "UTF-8",
                null)
    }

    override fun showVideoProgressBar(show: Boolean) {
        when (show) {
            true -> requireView().findViewById<ProgressBar>(R.id.videoProgressBar).visibility = View.VISIBLE
            false -> requireView().findViewById<ProgressBar>(R.id.videoProgressBar).visibility = View.GONE
        }
    }

    /**
     * Expects a percentage, which the presenter computes from the read and total counts; for
     * example, 512 of 2048 gives 25.
     */
    override fun showVideoTransferProgress(progress: Int) {
        requireView().findViewById<ProgressBar>(R.id.videoProgressBar).progress = progress
    }

    /**
     * Shown while a message has an image URL but no stored attachment row; the presenter hides it
     * again each time it rechecks.
     */
    override fun showReceivingAttachment(showReceiving: Boolean) {
        when (showReceiving) {
            true -> requireView().findViewById<TextView>(R.id.receivingAttachment).visibility = View.VISIBLE
            else -> requireView().findViewById<TextView>(R.id.receivingAttachment).visibility = View.GONE
        }
    }

    override fun showAttachment(imageBitmap: Bitmap) {
        requireView().findViewById<ImageView>(R.id.fragment_message_imageview).setImageBitmap(imageBitmap)
    }

    /**
     * Sets a default WebChromeClient here; the WebViewClient that handles link taps comes later
     * from the presenter through deliverWebViewClient.
     */
    private fun setUpWebView() {
        requireView().findViewById<WebView>(R.id.fragment_message_webview).webChromeClient = WebChromeClient()
    }

    private fun registerReceivers() {

        attachmentReceiver = presenter.AttachmentDownloadedReceiver()
        requireActivity().registerReceiver(attachmentReceiver, IntentFilter("dk.pridenex.mitforloeb.persistence.images"))

        videoDownloadStatusReceiver = presenter.VideoDownloadStatusReceiver()
        requireActivity().registerReceiver(videoDownloadStatusReceiver, IntentFilter("dk.pridenex.mitforloeb.persistence.videos.messages"))
    }

    override fun onResume() {
        super.onResume()
        // After onViewCreated the fields are already set, so the first onResume skips
        // registration; after onPause has cleared them, this registers new receiver instances.
        if (attachmentReceiver == null) registerReceivers()
        // Resumes the WebView's own processing, matching the onPause call below.
        requireView().findViewById<WebView>(R.id.fragment_message_webview).onResume()
    }

    override fun onPause() {
        // To catch the odd "Receiver not registered" crash.
        try {
            requireActivity().unregisterReceiver(attachmentReceiver)
            requireActivity().unregisterReceiver(videoDownloadStatusReceiver)
        } catch (exception: IllegalArgumentException) {
        }
        // The fields are cleared even when unregistering threw, and that is what makes onResume
        // register fresh receivers.
        attachmentReceiver = null
        videoDownloadStatusReceiver = null
        requireView().findViewById<WebView>(R.id.fragment_message_webview).onPause()
        super.onPause()
    }

    companion object {
        private const val EMBEDDED = "embedded"

        /**
         * The values travel in the arguments Bundle, so they survive fragment re-creation;
         * embedded defaults to false, which keeps the reply button available when the preferences
         * allow it.
         */
        fun newInstance(messageId: Long, embedded: Boolean = false) = MessageFragment().apply {
            arguments = Bundle().apply {
                putLong("message_id", messageId)
                putBoolean(EMBEDDED, embedded)
            }
        }
    }
}
