/*
 * Lists the current user's research consents with pull-to-refresh. The presenter reads consents
 * from the repository and hands them back through showContent, which swaps the adapter's items. A
 * pull starts a ResearchConsent sync, and the fragment waits on the EventBus for its completion
 * before stopping the spinner and reloading. It is subscribed only between onResume and onPause.
 */
package dk.pridenex.mitforloeb.modules.account.research_consents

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
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.ResearchConsent

class ResearchConsentsFragment : AbstractMvpFragment<ResearchConsentsView, ResearchConsentsPresenter>(), ResearchConsentsView {

    /**
     * Stays null until initRecyclerView runs, so showContent uses safe calls and drops items that
     * arrive before the list is set up.
     */
    var adapter: ResearchConsentsRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.research_consent_fragment_consents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is created before loadContent, so the first result from the presenter has a
        // list to go into.
        initRecyclerView()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refresh() }
        presenter.loadContent()

    }

    private fun refresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // Completion of this sync is reported through the SyncCompletedEvent handled in onEvent
        // below.
        Synchronizer.getSynchronizer(activity, ResearchConsent::class.java).synchronize()

    }

    fun onEvent(event: SyncCompletedEvent) {
        if(event.subjectClass == ResearchConsent::class.java) {
            // Work on the views is posted with runOnUiThread, and completions for other subject
            // classes are ignored.
            runOnUiThread { finishRefreshing() }
        }
    }

    private fun finishRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // The presenter reloads from the repository after each sync, so synced changes appear in
        // the list.
        presenter.loadContent()
    }

    override fun createPresenter(): ResearchConsentsPresenter {
        return ResearchConsentsPresenter()
    }

    override fun showContent(items: List<ResearchConsent>) {
        // The whole item list is replaced and every row is redrawn.
        adapter?.items = items
        adapter?.notifyDataSetChanged()
    }

    fun initRecyclerView() {
        adapter = ResearchConsentsRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rcv_research_consents).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcv_research_consents).layoutManager = LinearLayoutManager(activity)
    }

    override fun onPause() {
        // The fragment unsubscribes before super.onPause, mirroring the registration after
        // super.onResume.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
