/*
 * Shows the current user's wearable devices in a pull-to-refresh list and opens a measurements
 * screen for a tapped device. The view model holds the device list and a disclaimer text as
 * LiveData, observed from onCreate, and each new list is pushed into the adapter. A pull or the
 * first display starts a synchronization of WearablesDevice, and its completion arrives through
 * EventBus in onEvent, which stops the spinner and re-queries the view model. The fragment is
 * registered with EventBus only between onResume and onPause, so completions outside that window
 * are not received.
 */
package dk.pridenex.mitforloeb.modules.wearables.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.greenrobot.event.EventBus
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.modules.wearables.measurements.MeasurementsFragment
import dk.pridenex.model.WearablesDevice

class DevicesFragment : Fragment() {
    private val viewModel: DevicesViewModel by viewModels()

    /**
     * Created on first use rather than at construction, because it needs the host activity, which
     * exists only once the fragment is attached.
     */
    private val adapter: DevicesRCVAdapter by lazy { DevicesRCVAdapter(activity as FragmentActivity)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner, so updates arrive only while it is started; each
        // new list replaces the adapter's items and redraws every row.
        this.viewModel.devices.observe(this, {
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        // The view model sets the text empty when at least one device exists, which hides the
        // view; any non-empty text shows it.
        this.viewModel.disclaimer.observe(this, {
            val disclaimer_view = requireView().findViewById<TextView>(R.id.devices_disclaimer)
            disclaimer_view.text = it
            disclaimer_view.visibility = if(it.isNotEmpty()) View.VISIBLE else View.GONE
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wearables_fragment_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.devices_rcv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.devices_rcv).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.devices_rcv).addOnItemTouchListener(RecyclerTouchListener(activity, requireView().findViewById(R.id.devices_rcv), object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // The row position indexes the adapter's current list, and that device's serverID
                // is what the measurements screen receives.
                FragmentController.get().transactFragments(this@DevicesFragment.context as FragmentActivity,
                        MeasurementsFragment().newInstance(adapter.items!![position].serverID),
                        "measurements_fragment")
            }

            override fun onLongClick(view: View, position: Int) {}
        }))

        // The spinner stays on until finishRefreshing runs after a matching SyncCompletedEvent.
        requireView().findViewById<SwipeRefreshLayout>(R.id.devices_swipe_refresh_layout).setOnRefreshListener {
            refresh()
            requireView().findViewById<SwipeRefreshLayout>(R.id.devices_swipe_refresh_layout).isRefreshing = true
        }

        init()
    }

    /**
     * Stored devices are shown first, then a sync is started so the list can update when it
     * completes.
     */
    private fun init() {
        notifyViewModel()
        refresh()
    }
    private fun refresh() {
        Synchronizer.getSynchronizer(activity, WearablesDevice::class.java).synchronize()
    }

    // Called by EventBus when a synchronization has finished
    fun onEvent(completedEvent: SyncCompletedEvent) {
        // Completions for other subject classes are ignored; the handler runs on the posting
        // thread, so view work is moved to the UI thread.
        if (completedEvent.subjectClass == WearablesDevice::class.java) {
            // If the fragment is detached, activity is null and the update is skipped.
            activity?.runOnUiThread {
                finishRefreshing()
            }
        }
    }

    /**
     * Re-queries after the sync so its results reach the list and the disclaimer.
     */
    private fun finishRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.devices_swipe_refresh_layout).isRefreshing = false
        notifyViewModel()
    }

    private fun notifyViewModel() {
        this.viewModel.refreshDevices()
    }

    override fun onPause() {
        // Pairs with registration in onResume, so events are delivered only while the view exists
        // and is resumed.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
