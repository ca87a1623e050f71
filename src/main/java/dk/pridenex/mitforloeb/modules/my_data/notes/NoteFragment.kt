/*
 * Shows one note for viewing or editing. The Note from the fragment arguments goes to
 * NotePresenter, which fills the subject, text and image fields back through the NoteView methods.
 * Clicks on the done, delete and camera buttons go to the presenter. Activity results from image
 * capture are passed on as well. Build it through newInstance so the note argument is in place
 * when onViewCreated reads it.
 */
package dk.pridenex.mitforloeb.modules.my_data.notes

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.Note

class NoteFragment : AbstractMvpFragment<NoteView, NotePresenter>(), NoteView, View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_data_fragment_detailed_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.imgDoneNote).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.imgDeleteNote).setOnClickListener(this)
        view.findViewById<Button>(R.id.imgCamera).setOnClickListener(this)

        var note: Note? = null

        // newInstance stores null when it is given no note, so this check leaves note null and the
        // presenter then creates an empty Note.
        if (arguments?.getSerializable(NOTE) != null) {
            note = requireArguments().getSerializable(NOTE) as Note
        }

        // The relative row is shown only when the note carries a relative name, so a new note
        // always hides it.
        if (note?.relativeName != null) {
            view.findViewById<LinearLayout>(R.id.relative_container).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.relative_name).text = note.relativeName
        } else {
            view.findViewById<LinearLayout>(R.id.relative_container).visibility = View.GONE
        }

        // Passes the activity, which the presenter keeps as the context for its delete dialog and
        // for popping the back stack after a save or delete.
        presenter.loadContent(note, requireActivity())
    }

    override fun createPresenter(): NotePresenter {
        return NotePresenter()
    }

    override fun showSubject(subject: String) {
        requireView().findViewById<EditText>(R.id.edtSubject).setText(subject)
    }

    override fun showNote(note: String) {
        requireView().findViewById<EditText>(R.id.edtContent).setText(note)
    }

    override fun showImageAttachment(bitmap: Bitmap?) {
        requireView().findViewById<ImageView>(R.id.note_imageview).setImageBitmap(bitmap)
    }

    /**
     * Results from the camera or image picker started by attachImage arrive here, and the
     * presenter ignores other request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each branch compares the clicked view with a fresh lookup by id, and a view matching none of
     * the three does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<Button>(R.id.imgCamera) -> presenter.attachImage(this)
            requireView().findViewById<ImageButton>(R.id.imgDoneNote) -> {
                // Both fields are read at click time, so edits made since loadContent filled them
                // are the ones saved.
                val title = requireView().findViewById<EditText>(R.id.edtSubject).text.toString()
                val contents = requireView().findViewById<EditText>(R.id.edtContent).text.toString()

                presenter.saveNote(title, contents)
            }
            requireView().findViewById<ImageButton>(R.id.imgDeleteNote) -> presenter.assertDeleteDialog()
        }
    }

    companion object {

        private const val NOTE = "note"

        fun newInstance(note: Note?): NoteFragment {
            val fragment = NoteFragment()

            val args = Bundle()
            args.putSerializable(NOTE, note)

            fragment.arguments = args
            return fragment
        }
    }
}
