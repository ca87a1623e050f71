package dk.pridenex.mitforloeb.modules.messages.message.modify

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.messages.thread.ThreadFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

import java.io.Serializable

/**
 * ModifyMessageFragment is a {@link androidx.fragment.app.Fragment} extension and is used to either
 * create a new message, reply to a message or continue a draft. The details are stored inside a
 * {@link android.os.Bundle}. If message_id is present the message with that ID is loaded, and if
 * is_draft is set the draft with the stored draft_id is loaded.<p/>
 * Sending is only possible if patient messages are allowed.
 *
 * @see ModifyMessagePresenter
 * @see ModifyMessageView
 */
class ModifyMessageFragment : AbstractMvpFragment<ModifyMessageView, ModifyMessagePresenter>(), ModifyMessageView, View.OnClickListener, OnBackPressedListener, Serializable {
    companion object {

        private const val THREAD_UUID = "thread_uuid"
        private const val MESSAGE_ID = "message_id"
        private const val DRAFT_ID = "draft_id"
        private const val IS_DRAFT = "is_draft"

        /**
         * Creates a new instance of ModifyMessageFragment and wraps the input domain_specifics inside a bundle
         * that includes the specified keywords.
         * @param threadUUID The ID of the thread assigned to this ModifyMessageFragment (needed for
         *                   right embedding of {@link ThreadFragment}).
         * @param messageId The ID of the message to reply to. If the message ID is specified as <code>null</code>,
         *                  ModifyMessageFragment assumes that this is not a reply message, but simply a new message.
         * @return Returns an instance of ModifyMessageFragment that fits the specified details.
         */
        fun newInstance(threadUUID: String?, messageId: Long?): ModifyMessageFragment {
            val fragment = ModifyMessageFragment()
            val args = Bundle()
            args.putString(THREAD_UUID, threadUUID)
            // With a null messageId the key is left out entirely, so onViewCreated reads it back
            // as 0.
            if (messageId != null)
                args.putLong(MESSAGE_ID, messageId)
            args.putBoolean(IS_DRAFT, false)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a new instance of ModifyMessageFragment that opens the draft with the given ID.
         */
        fun newDraftInstance(draftId: Long): ModifyMessageFragment {
            val fragment = ModifyMessageFragment()
            val args = Bundle()
            // A draft instance carries no THREAD_UUID, so onViewCreated sees a null thread ID and
            // embeds no ThreadFragment.
            args.putLong(DRAFT_ID, draftId)
            args.putBoolean(IS_DRAFT, true)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.messages_fragment_modify_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add listeners
        view.findViewById<Button>(R.id.newMessageAttachImage).setOnClickListener(this)
        view.findViewById<Button>(R.id.newMessageAttachVideo).setOnClickListener(this)
        // When patient messages are not allowed, the send button gets no listener and is hidden,
        // so sendMessage is never reached from onClick.
        if (SharedPreferencesManager.get().allowPatientMessage()) {
            view.findViewById<Button>(R.id.newMessageSend).setOnClickListener(this)
        } else {
            view.findViewById<Button>(R.id.newMessageSend).visibility = View.GONE
        }

        // Set hardware back button listener
        try {
            (activity as MainActivity).setOnBackPressedListener(this)
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }

        val threadUUID = requireArguments().getString(THREAD_UUID)

        // getBoolean defaults to false, so arguments without IS_DRAFT are treated as a new message
        // or reply.
        if (requireArguments().getBoolean(IS_DRAFT)) {
            val draftId = requireArguments().getLong(DRAFT_ID)
            // The message ID is null for drafts; the draft ID alone identifies the content.
            presenter.loadContent(draftId, threadUUID, null, requireActivity())
        } else {
            // MESSAGE_ID is absent for a new message, so Bundle.getLong yields 0 and the presenter
            // gets 0 rather than null; a new message and a reply differ only by this value.
            val messageID = requireArguments().getLong(MESSAGE_ID)
            // 0 is passed as the draft ID when no draft is being opened.
            presenter.loadContent(0, threadUUID, messageID, requireActivity())
        }

        // The thread view is embedded only when a thread UUID was given, i.e. for replies and
        // threaded new messages.
        if (threadUUID != null) {
            FragmentController.get().embedFragment(activity, ThreadFragment.newInstance(threadUUID, true), R.id.thread_container)
        }
    }

    override fun createPresenter(): ModifyMessagePresenter {
        return ModifyMessagePresenter()
    }

    override fun showSubjects(subjects: Array<String>?, selected: String?) {
        // The spinner is shown only when subjects exist and the first entry is not the literal
        // text "null".
        if (subjects != null && subjects[0] != "null") {
            requireView().findViewById<TextView>(R.id.subjectHint).visibility = View.VISIBLE
            requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).visibility = View.VISIBLE
            val adapter: ArrayAdapter<String> = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, subjects)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).adapter = adapter
            // A blank or whitespace-only selection leaves the spinner on its default first item.
            if (selected != null && !selected.trim().isBlank())
                requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).setSelection(adapter.getPosition(selected))
        } else {
            requireView().findViewById<TextView>(R.id.subjectHint).visibility = View.GONE
            requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).visibility = View.GONE
        }
    }

    override fun showVideoAttachmentButton(show: Boolean) {
        if (show) {
            requireView().findViewById<LinearLayout>(R.id.linearMessageAttachVideo).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearMessageAttachVideo).visibility = View.GONE
        }
    }

    override fun showContent(content: String) {
        requireView().findViewById<EditText>(R.id.newMessageContent).setText(content)
    }

    override fun showDisclaimer(disclaimer: String?) {
        requireView().findViewById<TextView>(R.id.newMessageDisclaimer).text = disclaimer
    }

    override fun showImageAttachment(image: Bitmap?) {
        requireView().findViewById<ImageView>(R.id.newMessageImageView).setImageBitmap(image)
    }

    override fun showVideoPreview(path: String) {
        requireView().findViewById<VideoView>(R.id.videoPreview).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.videoPreview).setVideoPath(path)
        requireView().findViewById<VideoView>(R.id.videoPreview).setMediaController(MediaController(activity))
        requireView().findViewById<VideoView>(R.id.videoPreview).start()
    }

    private fun getSubject(): String? {
        // A hidden spinner yields a null subject, so messages without subject choices are sent
        // with null.
        return if (requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).visibility == View.VISIBLE) {
            if (requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).selectedItem != null) {
                requireView().findViewById<Spinner>(R.id.newMessageSubjectsSpinner).selectedItem.toString()
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Results from the pickers started by attachImage and attachVideo are handed to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each branch compares against the ID of the button found in the current view.
            requireView().findViewById<Button>(R.id.newMessageAttachImage).id -> presenter.attachImage(this)
            requireView().findViewById<Button>(R.id.newMessageAttachVideo).id -> presenter.attachVideo(this)
            requireView().findViewById<Button>(R.id.newMessageSend).id -> presenter.sendMessage(requireActivity(), getSubject(), requireView().findViewById<EditText>(R.id.newMessageContent).text.toString())
        }
    }

    /**
     * The back listener is removed while paused and set again in onResume, so a fragment that is
     * not in front does not take back presses.
     */
    override fun onPause() {
        // Remove hardware back button listener
        try {
            (activity as MainActivity).setOnBackPressedListener(null)
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Set hardware back button listener
        try {
            (activity as MainActivity).setOnBackPressedListener(this)
        } catch (ex: ClassCastException) {
        }
    }

    override fun onBackPressed() {
        // Only truly empty content skips the draft dialog; whitespace-only text still prompts to
        // save.
        if (requireView().findViewById<EditText>(R.id.newMessageContent).text.toString().isEmpty()) {
            (activity as MainActivity).setOnBackPressedListener(null)
            // The listener is cleared before forwarding so this fragment no longer claims the
            // press.
            requireActivity().onBackPressed()
        } else {
            presenter.showSaveAsDraftDialog(requireActivity(), getSubject(), requireView().findViewById<EditText>(R.id.newMessageContent).text.toString())
        }
    }
}
