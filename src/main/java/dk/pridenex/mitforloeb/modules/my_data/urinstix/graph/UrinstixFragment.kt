/*
 * Shows one urinstix measurement, passed in as a serialized Measurement through the fragment
 * arguments, as five value spinners, a measured-at date, a note and an optional filled-by name.
 * Once the measurement has a signedAt date the fields are disabled and the delete menu is dropped.
 * Otherwise every click first copies all spinner, date and note values back into the
 * UrinstixMeasurement and attaches it to the Measurement. Only then does the click open the date
 * picker, save or share through MeasurementViewModel. The date picker reports back through
 * onDateTimeSelected.
 */
package dk.pridenex.mitforloeb.modules.my_data.urinstix.graph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.MeasurementViewModel
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.UrinstixMeasurement
import java.util.Date

/**
 * Fragment for viewing and editing a single urinstix measurement
 */
class UrinstixFragment : Fragment(), View.OnClickListener, DateTimePicker.OnDateTimeSelectedListener {

    /**
     * Scoped to this fragment, so save, share and delete all go through one view model instance.
     */
    private val viewModel: MeasurementViewModel by viewModels()

    /**
     * Holds the picked date apart from instance.measuredAt, and is copied into it only on the next
     * click.
     */
    private lateinit var selectedDate: Date

    private lateinit var measurement: Measurement
    /**
     * The measurement's own urinstix data, or a new empty one. Every click overwrites its fields
     * from the UI.
     */
    private lateinit var instance: UrinstixMeasurement

    /**
     * Shared by the protein, glucose and leukocytes spinners, so all three offer the same six
     * choices.
     */
    private lateinit var proteinAdapter: ArrayAdapter<String>
    private lateinit var nitriteAdapter: ArrayAdapter<String>
    private lateinit var bloodAdapter: ArrayAdapter<String>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.my_data_fragment_detailed_urinstix_measurement,
        container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument must be present, so the fragment has to be built through newInstance. A
        // missing argument makes this non-null cast throw.
        measurement = arguments?.getSerializable(TAG_MEASUREMENT) as Measurement
        // A null instance gives a fresh empty measurement. An instance of any other type makes the
        // cast throw.
        instance = (measurement.instance ?: UrinstixMeasurement()) as UrinstixMeasurement

        MainActivity.toolbar?.title = measurement.title

        // Signed measurements are read-only. Only unsigned ones get the delete menu.
        if (instance.signedAt != null) {
            setUneditable()
        } else {
            setHasOptionsMenu(true)
        }

        val measuredAt = requireView().findViewById<TextView>(R.id.urinstixMeasuredAt)
        val save = requireView().findViewById<Button>(R.id.myDataSave)
        val share = requireView().findViewById<Button>(R.id.myDataShare)

        // The date is tappable only while unsigned. This guard keeps the listener that
        // setUneditable cleared from being added back.
        if (instance.signedAt == null) measuredAt.setOnClickListener(this)
        save.setOnClickListener(this)
        share.setOnClickListener(this)

        setUpSpinners()

        // With no stored time, the measurement defaults to the moment the screen opens.
        selectedDate = instance.measuredAt ?: Date()

        measuredAt.text = DateUtil.formatDateTime(selectedDate)

        requireView().findViewById<EditText>(R.id.edtNoteFieldUrinstix).setText(instance.note)

        // The filled-by row stays in its layout state unless a name is stored.
        if (instance.filledBy != null) {
            requireView().findViewById<LinearLayout>(R.id.filled_by_container).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.filled_by_name).text = instance.filledBy
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }

    /**
     * Every menu item here triggers delete, because only the delete menu is inflated.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        viewModel.delete(measurement, requireActivity())
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adapters must be set before the selections, because each setter looks up the index in the
     * adapter's list.
     */
    private fun setUpSpinners() {

        proteinAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, fourDataPoints())
        nitriteAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, booleanDataPoints())
        bloodAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, threeDataPoints())

        requireView().findViewById<Spinner>(R.id.proteinValueSpinner)
            .adapter = proteinAdapter

        requireView().findViewById<Spinner>(R.id.glucoseValueSpinner)
            .adapter = proteinAdapter

        requireView().findViewById<Spinner>(R.id.nitriteValueSpinner)
            .adapter = nitriteAdapter

        requireView().findViewById<Spinner>(R.id.leukocytesValueSpinner)
            .adapter = proteinAdapter

        requireView().findViewById<Spinner>(R.id.bloodValueSpinner)
            .adapter = bloodAdapter

        // Each stored value goes to its display string, then to an index. ArrayAdapter.getPosition
        // gives -1 for a string not in the list.
        setProteinSpinnerValue(UrinstixMeasurement.measureAsString(instance.protein))
        setGlucoseSpinnerValue(UrinstixMeasurement.measureAsString(instance.glucose))
        setNitriteSpinnerValue(UrinstixMeasurement.nitriteAsString(instance.nitrite))
        setLeukocytesSpinnerValue(UrinstixMeasurement.measureAsString(instance.leukocytes))
        setBloodSpinnerValue(UrinstixMeasurement.measureAsString(instance.blood))
    }

    private fun setProteinSpinnerValue(selected: String) {
        val spinnerPosition: Int = proteinAdapter.getPosition(selected)
        requireView().findViewById<Spinner>(R.id.proteinValueSpinner)
            .setSelection(spinnerPosition)
    }

    /**
     * Uses proteinAdapter because the glucose spinner is bound to that adapter.
     */
    private fun setGlucoseSpinnerValue(selected: String) {
        val spinnerPosition: Int = proteinAdapter.getPosition(selected)
        requireView().findViewById<Spinner>(R.id.glucoseValueSpinner)
            .setSelection(spinnerPosition)
    }

    private fun setNitriteSpinnerValue(selected: String) {
        val spinnerPosition: Int = nitriteAdapter.getPosition(selected)
        requireView().findViewById<Spinner>(R.id.nitriteValueSpinner)
            .setSelection(spinnerPosition)
    }

    /**
     * Uses proteinAdapter because the leukocytes spinner is bound to that adapter.
     */
    private fun setLeukocytesSpinnerValue(selected: String) {
        val spinnerPosition: Int = proteinAdapter.getPosition(selected)
        requireView().findViewById<Spinner>(R.id.leukocytesValueSpinner)
            .setSelection(spinnerPosition)
    }

    private fun setBloodSpinnerValue(selected: String) {
        val spinnerPosition: Int = bloodAdapter.getPosition(selected)
        requireView().findViewById<Spinner>(R.id.bloodValueSpinner)
            .setSelection(spinnerPosition)
    }


    /**
     * Positions matter: onClick turns the chosen position back into a value through these same
     * strings.
     */
    private fun fourDataPoints(): ArrayList<String> {
        return arrayListOf(
            "-",
            "Negativ",
            "+1",
            "+2",
            "+3",
            "+4"
        )
    }

    /**
     * Drops the last entry. For size 6 the slice is 0..4, which gives "-", "Negativ", "+1", "+2",
     * "+3".
     */
    private fun threeDataPoints(): ArrayList<String> {
        return ArrayList(fourDataPoints().slice(0..fourDataPoints().size - 2))
    }

    private fun booleanDataPoints(): ArrayList<String> {
        return arrayListOf(
            "-",
            "Negativ",
            "Positiv"
        )
    }

    /**
     * Runs before setUpSpinners. The spinners are disabled first and get their adapters and
     * selections afterwards.
     */
    private fun setUneditable() {
        setHasOptionsMenu(false)

        requireView().findViewById<TextView>(R.id.urinstixMeasuredAt).setOnClickListener(null)

        // The share info card is hidden for signed measurements. The share button itself keeps its
        // listener.
        requireView().findViewById<CardView>(R.id.my_data_share_info_card).visibility = View.GONE

        requireView().findViewById<Spinner>(R.id.proteinValueSpinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.glucoseValueSpinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.nitriteValueSpinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.leukocytesValueSpinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.bloodValueSpinner).isEnabled = false
        requireView().findViewById<EditText>(R.id.edtNoteFieldUrinstix).isEnabled = false
    }

    /**
     * Assumes the hosting context is a FragmentActivity. The result comes back through
     * onDateTimeSelected.
     */
    private fun selectDate() {
        val picker = DateTimePicker().apply {
            setOnDateTimeSelectedListener(this@UrinstixFragment)
        }
        picker.showDateTimePicker(context as FragmentActivity)
    }

    /**
     * Only updates the field and its label. Nothing reaches the measurement until onClick copies
     * selectedDate.
     */
    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        requireView().findViewById<TextView>(R.id.urinstixMeasuredAt).text = DateUtil.formatDateTime(this.selectedDate)
    }

    /**
     * Reads the UI into the instance on any click, including taps on the date field. Each
     * spinner's position is mapped back through the adapter it is bound to.
     */
    override fun onClick(v: View?) {
        instance.protein = UrinstixMeasurement.stringToMeasure(proteinAdapter.getItem(requireView().findViewById<Spinner>(R.id.proteinValueSpinner).selectedItemPosition)!!)
        instance.glucose = UrinstixMeasurement.stringToMeasure(proteinAdapter.getItem(requireView().findViewById<Spinner>(R.id.glucoseValueSpinner).selectedItemPosition)!!)
        instance.nitrite = UrinstixMeasurement.stringToNitrite(nitriteAdapter.getItem(requireView().findViewById<Spinner>(R.id.nitriteValueSpinner).selectedItemPosition)!!)
        instance.leukocytes = UrinstixMeasurement.stringToMeasure(proteinAdapter.getItem(requireView().findViewById<Spinner>(R.id.leukocytesValueSpinner).selectedItemPosition)!!)
        instance.blood = UrinstixMeasurement.stringToMeasure(bloodAdapter.getItem(requireView().findViewById<Spinner>(R.id.bloodValueSpinner).selectedItemPosition)!!)
        instance.measuredAt = selectedDate
        instance.note = requireView().findViewById<EditText>(R.id.edtNoteFieldUrinstix).text.toString()

        // Attaches the updated instance before dispatch, so save and share send the current screen
        // values.
        measurement.instance = instance

        // Matches the clicked view against each looked-up view. A view that matches none does
        // nothing beyond the copy above.
        when (v) {
            requireView().findViewById<TextView>(R.id.urinstixMeasuredAt) ->
                selectDate()
            requireView().findViewById<Button>(R.id.myDataSave) ->
                viewModel.save(measurement, requireActivity())
            requireView().findViewById<Button>(R.id.myDataShare) ->
                viewModel.share(measurement, requireActivity())
        }
    }

    companion object {

        const val TAG_MEASUREMENT = "measurement"

        /**
         * Stores the measurement under TAG_MEASUREMENT, the key onViewCreated reads back.
         */
        fun newInstance(
            measurement: Measurement
        ) = UrinstixFragment().apply {
            arguments = Bundle().apply {
                putSerializable(TAG_MEASUREMENT, measurement)
            }
        }

    }

}
