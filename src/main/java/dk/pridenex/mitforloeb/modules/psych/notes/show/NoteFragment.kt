/*
 * Edits one note, or a new one when no note is passed, with title and content fields, an optional
 * relative name and save and delete actions. newInstance puts the note and the task and goal uuids
 * into the arguments; onViewCreated reads them back and the save handler copies the uuids onto the
 * note. Both actions end by popping the back stack, returning to the screen that opened this one.
 */
package dk.pridenex.mitforloeb.modules.psych.notes.show

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PsychNote
import java.util.Date

class NoteFragment : AbstractFragment() {
    var note: PsychNote? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.psych_fragment_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a passed note this is a new note, so there is nothing to delete.
        try {
            // For a new note getSerializable returns null and the non-null cast throws, which
            // lands in the catch below and hides delete.
            note = arguments!!.getSerializable("note") as PsychNote
            requireView().findViewById<EditText>(R.id.psych_note_title).setText(note?.title)
            requireView().findViewById<EditText>(R.id.psych_note_content).setText(note?.content)
        } catch (e: Exception){
            requireView().findViewById<TextView>(R.id.delete_note).visibility = View.GONE
        }

        if(note?.relativeName != null){
            requireView().findViewById<LinearLayout>(R.id.relative_container).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.relative_name).text = note!!.relativeName
        } else {
            requireView().findViewById<LinearLayout>(R.id.relative_container).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.save_note).setOnClickListener{
            // An existing note is edited in place; a new PsychNote is made only once save is
            // tapped.
            var noteToSave = if(note == null) PsychNote() else note
            // A missing argument makes the !! throw, and the catch turns it into an empty string;
            // ModifyGoalFragment passes an empty task uuid, so its notes get "" here.
            noteToSave?.taskUUID = try{ arguments!!.getString("task_uuid")!! } catch (e: Exception){ "" }
            noteToSave?.goalUUID = try{ arguments!!.getString("goal_uuid")!! } catch (e: Exception){ "" }
            noteToSave?.title = requireView().findViewById<EditText>(R.id.psych_note_title).text.toString()
            noteToSave?.content = requireView().findViewById<EditText>(R.id.psych_note_content).text.toString()
            noteToSave?.makeDirty()
            activity!!.supportFragmentManager.popBackStackImmediate()
        }

        requireView().findViewById<TextView>(R.id.delete_note).setOnClickListener{
            // For a new note, note is null and both calls do nothing.
            note?.deletedAt = Date()
            note?.makeDirty()
            activity!!.supportFragmentManager.popBackStackImmediate()
        }
    }

    companion object {
        fun newInstance(note: PsychNote?, taskUUID: String, goalUUID: String): NoteFragment {
            val fragment = NoteFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("note", note)
                putString("task_uuid", taskUUID)
                putString("goal_uuid", goalUUID)
            }
            return fragment
        }
    }
}
