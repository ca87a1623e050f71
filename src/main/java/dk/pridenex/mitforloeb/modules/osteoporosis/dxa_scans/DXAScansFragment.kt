/*
 * Shows the DXAScanning records loaded by DXAScansPresenter in a RecyclerView, and a swipe starts
 * a sync of those records. The fragment is the presenter's view: loadContent queries the store and
 * calls back into showContent, which hands the list to the adapter. A swipe calls refresh, which
 * starts the Synchronizer. The result comes back as a SyncCompletedEvent over EventBus, which
 * stops the spinner and reloads the list. The fragment receives these events only between onResume
 * and onPause.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans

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
import dk.pridenex.model.DXAScanning
import dk.pridenex.model.Garvan

class DXAScansFragment : AbstractMvpFragment<DXAScansView, DXAScansPresenter>(), DXAScansView {

    private var dxaScansAdapter: DXAScansRCVAdapter? = null

    // region Inflating
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.osteoporosis_dxa_scannings_fragment, container, false)
    }
    // endregion

    // region Initialization
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadContent runs, because showContent writes through a
        // nullable reference and a null adapter would drop the list without any error.
        setUpRCV()

        // Load the contents
        presenter.loadContent()

        // Swipe refresher
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { this.refresh() }
    }

    override fun createPresenter(): DXAScansPresenter {
        return DXAScansPresenter()
    }
    // endregion

    override fun showContent(list: List<DXAScanning>) {
        // The items setter only assigns the list, so notifyDataSetChanged below is what redraws
        // the rows.
        dxaScansAdapter?.items = list
        dxaScansAdapter?.notifyDataSetChanged()
    }

    // region Util
    private fun setUpRCV() {
        // activity!! throws if the fragment is detached; here it is reached from onViewCreated,
        // when the fragment is attached.
        dxaScansAdapter = DXAScansRCVAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.dxa_scans_rcv).adapter = dxaScansAdapter
        requireView().findViewById<RecyclerView>(R.id.dxa_scans_rcv).layoutManager = LinearLayoutManager(activity)
    }
    // endregion

    // region Refresh
    fun refresh() {
        // The spinner is set here so it also shows when refresh is called in code rather than by a
        // swipe. It stays on until onEvent sees a SyncCompletedEvent for DXAScanning or Garvan.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        Synchronizer.getSynchronizer(activity, DXAScanning::class.java).synchronize()
    }

    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == DXAScanning::class.java) {
            finishRefreshing()
        } else if (completedEvent.subjectClass == Garvan::class.java) {
            finishRefreshing()
            presenter.loadContent() // Load contents again after Garvan
        }
    }

    fun finishRefreshing() {
        runOnUiThread(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            presenter.loadContent() // Load contents again after having synced
        }
    }
    // endregion

    // region Lifecycle: EventBus
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
    // endregion

}
