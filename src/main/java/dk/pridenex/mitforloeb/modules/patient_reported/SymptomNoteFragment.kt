/*
 * Shows the content of one symptom note. newInstance stores the note id in the arguments bundle.
 * onCreateView reads that id, loads the note and sets the title from the date the note was
 * written. onViewCreated then puts the note's content into the text view, so it depends on
 * onCreateView having loaded the note first.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.widget.TextView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PatientReportedSymptomNote

class SymptomNoteFragment : AbstractFragment() {

    companion object {
        /**
         * This is how to create the fragment. Building it another way leaves the arguments unset,
         * and `arguments!!` in onCreateView then throws.
         */
        fun newInstance(noteId: Long): SymptomNoteFragment {
            val fragment = SymptomNoteFragment()
            val bundle = Bundle()
            bundle.putLong("note_id", noteId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The note is set in onCreateView. If it is read before then, lateinit throws.
     */
    private lateinit var note: PatientReportedSymptomNote

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val id = this.arguments!!.getLong("note_id")
        // The id is passed as a string for the `?` placeholder. first() throws if no note has that
        // id.
        note = RepositoryFactory.getRepository().find(PatientReportedSymptomNote::class.java, "id = ?", arrayOf(id.toString())).first() as PatientReportedSymptomNote

        this.activity!!.setTitle("Note " + DateUtil.formatDate(note.writtenAt))
        return inflater.inflate(R.layout.patient_reported_symptom_note_fragment, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val content = view.findViewById<TextView>(R.id.txt_note_content)
        content.text = note.content
    }

}
