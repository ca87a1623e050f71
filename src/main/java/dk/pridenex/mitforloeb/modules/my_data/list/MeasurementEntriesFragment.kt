/*
 * Shows every entry of one measurement kind as rows grouped under month headings, and lets the
 * user refresh, add, filter, open a graph or info page, or open a single entry. onCreate reads the
 * Measurement from the arguments and observes the view model's month map, and each new map
 * rebuilds the whole list. A swipe or view creation starts a sync; the matching SyncCompletedEvent
 * stops the spinner and asks the view model to reload. The EventBus is registered only between
 * onResume and onPause, and onResume also reloads. The companion's static instance lets other code
 * trigger a reload through notifyDataChanged.
 */
package dk.pridenex.mitforloeb.modules.my_data.list

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.MeasurementInfoFragment
import dk.pridenex.mitforloeb.modules.my_data.blood_pressure.BloodPressureFragment
import dk.pridenex.mitforloeb.modules.my_data.notes.NoteFragment
import dk.pridenex.mitforloeb.modules.my_data.single_value.SingleValueFragment
import dk.pridenex.mitforloeb.modules.my_data.symptom.Filter
import dk.pridenex.mitforloeb.modules.my_data.symptom.SymptomFragment
import dk.pridenex.mitforloeb.modules.my_data.urinstix.graph.UrinstixFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.BloodPressureMeasurement
import dk.pridenex.model.Calpro
import dk.pridenex.model.GlobalData
import dk.pridenex.model.Note
import dk.pridenex.model.SingleValueData
import dk.pridenex.model.Symptom
import dk.pridenex.model.UrinstixMeasurement

import java.util.Date

/**
 * Implements ViewModelCallBack so that it can be passed to the filter dialog, whose callback
 * reaches notifyViewModel.
 */
class MeasurementEntriesFragment : Fragment(), ViewModelCallBack {
    /**
     * Set in onCreate from the arguments; every other method reads it, so nothing may use it
     * before onCreate has run.
     */
    private lateinit var measurement: Measurement

    private val viewModel: MeasurementsEntriesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is missing, casting null to the non-null Measurement throws, so the
        // fragment has to be created through newInstance.
        measurement = arguments?.getSerializable(TAG_MEASUREMENT) as Measurement
        setHasOptionsMenu(true)

        // Observed with the fragment as lifecycle owner; buildList reads its containers through
        // requireView.
        viewModel.getEntriesGroupedByMonth().observe(this) { entriesGroupedByMonth ->
            buildList(
                entriesGroupedByMonth
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_data_fragment_entries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The swipe starts a sync and keeps the spinner visible until finishRefreshing clears it
        // on the matching SyncCompletedEvent.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            refresh()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }

        // Each new view starts a sync, without showing the spinner.
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Info is checked before type, so a notes measurement with non-blank info gets
        // measurement_menu and not menu_add.
        if (!measurement.info.isNullOrBlank()) {
            inflater.inflate(R.menu.measurement_menu, menu)
        } else if (measurement.type == "notes") {
            inflater.inflate(R.menu.menu_add, menu)
        } else if (measurement.type == "symptom") {
            inflater.inflate(R.menu.menu_filter_graph, menu)
        } else {
            inflater.inflate(R.menu.measurement_menu_without_info, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items not listed here fall through, and the method still reports them as handled by
        // returning true.
        when (item.itemId) {
            R.id.add_icon -> measurement.createEntry(requireActivity())
            R.id.filter_icon -> Filter.showFilterDialog(requireActivity(), this)
            R.id.graph_icon -> measurement.showGraph(requireActivity())
            R.id.info_icon -> FragmentController.get().transactFragments(
                requireActivity(), MeasurementInfoFragment.newInstance(measurement.info), "my_data_info"
            )
        }

        return true
    }

    private fun refresh() {
        // Class.forName throws ClassNotFoundException if clazzName does not name a loadable class;
        // completion comes back later as a SyncCompletedEvent handled by onEvent.
        Synchronizer.getSynchronizer(activity, Class.forName(measurement.clazzName())).synchronize()
    }

    /**
     * Found by EventBus through the onEvent naming convention and called only while registered;
     * events for other subject classes are ignored.
     */
    fun onEvent(syncCompletedEvent: SyncCompletedEvent) {
        val subjectClass = syncCompletedEvent.subjectClass

        if (subjectClass == Class.forName(measurement.clazzName())) {
            // EventBus may deliver on the posting thread, so the view update is moved to the UI
            // thread; it is skipped when the fragment is no longer attached.
            activity?.runOnUiThread { finishRefreshing() }
        }
    }

    /**
     * Clears the spinner first, then reloads the entries, which reach buildList through the
     * observed LiveData.
     */
    private fun finishRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        notifyViewModel()
    }

    override fun notifyViewModel() {
        viewModel.loadEntries(measurement)
    }

    /**
     * Month order follows the map's key iteration order, and each key is shown as the month
     * heading text.
     */
    private fun buildList(entriesGroupedByMonth: Map<String, List<IMeasurement>>) {
        val inflater = LayoutInflater.from(requireContext())

        // Clearing first keeps repeated emissions from stacking duplicate months.
        requireView().findViewById<LinearLayout>(R.id.monthContainer).removeAllViews()

        for (monthYear in entriesGroupedByMonth.keys) {
            // The key comes from the map's own key set, so the lookup finds a list unless the map
            // holds a null value.
            val entries: List<IMeasurement> = entriesGroupedByMonth[monthYear]!!
            // Inflated without a parent and added to monthContainer only after its rows are
            // filled.
            @SuppressLint("InflateParams") val month = inflater.inflate(R.layout.my_data_row_month, null)
            val monthYearText = month.findViewById<TextView>(R.id.monthYear)
            monthYearText.text = monthYear

            for (measurementEntry in entries) {
                val entriesContainer = month.findViewById<LinearLayout>(R.id.entriesContainer)

                entriesContainer.addView(buildRow(measurementEntry, inflater))
            }

            requireView().findViewById<LinearLayout>(R.id.monthContainer).addView(month)
        }
    }

    private fun buildRow(measurementEntry: IMeasurement, inflater: LayoutInflater): View? {
        // defaultRow gives the date and icons; the type builder then adds the value and click
        // handling. Urinstix replaces the row with its own layout, and unknown types keep the
        // default row with no value and no click listener.
        var view = defaultRow(measurementEntry, inflater)

        when (measurement.type) {
            "single_value" -> view = buildSingleValueRow(view!!, measurementEntry)
            "symptom" -> view = buildSymptomRow(view!!, measurementEntry)
            "calpro" -> view = buildCalproRow(view!!, measurementEntry)
            "urinstix" -> view = buildUrinstixRow(measurementEntry, inflater)
            "notes" -> view = buildNoteRow(view!!, measurementEntry, inflater)
            "blood_pressure" -> view = buildBloodPressureRow(view!!, measurementEntry)
        }

        return view
    }

    /**
     * With value null, the value text stays as the layout sets it.
     */
    private fun defaultRow(measurementEntry: IMeasurement, inflater: LayoutInflater, value: String? = null): View {
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.my_data_row_measurement_entry, null)

        var writtenAt: Date?
        if (measurement.type == "notes") {
            val note = measurementEntry as Note
            writtenAt = note.writtenAt
        } else {
            writtenAt = measurementEntry.measuredAt
        }

        view.findViewById<TextView>(R.id.measuredAt).text = DateUtil.formatDateTime(writtenAt)

        if (value != null) {
            view.findViewById<TextView>(R.id.value).text = value
        }

        // The lock icon shows only when signedAt is set, and the note icon only when the note text
        // is non-blank.
        view.findViewById<ImageView>(R.id.imgLock).visibility =
            if (measurementEntry.signedAt == null) View.GONE else View.VISIBLE
        view.findViewById<ImageView>(R.id.imgNote).visibility =
            if (measurementEntry.note.isNotBlank()) View.VISIBLE else View.GONE

        return view
    }

    private fun buildSingleValueRow(view: View, measurementEntry: IMeasurement): View {
        // For example, value 7.5 with unit "mmol/L" shows "7.5 mmol/L".
        view.findViewById<TextView>(R.id.value).text = (measurementEntry as SingleValueData).value.toString() + " " + measurement.unit
        view.setOnClickListener {
            // The tapped entry is stored on the shared Measurement before navigating, because that
            // Measurement is what the detail fragment receives.
            measurement.instance = measurementEntry
            FragmentController.get().transactFragments(
                activity, SingleValueFragment.newInstance(measurement), "svd_fragment"
            )
        }

        return view
    }

    private fun buildCalproRow(view: View, measurementEntry: IMeasurement): View {
        val calpro = measurementEntry as Calpro
        // Calpro rows get no click listener; the relative label is shown only when relativeName is
        // non-null.
        view.findViewById<TextView>(R.id.value).text = calpro.value.toString() + "mg"

        if (calpro.relativeName != null) {
            view.findViewById<TextView>(R.id.relativeName).text = "Udfyldt af: " + calpro.relativeName
            view.findViewById<TextView>(R.id.relativeName).visibility = View.VISIBLE
        }
        return view
    }

    private fun buildSymptomRow(view: View, measurementEntry: IMeasurement): View {
        // The symptom code is looked up in GlobalData.symptoms(); a code missing from that map
        // sets null, which the TextView shows as empty.
        view.findViewById<TextView>(R.id.value).text = GlobalData.symptoms()[(measurementEntry as Symptom).code]

        view.setOnClickListener {
            measurement.instance = measurementEntry
            FragmentController.get().transactFragments(
                activity, SymptomFragment.newInstance(measurement), "symptom_fragment"
            )
        }

        return view
    }

    private fun buildBloodPressureRow(view: View, measurementEntry: IMeasurement): View {
        val bloodPressure = measurementEntry as BloodPressureMeasurement
        // For example, systolic 120, diastolic 80 and pulse 65 give "120/80  ♥65".
        view.findViewById<TextView>(R.id.value).text = bloodPressure.systolic.toString() + "/" + bloodPressure.diastolic + "  " + "♥" + bloodPressure.pulse

        view.setOnClickListener {
            measurement.instance = measurementEntry

            FragmentController.get().transactFragments(
                activity, BloodPressureFragment.newInstance(measurement), "bp_fragment"
            )
        }

        return view
    }

    private fun buildUrinstixRow(measurementEntry: IMeasurement, inflater: LayoutInflater): View {
        // Uses its own layout without defaultRow, so urinstix rows show no lock or note icons.
        @SuppressLint("InflateParams") val view: View =
            inflater.inflate(R.layout.my_data_row_urinstix_entry, null)

        view.findViewById<TextView>(R.id.measuredAt).text = DateUtil.formatDateTime(measurementEntry.measuredAt)
        // After this cast, Kotlin's smart cast lets the following lines read measurementEntry as
        // UrinstixMeasurement directly.
        view.findViewById<TextView>(R.id.txtProtein).text = "Protein: " +
                UrinstixMeasurement.measureAsString((measurementEntry as UrinstixMeasurement).protein)
        view.findViewById<TextView>(R.id.txtGlucose).text = "Glukose: " +
                UrinstixMeasurement.measureAsString(measurementEntry.glucose)
        view.findViewById<TextView>(R.id.txtNitrite).text = "Nitrit: " +
                UrinstixMeasurement.nitriteAsString(measurementEntry.nitrite)
        view.findViewById<TextView>(R.id.txtLeukocytes).text = "Leukocytter: " +
                UrinstixMeasurement.measureAsString(measurementEntry.leukocytes)
        view.findViewById<TextView>(R.id.txtBlood).text = "Blod: " +
                UrinstixMeasurement.measureAsString(measurementEntry.blood)

        view.setOnClickListener {
            measurement.instance = measurementEntry

            FragmentController.get().transactFragments(
                activity, UrinstixFragment.newInstance(measurement), "urin_fragment"
            )
        }

        return view
    }

    private fun buildNoteRow(view: View, measurementEntry: IMeasurement, inflater: LayoutInflater): View {
        view.findViewById<TextView>(R.id.value).text = (measurementEntry as Note).title

        view.setOnClickListener {
            // Notes pass the entry itself to NoteFragment instead of going through
            // measurement.instance.
            FragmentController.get().transactFragments(
                activity, NoteFragment.newInstance(measurementEntry as Note?), "bp_fragment"
            )
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Pairs with register in onResume; sync completions posted while paused are not received,
        // and onResume reloads anyway.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        MainActivity.toolbar?.title = measurement.title
        // Reloads every time the fragment resumes, for example when returning from an entry's
        // detail screen.
        notifyViewModel()
    }

    override fun onDestroy() {
        // Clears the reference only when it still points to this fragment, so a newer fragment
        // stays tracked.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    companion object {
        private val TAG_MEASUREMENT = "measurement"

        // Most recently created fragment until it is destroyed, used by notifyDataChanged()
        private var instance: MeasurementEntriesFragment? = null

        fun newInstance(measurement: Measurement): MeasurementEntriesFragment {
            val fragment = MeasurementEntriesFragment()

            val args = Bundle()
            args.putSerializable(TAG_MEASUREMENT, measurement)
            fragment.arguments = args
            // The most recently created fragment is tracked from the moment it is built, even
            // before it is shown.
            instance = fragment
            return fragment
        }

        fun notifyDataChanged() {
            // Does nothing when no fragment is tracked; otherwise the tracked fragment's onCreate
            // must already have run, because notifyViewModel reads the lateinit measurement.
            instance?.notifyViewModel()
        }
    }
}
