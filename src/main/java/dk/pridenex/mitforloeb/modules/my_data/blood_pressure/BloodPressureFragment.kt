/*
 * Shows one blood pressure reading for viewing or editing, and hands it to the shared view model
 * to save, share or delete. The Measurement passed to newInstance supplies the spinner choices,
 * the default selections and any stored reading. onViewCreated unpacks it and fills the views
 * before any click can arrive. A reading with a signing time is locked: its inputs are disabled
 * and it gets no delete menu. Each click first copies the spinner values, note, chosen time and
 * current CPR into the reading, then acts on the view that was clicked.
 */
package dk.pridenex.mitforloeb.modules.my_data.blood_pressure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.MeasurementViewModel
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.BloodPressureMeasurement
import dk.pridenex.model.User
import kotlinx.android.synthetic.main.my_data_fragment_detailed_bloodpressure_measurement.*
import java.util.Date

class BloodPressureFragment : Fragment(), View.OnClickListener, DateTimePicker.OnDateTimeSelectedListener { 
    private lateinit var measurement: Measurement
    /**
     * The reading being edited. It is a new BloodPressureMeasurement when the measurement carries
     * none, and every click writes it back into measurement.
     */
    private lateinit var instance: BloodPressureMeasurement
    private lateinit var systolicAdapter: ArrayAdapter<Int>
    private lateinit var diastolicAdapter: ArrayAdapter<Int>
    private lateinit var pulseAdapter: ArrayAdapter<Int>
    /**
     * The time shown on screen, stored into the reading on the next click. It starts as the stored
     * measuring time, or the current time if there is none.
     */
    private lateinit var selectedDate: Date

    private val viewModel: MeasurementViewModel by viewModels()

    companion object {
        private const val TAG_MEASUREMENT = "measurement"

        // Passes the measurement as a Serializable argument, so it is restored together with the
        // fragment's arguments.
        fun newInstance(measurement: Measurement): BloodPressureFragment {
            val args = Bundle().apply { putSerializable(TAG_MEASUREMENT, measurement) }
            val fragment = BloodPressureFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.my_data_fragment_detailed_bloodpressure_measurement,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the fragment was created without this argument, because the missing
        // value is null.
        measurement = arguments?.getSerializable(TAG_MEASUREMENT) as Measurement
        instance = measurement.instance as BloodPressureMeasurement? ?: BloodPressureMeasurement()

        MainActivity.toolbar?.apply { title = measurement.title }

        // A signed reading gets no options menu, so it cannot be deleted from here. An unsigned
        // one gets the delete menu.
        if (instance.signedAt != null) setUneditable()
        else setHasOptionsMenu(true)

        // The time field opens the picker only while the reading is unsigned. Save and share stay
        // clickable in both cases.
        if (instance.signedAt == null) bloodPressureMeasuredAt.setOnClickListener(this)
        myDataSave.setOnClickListener(this)
        myDataShare.setOnClickListener(this)

        initDataPoints()

        // Hvis blodtrykket er angivet via en anden, vis hvem
        val filledBy = instance.filledBy
        if (filledBy != null) {
            filled_by_container.visibility = View.VISIBLE
            filled_by_name.text = filledBy
        }
    }

    private fun initDataPoints() {
        systolicAdapter = adapter("systolic")
        diastolicAdapter = adapter("diastolic")
        pulseAdapter = adapter("pulse")

        systolicValueSpinner.adapter = systolicAdapter
        diastolicValueSpinner.adapter = diastolicAdapter
        pulseValueSpinner.adapter = pulseAdapter

        // A systolic of 0 counts as no stored reading, and then the defaults from the measurement
        // are selected. Gson reads the data points as decimals, so the stored whole numbers are
        // looked up as decimals.
        if (instance.systolic != 0) {
            // For example, a stored systolic of 120 is looked up as 120.0 in the systolic list.
            systolicValueSpinner.setSelection((systolicAdapter as ArrayAdapter<Any>).getPosition(instance.systolic.toDouble()))
            diastolicValueSpinner.setSelection((diastolicAdapter as ArrayAdapter<Any>).getPosition(instance.diastolic.toDouble()))
            pulseValueSpinner.setSelection((pulseAdapter as ArrayAdapter<Any>).getPosition(instance.pulse.toDouble()))
        } else {
            setDefaults()
        }

        selectedDate = instance.measuredAt?: Date()
        bloodPressureMeasuredAt.text = DateUtil.formatDateTime(selectedDate)
        bloodPressureNote.setText(instance.note)
    }

    /**
     * Builds a spinner adapter over the list stored under dataType in measurement.dataPoints, for
     * example "pulse". It needs measurement to be set first, and the cast throws if the key is
     * missing or the list is not an ArrayList.
     */
    private fun adapter(dataType: String): ArrayAdapter<Int> =
        ArrayAdapter(
            requireActivity(),
            R.layout.right_aligned_spinner_item,
            (measurement.dataPoints as Map<String, List<Int>>)[dataType] as ArrayList<Int>
        )

    /**
     * Selects the measurement's default value in each of the three spinners, by key. It is used
     * only when no systolic value is stored.
     */
    private fun setDefaults() {
        val defaults = measurement.default as Map<String, Int>
        systolicValueSpinner.setSelection(systolicAdapter.getPosition(defaults["systolic"]))
        diastolicValueSpinner.setSelection(diastolicAdapter.getPosition(defaults["diastolic"]))
        pulseValueSpinner.setSelection(pulseAdapter.getPosition(defaults["pulse"]))
    }

    /**
     * Disables every input, so a signed reading can only be viewed and shared. The share info card
     * is hidden as well.
     */
    private fun setUneditable() {
        setHasOptionsMenu(false)
        my_data_share_info_card.visibility = View.GONE
        bloodPressureMeasuredAt.setOnClickListener(null)

        systolicValueSpinner.isEnabled = false
        diastolicValueSpinner.isEnabled = false
        pulseValueSpinner.isEnabled = false

        bloodPressureNote.isEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }

    /**
     * Every selected item leads to delete, without checking the item id.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        viewModel.delete(measurement, requireActivity())
        return super.onOptionsItemSelected(item)
    }

    /**
     * This function initiates the DateTimePicker.
     */
    private fun selectDate() {
        val dateTimePicker = DateTimePicker()
        dateTimePicker.setOnDateTimeSelectedListener(this)
        dateTimePicker.showDateTimePicker(context as FragmentActivity)
    }

    /**
     * This method is called when the user has finished selecting a date with the DateTimePicker.
     */
    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        bloodPressureMeasuredAt.text = DateUtil.formatDateTime(selectedDate)
    }

    /**
     * One handler serves the time field, save and share. The reading is refreshed from the views
     * before the when, so save and share send what is on screen. The spinner items are Doubles, so
     * each one is cast and truncated; for example, 80.0 becomes 80.
     */
    override fun onClick(v: View?) {
        instance.apply {
            systolic = (systolicValueSpinner.selectedItem as Double).toInt()
            diastolic = (diastolicValueSpinner.selectedItem as Double).toInt()
            pulse = (pulseValueSpinner.selectedItem as Double).toInt()
            note = bloodPressureNote.text.toString()
            measuredAt = selectedDate
            // cpr kan ikke ændres. Det sikres her.
            cpr = User.current.currentCpr
        }
        // Puts the updated reading back, so the view model receives it inside measurement.
        measurement.instance = instance

        // The clicked view is compared against the synthetic view references. A click from any
        // other view only updates the reading.
        when (v) {
            bloodPressureMeasuredAt -> selectDate()
            myDataSave -> viewModel.save(measurement, requireActivity())
            myDataShare -> viewModel.share(measurement, requireActivity())
        }
    }
}
