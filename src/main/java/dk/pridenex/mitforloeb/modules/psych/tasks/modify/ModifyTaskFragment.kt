/*
 * Form for creating a task under a goal. The user enters a title and description, picks a due time
 * through TimePicker and adds notes, and the save button hands the values to ModifyTaskPresenter.
 * The goal uuid comes from the arguments set by newInstance, while the task uuid is made lazily
 * and passed to each NoteFragment opened from here. onViewCreated wires the listeners, and
 * onResume rebuilds the notes adapter and reloads the notes that match the task uuid, so notes
 * added in NoteFragment appear on return.
 */
package dk.pridenex.mitforloeb.modules.psych.tasks.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.psych.notes.index.NotesRCVAdapter
import dk.pridenex.mitforloeb.modules.psych.notes.show.NoteFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.OnTimeSelectedListener
import dk.pridenex.mitforloeb.util.TimePicker
import dk.pridenex.model.PsychNote
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date
import java.util.UUID

class ModifyTaskFragment : AbstractMvpFragment<ModifyTaskView, ModifyTaskPresenter>(), ModifyTaskView, OnTimeSelectedListener {

    /**
     * Assigned in onResume, which runs after onViewCreated, so the note click listener reads it
     * only once it is set.
     */
    lateinit var adapter : NotesRCVAdapter
    /**
     * Generated once and kept in the arguments, so it survives recreation. Notes added from here
     * are stored under this value before the task exists, and the task is saved with the same
     * uuid, so loading by task_uuid finds them.
     */
    val uuid : String by lazy {
        arguments?.getString("task_uuid")
                ?: UUID.randomUUID().toString().also { id -> arguments?.putString("task_uuid", id) }
    }
    /**
     * Stays null until a time is picked, and save passes it through unchanged, so a task can be
     * created without a due time.
     */
    private var dueBy : Date? = null
    private var tp : TimePicker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.psych_fragment_modify_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tp = TimePicker()
        // Preselects the current time as the picker's starting value; dueBy itself is set only in
        // onTimeSelected.
        tp?.selectedDate = Date()
        tp?.setOnTimeSelectedListener(this)
        initSpinner()

        view.findViewById<RecyclerView>(R.id.task_notes_rcv)
                .addOnItemTouchListener(RecyclerTouchListener(
                        activity,
                        view.findViewById(R.id.task_notes_rcv),
                        object : RecyclerTouchListener.ClickListener {
                            override fun onClick(view: View, position: Int) {
                                // Passes the tapped note along with this task's uuid.
                                FragmentController.get().transactFragments(activity,
                                        NoteFragment.newInstance(adapter.items[position] as PsychNote, uuid, ""),
                                        "goal_fragment"
                                )
                            }
                            override fun onLongClick(view: View, position: Int) {}
                        }
                ))

        view.findViewById<TextView>(R.id.task_time).setOnClickListener {
            tp?.showTimePicker(requireActivity())
        }

        view.findViewById<TextView>(R.id.task_add_note).setOnClickListener {
            FragmentController.get().transactFragments(activity, NoteFragment.newInstance(null, uuid, ""), "note_fragment")
        }

        view.findViewById<TextView>(R.id.save_task).setOnClickListener {
            // goal_uuid is read with !!, so this fragment must be built through newInstance or
            // saving throws.
            presenter.create(
                    requireActivity(),
                    view.findViewById<EditText>(R.id.task_title).text.toString(),
                    view.findViewById<EditText>(R.id.task_description).text.toString(),
                    dueBy, uuid, arguments!!.getString("goal_uuid")!!)
        }
    }

    override fun createPresenter(): ModifyTaskPresenter {
        return ModifyTaskPresenter()
    }

    private fun setUpRecyclerView() {
        adapter = NotesRCVAdapter(requireActivity())

        with (requireView().findViewById<RecyclerView>(R.id.task_notes_rcv)) {
            layoutManager = LinearLayoutManager(activity)
            // Inside with, a bare adapter means the RecyclerView's own property, so the field is
            // reached through the qualified this.
            adapter = this@ModifyTaskFragment.adapter
        }
    }

    private fun initSpinner() {
        // Six reminder offsets in ten-minute steps, from 10 to 60 minutes before.
        val ss = arrayOf("10 minutter før", "20 minutter før", "30 minutter før",
                "40 minutter før", "50 minutter før", "60 minutter før")

        val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_item, ss)
        requireView().findViewById<Spinner>(R.id.task_notify_at).adapter = adapter
    }

    private fun loadContent() {
        adapter.items = notes()
        adapter.notifyDataSetChanged()
    }

    private fun notes() : List<PsychNote> {
        // Notes that have deleted_at set are left out.
        return SugarRecord.find(
                PsychNote::class.java, "task_uuid = ? AND deleted_at IS NULL",
                uuid)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume rather than once, so returning from NoteFragment shows the notes
        // saved there.
        setUpRecyclerView()
        loadContent()
    }

    /**
     * Called by TimePicker after a pick; it updates both the visible label and the value that save
     * will send.
     */
    override fun onTimeSelected(selectedDate: Date) {
        requireView().findViewById<TextView>(R.id.task_time).text = DateUtil.formatTime(selectedDate)
        dueBy = selectedDate
    }

    companion object {
        fun newInstance(goalUUID : String): ModifyTaskFragment {
            return ModifyTaskFragment().apply {
                arguments = Bundle().apply {
                    putString("goal_uuid", goalUUID)
                }
            }
        }
    }
}
