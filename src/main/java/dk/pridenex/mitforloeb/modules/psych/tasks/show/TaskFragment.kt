/*
 * Shows one psych task, lets the user mark it completed or tried, and lists the notes attached to
 * it. newInstance stores the task in the fragment's arguments, and onViewCreated reads it back.
 * That step sets which sections are visible, fills the text fields and wires the click handlers.
 * onResume then builds the notes list adapter and loads the task's notes from the database.
 * Tapping a note or the add button opens NoteFragment with the task's uuid, while marking the task
 * stamps the current date and pops this screen.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.show

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.psych.notes.index.NotesRCVAdapter
import dk.pridenex.mitforloeb.modules.psych.notes.show.NoteFragment
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.PsychNote
import dk.pridenex.model.PsychTask
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.ArrayList
import java.util.Date

class TaskFragment : AbstractFragment(){

    companion object {
        /**
         * The task is stored as a Serializable under the key "task", which onViewCreated reads
         * back, so the key must match in both places.
         */
        fun newInstance(task: PsychTask): TaskFragment {
            val f = TaskFragment()
            val args = Bundle()
            args.putSerializable("task", task)

            f.arguments = args
            return f
        }
    }

    lateinit var adapter: NotesRCVAdapter
    var task: PsychTask? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.psych_fragment_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was not built through newInstance, because the arguments or the
        // cast would then fail.
        task = arguments!!.getSerializable("task") as PsychTask

        // Hide the status buttons once the task has been tried or completed
        if(task?.triedAt != null || task?.completedAt != null){
            val statusContainer: CardView = requireView().findViewById(R.id.status_container)

            statusContainer.visibility = View.GONE
        }

        // The relative section is shown only when the task names a relative, and is set to GONE
        // otherwise whatever the layout default is.
        if(task?.relativeName != null){
            val relativeContainer : LinearLayout = requireView().findViewById(R.id.relative_container)
            relativeContainer.visibility = View.VISIBLE

            val relativeText: TextView = requireView().findViewById(R.id.relative_name)
            relativeText.text = task!!.relativeName
        } else{
            val relativeContainer : LinearLayout = requireView().findViewById(R.id.relative_container)
            relativeContainer.visibility = View.GONE
        }

        populateFields()

        // The click handler reads adapter, which is assigned only in onResume; that runs after
        // onViewCreated, so the adapter exists before any tap arrives.
        requireView().findViewById<RecyclerView>(R.id.task_notes_rcv).addOnItemTouchListener(
            RecyclerTouchListener(activity, requireView().findViewById(R.id.task_notes_rcv),
                object: RecyclerTouchListener.ClickListener {
                    override fun onLongClick(view: View, position: Int) {}

                    override fun onClick(view: View, position: Int) {
                        // Opens the tapped note, passing this task's uuid along with it.
                        FragmentController.get().transactFragments(
                                activity,
                                NoteFragment.newInstance(adapter.items[position] as PsychNote, task!!.uuid, ""),
                        "goal_fragment")
                    }
                }
            )
        )
    }

    /**
     * Each status button stamps the current time into the matching task field and then leaves the
     * screen through saveAndPop.
     */
    private fun populateFields(){
        requireView().findViewById<TextView>(R.id.task_completed).setOnClickListener {
            task?.completedAt = Date()

            saveAndPop()
        }
        requireView().findViewById<TextView>(R.id.task_tried).setOnClickListener {
            task?.triedAt = Date()

            saveAndPop()
        }

        val title:TextView = requireView().findViewById(R.id.task_title)
        title.text = task?.title

        val description: TextView = requireView().findViewById(R.id.task_description)
        description.text = task?.description

        val time:TextView = requireView().findViewById(R.id.task_time)
        time.text = DateUtil.formatTime(task?.dueBy)

        // Passes no note, only the task's uuid, to NoteFragment.
        requireView().findViewById<TextView>(R.id.task_add_note).setOnClickListener {
            FragmentController.get().transactFragments(
                    activity,
                    NoteFragment.newInstance(null, task!!.uuid, ""),
                    "note_fragment")
        }

    }

    /**
     * Calls makeDirty on the task, then pops this fragment at once; with a null task nothing is
     * marked, but the pop still happens.
     */
    private fun saveAndPop() {
        task?.makeDirty()

        requireActivity().supportFragmentManager.popBackStackImmediate()
    }


    /**
     * Runs on every resume, so each return to this screen builds a fresh adapter and binds it to
     * the list.
     */
    private fun setUpRecyclerView() {
        adapter = NotesRCVAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.task_notes_rcv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.task_notes_rcv).adapter = adapter
    }

    /**
     * Replaces all items and signals a full data change, so notes added or deleted elsewhere
     * appear after returning.
     */
    private fun loadContent() {
        adapter.items = notes()

        adapter.notifyDataSetChanged()
    }

    /**
     * Keeps only notes whose task_uuid equals this task's uuid and whose deleted_at is null; an
     * empty uuid yields an empty list without a query.
     */
    private fun notes(): List<PsychNote> {
        return if (task!!.uuid != "") {
            SugarRecord.find(PsychNote::class.java, "task_uuid = ? AND deleted_at IS NULL", task!!.uuid)
        } else {
            ArrayList()
        }
    }

    /**
     * Loading here rather than in onViewCreated refreshes the notes each time the fragment comes
     * back into view.
     */
    override fun onResume() {
        super.onResume()

        setUpRecyclerView()

        loadContent()
    }
}
