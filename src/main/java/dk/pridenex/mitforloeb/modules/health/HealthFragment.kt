/*
 * Shows the health area as three swipeable tabs, the food, exercise and medicine entry lists,
 * supplied by HealthPagerAdapter and labelled through SlidingTabLayout. Pulling down starts
 * separate syncs for FoodEntry, MedicineEntry and ExerciseEntry. Any SyncCompletedEvent received
 * while resumed hides the spinner, whichever class it is for. The info menu shows the disclaimer
 * as HTML.
 */
package dk.pridenex.mitforloeb.modules.health

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.nispok.views.SlidingTabLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.ExerciseEntry
import dk.pridenex.model.FoodEntry
import dk.pridenex.model.MedicineEntry

class HealthFragment : AbstractFragment() {

    private var pagerAdapter: HealthPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.health_fragment, container, false)
        activity!!.title = "Min knoglekonto"
        // The pages are this fragment's children, so they go with its view.
        pagerAdapter = HealthPagerAdapter(childFragmentManager)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // The adapter made in onCreateView is attached here, once the layout exists.
        viewPager.adapter = pagerAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs).setDistributeEvenly(true)
        // Tab labels come from the adapter's getPageTitle, so the adapter must be set on the pager
        // before this call.
        requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs)
            .setViewPager(requireView().findViewById(R.id.viewPager))
        setHasOptionsMenu(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { this.refresh() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item opens the disclaimer dialog, not only the info icon, and true is always
        // returned.
        super.onOptionsItemSelected(item)
        val dialog: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        // The disclaimer is parsed as HTML here, while the handed-articles screen shows it as
        // plain text.
        dialog.setMessage(Html.fromHtml(SharedPreferencesManager.get().disclaimer))
        dialog.setNegativeButton("Ok") { d, _ -> d.dismiss() }

        dialog.create()
        dialog.show()
        return true
    }

    /**
     * Refreshes the data by triggering a synchronization for all entry types
     */
    private fun refresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // The three syncs are started one after another without waiting for each other.
        Synchronizer.getSynchronizer(activity, FoodEntry::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, MedicineEntry::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, ExerciseEntry::class.java).synchronize()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onEvent(completedEvent: SyncCompletedEvent) {
        // The event is not inspected, so the first completion of any sync, even of another entry
        // type or HandedArticle, hides the spinner.
        runOnUiThread { this.finishRefreshing() }
    }

    private fun finishRefreshing() {
        // requireView throws if there is no view. Events arrive only between onResume and onPause,
        // while the view exists.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
