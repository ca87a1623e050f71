/*
 * Shows one goal taken from the fragment arguments: its title, an optional relative name, an HTML
 * stair in a WebView, and three lists (tried or completed tasks, open tasks, notes) read from the
 * local SugarRecord store. Every resume registers on the EventBus, builds new adapters and reloads
 * the lists. Pull-to-refresh starts the task and note synchronizers, and the SyncCompletedEvent
 * that follows stops the spinner and reloads. Row taps and the add buttons hand new fragments to
 * FragmentController. Delete and activate change the goal, mark it dirty, start a goal sync and
 * pop the back stack.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.show

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.psych.notes.index.NotesRCVAdapter
import dk.pridenex.mitforloeb.modules.psych.notes.show.NoteFragment
import dk.pridenex.mitforloeb.modules.psych.tasks.index.TasksRCVAdapter
import dk.pridenex.mitforloeb.modules.psych.tasks.modify.ModifyTaskFragment
import dk.pridenex.mitforloeb.modules.psych.tasks.show.TaskFragment
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.PsychGoal
import dk.pridenex.model.PsychNote
import dk.pridenex.model.PsychTask
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class GoalFragment : AbstractMvpFragment<GoalView, GoalPresenter>(), GoalView, View.OnClickListener {

    override fun createPresenter(): GoalPresenter {
        return GoalPresenter()
    }

    /**
     * Set once in onViewCreated from the "goal" argument; later methods use it with !!, so they
     * depend on that step having run first.
     */
    var goal: PsychGoal? = null
    /**
     * These adapter fields are replaced on every onResume; the row listeners read them at tap
     * time, so a tap always indexes the adapter currently attached.
     */
    var tasksAdapter: TasksRCVAdapter? = null
    var futureTasksAdapter: TasksRCVAdapter? = null
    var notesAdapter: NotesRCVAdapter? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.psych_fragment_goal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call onCreateOptionsMenu is never invoked and the delete icon does not
        // appear.
        setHasOptionsMenu(true)

        // Throws if the fragment was built without arguments or without a "goal" entry, because
        // both the !! and the non-null cast fail on null.
        goal = arguments!!.getSerializable("goal") as PsychGoal

        MainActivity.toolbar?.setTitle(goal?.title)

        view.findViewById<TextView>(R.id.goal_add_task).setOnClickListener(this)
        view.findViewById<TextView>(R.id.goal_add_note).setOnClickListener(this)

        // Only an active goal gets the replacement label; otherwise the button keeps the text from
        // the layout.
        goal.let {
            if (it!!.active) {
                view.findViewById<TextView>(R.id.goal_activate).setText("Afslut")
            }
        }

        view.findViewById<TextView>(R.id.goal_activate).setOnClickListener(this)

        view.findViewById<SwipeRefreshLayout>(R.id.goal_refresh_layout).setOnRefreshListener { refresh() }

        // A non-null relative name, even an empty one, shows the container; only null hides it.
        goal?.relativeName?.let {
            view.findViewById<LinearLayout>(R.id.relative_container).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.relative_name).setText(it)
        } ?: run {
            view.findViewById<LinearLayout>(R.id.relative_container).visibility = View.GONE
        }

        // Handle clicks on tasks
        view.findViewById<RecyclerView>(R.id.tasks_rcv)
                .addOnItemTouchListener(RecyclerTouchListener(activity,
                view.findViewById<RecyclerView>(R.id.tasks_rcv),
                object : RecyclerTouchListener.ClickListener {
                    // The position indexes the tasks adapter's current items, so it matches what
                    // loadContent last put in that list.
                    override fun onClick(v: View?, position: Int) {
                        FragmentController.get().transactFragments(activity,
                                TaskFragment.newInstance(tasksAdapter!!.items[position] as PsychTask),
                                "goal_fragment")
                    }

                    override fun onLongClick(v: View?, position: Int) {
                    }

                }))

        // Handle clicks on future tasks
        view.findViewById<RecyclerView>(R.id.future_tasks_rcv)
                .addOnItemTouchListener(RecyclerTouchListener(activity,
                view.findViewById<RecyclerView>(R.id.future_tasks_rcv),
                object : RecyclerTouchListener.ClickListener {
            override fun onClick(v: View?, position: Int) {
                FragmentController.get().transactFragments(activity,
                        TaskFragment.newInstance(futureTasksAdapter!!.items[position] as PsychTask),
                        "goal_fragment")
            }

            override fun onLongClick(v: View?, position: Int) {
            }

        }))

        // Handle clicks on notes
        view.findViewById<RecyclerView>(R.id.notes_rcv)
                .addOnItemTouchListener(RecyclerTouchListener(activity,
                view.findViewById<RecyclerView>(R.id.notes_rcv),
                object : RecyclerTouchListener.ClickListener {
                    // Opens an existing note with the goal's uuid; the add-note button passes null
                    // instead of a note, for a new one.
                    override fun onClick(v: View?, position: Int) {
                        FragmentController.get().transactFragments(activity,
                                NoteFragment.newInstance(notesAdapter!!.items[position] as PsychNote, "",
                                        goal!!.uuid),
                                "note_fragment")
                    }

                    override fun onLongClick(v: View?, position: Int) {
                    }

                }))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }

    /**
     * Deletion is soft: it stamps deletedAt, marks the goal dirty and leaves the removal to the
     * goal synchronizer. Every item, deleted or not, still reaches the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_icon){
            goal!!.deletedAt = Date()
            goal!!.makeDirty()

            Synchronizer.getSynchronizer(activity, PsychGoal::class.java).synchronize()

            activity!!.supportFragmentManager.popBackStackImmediate();
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs from onResume before loadContent; loadContent uses safe calls, so lists only fill once
     * these adapters exist.
     */
    private fun setUpRecyclerViews() {
        tasksAdapter = TasksRCVAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.tasks_rcv).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.tasks_rcv).adapter = tasksAdapter

        futureTasksAdapter = TasksRCVAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.future_tasks_rcv).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.future_tasks_rcv).adapter = futureTasksAdapter

        notesAdapter = NotesRCVAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.notes_rcv).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.notes_rcv).adapter = notesAdapter
    }

    /**
     * Each list is replaced in full and then fully redrawn, rather than updated item by item.
     */
    private fun loadContent() {
        tasksAdapter?.items = completedTasks()
        tasksAdapter?.notifyDataSetChanged()
        futureTasksAdapter?.items = futureTasks()
        futureTasksAdapter?.notifyDataSetChanged()
        notesAdapter?.items = notes()
        notesAdapter?.notifyDataSetChanged()

        // Counts every task of the goal, whatever its completion state. For example, 3 tried or
        // completed plus 2 open gives 5, which hides the add-task button.
        val goalsTasks = SugarRecord.find(PsychTask::class.java, "goal_uuid = ?",
                (arguments!!.getSerializable("goal") as PsychGoal).uuid)

        if (goalsTasks.count() == 5) {
            view!!.findViewById<TextView>(R.id.goal_add_task).visibility = View.GONE
        }

        // The stair HTML is loaded with a null base URL, so it is shown as inline content.
        view!!.findViewById<WebView>(R.id.goal_stair_wv).loadDataWithBaseURL(null, goal?.stair, "text/html; charset=utf-8",
                "UTF-8", null)
    }

    /**
     * Tried or completed means either timestamp is set. futureTasks takes the opposite case, so
     * together the two queries split the goal's tasks by these columns. Neither query filters on
     * deleted_at, unlike notes.
     */
    private fun completedTasks(): MutableList<PsychTask> {
        return SugarRecord.find(PsychTask::class.java,
                "goal_uuid = ? AND (completed_at NOT NULL OR tried_at NOT NULL)",
                (arguments!!.getSerializable("goal") as PsychGoal).uuid)
    }

    private fun futureTasks(): MutableList<PsychTask> {
        return SugarRecord.find(PsychTask::class.java,
                "goal_uuid = ? AND completed_at IS NULL AND tried_at IS NULL",
                (arguments!!.getSerializable("goal") as PsychGoal).uuid)
    }

    /**
     * When the goal uuid equals the empty string, no query runs and an empty list is returned.
     */
    private fun notes(): MutableList<PsychNote> {
        return if (goal!!.uuid != "") {
            SugarRecord.find(PsychNote::class.java, "goal_uuid = ? AND deleted_at IS NULL",
                    goal!!.uuid)
        } else {
            arrayListOf()
        }
    }

    /**
     * The clicked id is matched against ids looked up in this fragment's view; an id matching none
     * of the three branches does nothing.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            view!!.findViewById<TextView>(R.id.goal_add_task).id -> {
                FragmentController.get().transactFragments(activity,
                        ModifyTaskFragment.newInstance(goal!!.uuid),
                        "modify_task")
            }

            view!!.findViewById<TextView>(R.id.goal_add_note).id -> {
                FragmentController.get().transactFragments(activity, NoteFragment.newInstance(
                        null, "", goal!!.uuid),
                        "note_fragment")
            }

            // Sets activate to the opposite of the current active flag. Both branches then mark
            // the goal dirty, sync goals and leave the screen, so the new label is never shown
            // here.
            view!!.findViewById<TextView>(R.id.goal_activate).id -> {
                if (!goal!!.active) {
                    goal!!.activate = true
                    goal!!.makeDirty()


                    Synchronizer.getSynchronizer(activity, PsychGoal::class.java).synchronize()

                    activity!!.supportFragmentManager.popBackStackImmediate();
                } else {
                    goal!!.activate = false
                    goal!!.makeDirty()


                    Synchronizer.getSynchronizer(activity, PsychGoal::class.java).synchronize()

                    activity!!.supportFragmentManager.popBackStackImmediate();
                }
            }
        }
    }

    /**
     * Two syncs start, but the first SyncCompletedEvent for either class stops the spinner and
     * reloads, which can happen before the other sync has finished.
     */
    private fun refresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.goal_refresh_layout).isRefreshing = true
        Synchronizer.getSynchronizer(activity, PsychTask::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, PsychNote::class.java).synchronize()
    }

    /**
     * Reached through EventBus while registered, that is, between onResume and onPause. Completion
     * events for goals or any other class are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == PsychTask::class.java ||
                completedEvent.subjectClass == PsychNote::class.java) {
            finishRefreshing()
        }
    }

    /**
     * The spinner change and the reload are wrapped in runOnUiThread, because the event may be
     * delivered on whatever thread posted it.
     */
    private fun finishRefreshing() = runOnUiThread {
        view!!.findViewById<SwipeRefreshLayout>(R.id.goal_refresh_layout).isRefreshing = false
        loadContent()
    }

    /**
     * Unregistering here pairs with the registration in onResume. Sync events that finish while
     * paused are missed, but the next onResume reloads anyway.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        setUpRecyclerViews()
        loadContent()
    }

    companion object {
        /**
         * The goal is stored as a Serializable under "goal", the key that onViewCreated and the
         * task queries read back.
         */
        fun newInstance(goal: PsychGoal): GoalFragment {
            val fragment = GoalFragment()
            val args = Bundle()
            args.putSerializable("goal", goal)
            fragment.arguments = args
            return fragment
        }
    }
}
