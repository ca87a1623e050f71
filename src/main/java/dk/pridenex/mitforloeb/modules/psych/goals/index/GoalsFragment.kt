/*
 * Shows the current user's goals in two lists, active ones and inactive ("saved") ones, read from
 * the local store. From here the user can open a goal, add a new one, or read the disclaimer. Each
 * onResume registers with EventBus, builds fresh adapters and fills them; onPause unregisters. A
 * swipe starts a sync of PsychGoal records. When a SyncCompletedEvent for that class arrives, the
 * spinner stops and both lists are reloaded. The click listeners are attached once in
 * onViewCreated but read the adapter fields at click time, so they follow the adapters that are
 * replaced on each resume.
 */
package dk.pridenex.mitforloeb.modules.psych.goals.index

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.psych.goals.modify.ModifyGoalFragment
import dk.pridenex.mitforloeb.modules.psych.goals.show.GoalFragment
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PsychGoal
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class GoalsFragment : AbstractFragment() {

    /**
     * Both fields stay null until the first onResume and are replaced on every resume, so code
     * must read the field each time rather than keep an old instance.
     */
    private var activeGoalsAdapter : GoalsRCVAdapter? = null
    private var savedGoalsAdapter : GoalsRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.psych_fragment_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity!!.setTitle("Målsætninger")
        setHasOptionsMenu(true)

        requireView().findViewById<SwipeRefreshLayout>(R.id.goals_swipe_refresh_layout).apply {
            // refresh only starts a sync and turns the spinner on; finishRefreshing turns it off
            // once the matching sync event arrives.
            setOnRefreshListener { refresh() }
        }

        requireView().findViewById<RecyclerView>(R.id.goals_rcv).apply {
            addOnItemTouchListener(RecyclerTouchListener(activity, this, object : RecyclerTouchListener.ClickListener {
                override fun onClick(view: View, position: Int) {
                    // The position indexes the list from the last loadContent, which is the list
                    // this RecyclerView shows, so the tapped row and the opened goal match.
                    FragmentController.get().transactFragments(activity, GoalFragment.newInstance(activeGoalsAdapter!!.getItems()[position]), "goal_fragment")
                }

                override fun onLongClick(view: View, position: Int) {}

            }))
        }

        requireView().findViewById<RecyclerView>(R.id.saved_goals_rcv).apply {
            addOnItemTouchListener(RecyclerTouchListener(activity, this, object : RecyclerTouchListener.ClickListener {
                override fun onClick(view: View, position: Int) {
                    FragmentController.get().transactFragments(activity, GoalFragment.newInstance(savedGoalsAdapter!!.getItems()[position]), "goal_fragment")
                }

                override fun onLongClick(view: View, position: Int) {
                }
            }))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_info_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.add_icon -> {
                // Opens the edit screen with no goal passed in, so it is used to create a new
                // goal.
                FragmentController.get().transactFragments(activity, ModifyGoalFragment(), "new_goal")
            }
            R.id.info_icon -> {
                AlertDialog.Builder(activity!!).apply {
                    setMessage(SharedPreferencesManager.get().disclaimer)
                    setNegativeButton("Ok") { dialog, _ ->
                        dialog.dismiss()
                    }
                    create()
                }.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds fresh adapters that start empty, so onResume must call this before loadContent fills
     * them.
     */
    private fun setUpRecyclerViews() {
        activeGoalsAdapter = GoalsRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.goals_rcv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = activeGoalsAdapter
        }

        savedGoalsAdapter = GoalsRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.saved_goals_rcv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = savedGoalsAdapter
        }
    }


    /**
     * The safe calls skip both lists while the adapters are still null.
     */
    private fun loadContent() {
        activeGoalsAdapter?.setItems(activeGoals())
        activeGoalsAdapter?.notifyDataSetChanged()

        savedGoalsAdapter?.setItems(savedGoals())
        savedGoalsAdapter?.notifyDataSetChanged()
    }

    private fun activeGoals(): List<PsychGoal> {
        val active = ArrayList<PsychGoal>()

        // Every goal for the current cpr is fetched and then filtered in memory. savedGoals runs
        // the same query with the opposite test, so each goal lands in exactly one of the two
        // lists.
        for (goal in SugarRecord.find(PsychGoal::class.java, "cpr = ?", User.Factory.current.currentCpr)) {
            if (goal.active) active.add(goal)
        }

        return active
    }

    private fun savedGoals(): List<PsychGoal> {
        val saved = ArrayList<PsychGoal>()

        for (goal in SugarRecord.find(PsychGoal::class.java, "cpr = ?", User.Factory.current.currentCpr)) {
            if (!goal.active) saved.add(goal)
        }

        return saved
    }

    private fun refresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.goals_swipe_refresh_layout).apply {
            isRefreshing = true
        }

        // Only starts the sync; completion comes back as a SyncCompletedEvent handled in onEvent.
        Synchronizer.getSynchronizer(activity, PsychGoal::class.java).synchronize()
    }

    /**
     * EventBus calls this by its method name while the fragment is registered, between onResume
     * and onPause. Events for other record classes are ignored and leave the spinner running.
     */
    fun onEvent(syncCompletedEvent: SyncCompletedEvent) {
        if (syncCompletedEvent.subjectClass == PsychGoal::class.java) {
            finishRefreshing()
        }
    }

    private fun finishRefreshing() {
        // Views may only be changed on the UI thread, so the update goes through runOnUiThread
        // whichever thread posted the event.
        runOnUiThread(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.goals_swipe_refresh_layout).apply {
                isRefreshing = false
                loadContent()
            }
        }
    }

    override fun onPause() {
        // After this no events reach the fragment. A sync that finishes while paused is not
        // reported, but onResume reloads the lists anyway.
        EventBus.getDefault().unregister(this)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Registering comes before the reload, so a sync that completes after this point still
        // triggers loadContent.
        EventBus.getDefault().register(this)

        setUpRecyclerViews()
        loadContent()
    }
}
