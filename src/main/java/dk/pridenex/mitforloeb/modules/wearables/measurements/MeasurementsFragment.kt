/*
 * Shows the measurements recorded for one handed-out wearable device, identified by the
 * "handed_device_id" argument, and lets the user start a new one. onCreate loads the device record
 * from local storage and observes the view model's measurement list and disclaimer text, pushing
 * them into the adapter and the disclaimer label. Once the view exists, init asks the view model
 * to load and then starts a synchronization. The SyncCompletedEvent for measurements, received
 * only between onResume and onPause, stops the swipe spinner and reloads the view model. The add
 * menu item opens one of two dialogs, depending on the device type.
 */
package dk.pridenex.mitforloeb.modules.wearables.measurements

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.model.WearablesDevice
import dk.pridenex.model.WearablesMeasurement
import dk.pridenex.sugarcipherlib.SugarRecord

class MeasurementsFragment : Fragment() {
    /**
     * Set in onCreate; onCreateOptionsMenu and the dialog handlers read it, so they depend on
     * onCreate having run first.
     */
    private lateinit var device: WearablesDevice
    private val viewModel: MeasurementsViewModel by viewModels()
    /**
     * Lazy, so activity is read only on first use, when the fragment is attached. The same adapter
     * instance outlives a recreated view and keeps its last items.
     */
    private val adapter: MeasurementsRCVAdapter by lazy { MeasurementsRCVAdapter(activity as FragmentActivity) }

    /**
     * Stores the id in the fragment's arguments under the same key that onCreate and
     * notifyViewModel read back.
     */
    fun newInstance(handedDeviceId: Long): MeasurementsFragment {
        val fragment = MeasurementsFragment()
        val args = Bundle()
        args.putLong("handed_device_id", handedDeviceId)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Takes the first local device whose server_id matches the argument; first() throws if no
        // row matches.
        device = SugarRecord.find(WearablesDevice::class.java, "server_id = " +
                arguments?.getLong("handed_device_id")).first()

        // Replaces the whole list and redraws every row, so no per-item change tracking is needed.
        val observer = Observer<ArrayList<WearablesMeasurement>> { measurements ->
            adapter.items = measurements
            adapter.notifyDataSetChanged()
        }

        // LiveData delivers only while the fragment is at least started, which comes after
        // onViewCreated, so requireView has a view here. An empty string hides the label; any
        // other text shows it.
        val disclaimerObserver = Observer<String> { d ->
            requireView().findViewById<TextView>(R.id.measurements_disclaimer).text = d

            requireView().findViewById<TextView>(R.id.measurements_disclaimer).visibility =
                    if (d.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The fragment, not its view, is the lifecycle owner, so these observers stay registered
        // for the fragment's whole life.
        viewModel.measurements.observe(this, observer)
        viewModel.disclaimer.observe(this, disclaimerObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wearables_fragment_measurements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.measurements_rcv).layoutManager =
                LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.measurements_rcv).adapter = adapter

        // A pull starts a new synchronization; the spinner is cleared again only in
        // finishRefreshing, when the completion event arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.measurements_swipe_refresh_layout)
                .setOnRefreshListener {
                    refresh()

                    requireView().findViewById<SwipeRefreshLayout>(R.id.measurements_swipe_refresh_layout)
                            .isRefreshing = true
                }

        // Runs after the recycler and the refresh listener are wired, so the first results have
        // somewhere to land.
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // A device with a return time gets no add item, so no new measurement can be started for
        // it.
        if (device.returnedAt != null)
            return

        inflater.inflate(R.menu.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_icon) {
            // For other device types no measurement is created here; the user is sent to a
            // separate app instead.
            if (device.type == "Cosinuss") {
                newCosinussMeasurement()
            }
            else {
                coalaInformation()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun newCosinussMeasurement() {
        val dialogBuilder = AlertDialog.Builder(activity as Context)
        dialogBuilder.setTitle("Opret måling")
        dialogBuilder.setMessage("For at få den bedste måling, skal du sidde ned, inden du starter" +
                " målingen. Målingen forventes tilgængelig her i appen inden for 15 minutter.")
        // Saves a new measurement that carries only the device's server id, then shows a second
        // dialog telling the user to wait.
        dialogBuilder.setPositiveButton("Start") { _, _ ->
            val measurement = WearablesMeasurement()
            measurement.handedDeviceId = device.serverID
            measurement.makeDirty()
            measurement.save()

            val confirmDialog = AlertDialog.Builder(activity as Context)
            confirmDialog.setTitle("Foretager måling")
            confirmDialog.setMessage("Sid stille med måleudstyret på, indtil måling vises. Der kan" +
                    " gå op til 15 min.")
            confirmDialog.setNeutralButton("OK") { _, _ -> }
            confirmDialog.create()
            confirmDialog.show()
        }
        dialogBuilder.setNegativeButton("Annullér") { _, _ -> }
        dialogBuilder.create()
        dialogBuilder.show()
    }

    private fun coalaInformation() {
        val dialogBuilder = AlertDialog.Builder(activity as Context)
        dialogBuilder.setTitle("Opret måling")
        dialogBuilder.setMessage("Opret måling gennem Coala App, så vises de her efterfølgende\n\n" +
                "Benyt følgende til at logge ind\nBruger: ${device.coalaEmail}" +
                "\nPassword: ${device.coalaPassword}")
        dialogBuilder.setPositiveButton("Start") { _, _ ->
            val intent = requireActivity().packageManager
                    .getLaunchIntentForPackage("se.sigma.coala")
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().startActivity(intent)
            }
            else {
                // Coala app is not installed; open its store page instead
                val browser = Intent(Intent.ACTION_VIEW)
                browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                browser.data = Uri.parse("market://details?id=se.sigma.coala")
                requireActivity().startActivity(browser)
            }
        }
        dialogBuilder.setNegativeButton("Luk") { _, _ -> }
        dialogBuilder.create()
        dialogBuilder.show()
    }

    /**
     * Loads what the view model already has before synchronizing, so existing measurements can
     * appear before the sync ends.
     */
    private fun init() {
        notifyViewModel()
        refresh()
    }

    private fun refresh() {
        Synchronizer
                .getSynchronizer(activity, WearablesMeasurement::class.java)
                .synchronize()
    }

    /**
     * EventBus delivers onEvent on the thread that posted the event, which may be a background
     * thread, so the view work is moved to the UI thread. Events for other synchronized classes
     * are ignored. If activity is null because the fragment is detached, nothing happens.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == WearablesMeasurement::class.java) {
            activity?.runOnUiThread {
                finishRefreshing()
            }
        }
    }

    /**
     * Reloading after the sync lets the view model pick up what the sync stored; the observers
     * then update the list.
     */
    private fun finishRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.measurements_swipe_refresh_layout)
                .isRefreshing = false

        notifyViewModel()
    }

    private fun notifyViewModel() {
        // The non-null assertion throws if the argument is missing.
        viewModel.refreshMeasurements(arguments?.getLong("handed_device_id")!!)
    }

    /**
     * Registration is tied to onResume and onPause, so sync results that arrive while the fragment
     * is paused are not delivered here.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
