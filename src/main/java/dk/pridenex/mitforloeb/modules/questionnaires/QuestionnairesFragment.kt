/*
 * Shows the current user's questionnaires as titled sections in a RecyclerView and reloads them
 * after a background sync. Each onResume registers for EventBus events and calls refresh(), which
 * starts two synchronizers. onEvent records which sync has completed, and once both have, the
 * sections are rebuilt from the local repository and handed to the QuestionnairesParent adapter.
 * The cpr read in onViewCreated filters every query, and the two sync flags are the only state
 * shared between refresh and the event handler.
 */
package dk.pridenex.mitforloeb.modules.questionnaires

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.questionnaires.QuestionnairesParent.ParentModel
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.Questionnaire
import dk.pridenex.model.SelfinitiatedQuestionnaireTemplate
import dk.pridenex.model.User

class QuestionnairesFragment : AbstractFragment() {
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Set in onViewCreated and used as the filter value in all three repository queries.
     */
    lateinit var cpr: String
    var items: List<ParentModel> = emptyList()
    var adapter: QuestionnairesParent? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.questionnaires_fragment_questionnaires, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity!!.title = ("Spørgeskema")
        super.onViewCreated(view, savedInstanceState)
        cpr = User.Factory.getCurrent().currentCpr
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            refresh()
        }
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        // Starts empty, so the list shows nothing until redrawIfDone replaces adapter.parents.
        this.items = ArrayList()
        adapter = QuestionnairesParent(items, activity!!)
        this.requireView().findViewById<RecyclerView>(R.id.questionnaires_rcv).adapter = adapter
        this.requireView().findViewById<RecyclerView>(R.id.questionnaires_rcv).layoutManager = LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false)
    }

    /**
     * Builds sections in display order. The unanswered section comes first and is always added,
     * even when empty. The self-initiated section is added only when it has items, then there is
     * one section per key of the answered map. With 2 unanswered, 0 self-initiated and answers
     * spread over two months, the result has three sections.
     */
    private fun getParentModelList(): List<ParentModel> {
        val result = ArrayList<ParentModel>()

        val unanswered = unansweredQuestionnaires()
        result.add(ParentModel("Ubesvarede spørgeskemaer", unanswered))

        val selfinitiated = selfinitiatedQuestionnaires()
        if (selfinitiated.size > 0) {
            result.add(ParentModel("Øvrige spørgeskemaer", selfinitiated))

        }

        // The cast keeps the map's insertion order for the month headings. The answered list
        // passed in is sorted newest first by completed_at.
        val answeredmap = DateUtil.listMonths(answeredQuestionnaires()) as LinkedHashMap<String, List<Questionnaire>>
        for (d in answeredmap.keys) {
            result.add(ParentModel("Besvaret i " + d, answeredmap[d]!!))
        }
        return result
    }

    private fun selfinitiatedQuestionnaires(): List<SelfinitiatedQuestionnaireTemplate> {
        return RepositoryFactory.getRepository().find(SelfinitiatedQuestionnaireTemplate::class.java, "cpr = ?", arrayOf(cpr), "title ASC") as List<SelfinitiatedQuestionnaireTemplate>
    }

    private fun answeredQuestionnaires() : List<Questionnaire> {
        return RepositoryFactory.getRepository().find(Questionnaire::class.java, "cpr = ? AND completed_at IS NOT NULL", arrayOf(cpr), "completed_at DESC") as List<Questionnaire>
    }

    private fun unansweredQuestionnaires() : List<Questionnaire> {
        return RepositoryFactory.getRepository().find(Questionnaire::class.java, "cpr = ? AND completed_at IS NULL AND cancelled_at IS NULL", arrayOf(cpr), "expires_at ASC") as List<Questionnaire>
    }

    /**
     * Both flags are cleared before either sync starts, so a completion event that arrives quickly
     * is not wiped afterwards. The spinner stays on until redrawIfDone turns it off.
     */
    private fun refresh() {
        swipeRefreshLayout.isRefreshing = true
        questSynched = false
        selfInitSynched = false
        Synchronizer.getSynchronizer(activity, SelfinitiatedQuestionnaireTemplate::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, Questionnaire::class.java).synchronize()

    }

    /**
     * Set by completion events. Both are cleared when refresh() starts and again once a redraw is
     * scheduled.
     */
    private var questSynched = false
    private var selfInitSynched = false

    /**
     * EventBus calls this for every SyncCompletedEvent while the fragment is registered. An event
     * for any other class sets no flag, and redrawIfDone then does nothing unless both flags were
     * already set.
     */
    fun onEvent(completedEvent: SyncCompletedEvent){
        if (completedEvent.subjectClass == Questionnaire::class.java){
            questSynched = true
        }
        if (completedEvent.subjectClass == SelfinitiatedQuestionnaireTemplate::class.java){
            selfInitSynched = true
        }

        redrawIfDone()
    }

    // Redraws only once both synchronizations have completed
    private fun redrawIfDone() {
        if(questSynched && selfInitSynched){
            // Clearing the flags before scheduling the redraw means each pair of completions gives
            // one redraw, not one per later event.
            questSynched = false
            selfInitSynched = false

            // Events may arrive off the main thread, so the view update is posted through
            // runOnUiThread. The data is reread from the repository rather than taken from the
            // events.
            runOnUiThread(this) {
                items = getParentModelList()
                adapter?.parents = items
                adapter?.notifyDataSetChanged()
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Events posted while paused are lost. A flag still set from an earlier sync is cleared
        // when refresh() starts in onResume.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered before refresh() so neither completion event can be missed.
        EventBus.getDefault().register(this)
        // Starts the sync once registered; the list stays empty until both completion events
        // arrive.
        refresh()

        NavigationDrawerFragment.unlockDrawer()
    }
}
