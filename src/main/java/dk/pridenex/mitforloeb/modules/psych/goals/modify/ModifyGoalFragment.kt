/*
 * Screen for creating a goal: it lists the notes already linked to the fragment's goal uuid, opens
 * NoteFragment to add or edit such notes, and hands the typed title to ModifyGoalPresenter on
 * save. The uuid is fixed before any note exists, so NoteFragment stores it as each note's goal
 * link and notes() finds them by it. Each onResume rebuilds the adapter and reloads from
 * SugarRecord, which is how notes saved in NoteFragment appear after returning.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.psych.notes.index.NotesRCVAdapter
import dk.pridenex.mitforloeb.modules.psych.notes.show.NoteFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.PsychNote
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.UUID

class ModifyGoalFragment : AbstractMvpFragment<ModifyGoalView, ModifyGoalPresenter>(), ModifyGoalView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.psych_fragment_modify_goal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Save passes the same uuid the notes were created with, so the new goal and its earlier
        // notes match.
        requireView().findViewById<TextView>(R.id.goal_save).setOnClickListener{
            presenter.create(activity!!, uuid,
                    requireView().findViewById<EditText>(R.id.goal_title).text.toString())
        }

        // A null note and an empty task uuid make NoteFragment start a new note linked only to
        // this goal.
        requireView().findViewById<TextView>(R.id.goal_add_note).setOnClickListener{
            FragmentController.get().transactFragments(
                    activity,
                    NoteFragment.newInstance(null, "", uuid), "note_fragment")
        }

        requireView().findViewById<RecyclerView>(R.id.goal_notes_rcv).addOnItemTouchListener(
                RecyclerTouchListener(
                        activity,
                        requireView().findViewById<RecyclerView>(R.id.goal_notes_rcv),
                        object : RecyclerTouchListener.ClickListener {
                            // The position indexes the items set by the last loadContent, and the
                            // adapter exists by then because onResume builds it.
                            override fun onClick(view: View, position: Int) {
                                FragmentController.get().transactFragments(
                                        activity,
                                        NoteFragment.newInstance(notesAdapter!!.items[position], "", uuid), "note_fragment")
                            }

                            override fun onLongClick(view: View, position: Int) {

                            }
                        }
                )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so every listener set up there already sees the restored
        // value.
        savedInstanceState?.getString("goal_uuid")?.let { uuid = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("goal_uuid", uuid)
    }

    override fun createPresenter(): ModifyGoalPresenter {
        return ModifyGoalPresenter()
    }

    var notesAdapter: NotesRCVAdapter? = null
    /**
     * Runs on every resume, so each return gets a new adapter whose items stay empty until
     * loadContent fills them.
     */
    private fun setUpRecyclerView(){
        notesAdapter = NotesRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.goal_notes_rcv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.goal_notes_rcv).adapter = notesAdapter
    }

    /**
     * Generated once per fragment and kept in the saved state, so it survives recreation. Shared by
     * save and add-note, so notes added before the goal is saved already carry the goal's uuid in
     * goal_uuid.
     */
    var uuid = UUID.randomUUID().toString()

    // Notes linked to this goal; none while no goal uuid is set.
    private fun notes(): List<PsychNote> =
            if(uuid != ""){
                SugarRecord.find(PsychNote::class.java, "goal_uuid = ?", uuid)
            }else{
                arrayListOf<PsychNote>()
            }

    private fun loadContent(){
        notesAdapter?.items = notes()
        notesAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Order matters: loadContent reaches the adapter only through a safe call and would leave
        // the list empty if the adapter were not built yet.
        setUpRecyclerView()
        loadContent()
    }
}
