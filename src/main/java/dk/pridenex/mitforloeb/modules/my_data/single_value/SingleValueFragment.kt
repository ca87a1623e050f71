/*
 * Shows one measurement, passed in as a Serializable argument, as a form with a value spinner
 * built from the measurement's data points, a note field and a measured-at time chosen through
 * DateTimePicker. For "BloodSugar" it also shows a prandial spinner with matching images and text.
 * onViewCreated reads the argument, picks the record type, locks the form when the record is
 * signed, then fills the spinners and restores stored values. Every click first copies the form
 * into the record and onto the measurement, then opens the picker or hands the measurement to the
 * view model to save or share.
 */
package dk.pridenex.mitforloeb.modules.my_data.single_value

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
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
import dk.pridenex.model.BloodSugarMeasurement
import dk.pridenex.model.SingleValueData
import dk.pridenex.model.User

import java.util.Date

class SingleValueFragment : Fragment(), View.OnClickListener, DateTimePicker.OnDateTimeSelectedListener, AdapterView.OnItemSelectedListener {
    private val viewModel: MeasurementViewModel by viewModels()
    /**
     * Backing record for the form: a BloodSugarMeasurement for "BloodSugar", otherwise
     * SingleValueData, created empty when the measurement carries none.
     */
    private lateinit var instance: SingleValueData
    private lateinit var measurement: Measurement
    private lateinit var prandialAdapter: ArrayAdapter<String>
    /**
     * Measured-at time, held apart from the record so a picker result waits here until the next
     * click copies it in.
     */
    private lateinit var selectedDate: Date
    /**
     * Holds the measurement's data points; setDefaults finds positions by equality, so a stored
     * value must match a data point exactly, otherwise getPosition returns -1.
     */
    private lateinit var valueAdapter: ArrayAdapter<Double>

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Set by newInstance; requireArguments throws if the fragment was built without arguments.
        measurement = requireArguments().getSerializable(TAG_MEASUREMENT) as Measurement
        MainActivity.toolbar?.setTitle(measurement.title)
        if (measurement.name == "BloodSugar") {
            requireView().findViewById<LinearLayout>(R.id.bloodsugar_prandial_layout).visibility=View.VISIBLE
            // The stored instance must be a BloodSugarMeasurement or null here, or the cast
            // throws.
            instance =
                measurement.instance as BloodSugarMeasurement? ?: BloodSugarMeasurement()
        } else {
            instance =
                measurement.instance as SingleValueData? ?: SingleValueData()
        }
        // A signed record is read-only and gets no delete menu; only unsigned records can be
        // deleted.
        if (instance.signedAt != null) {
            setUneditable()
        } else {
            setHasOptionsMenu(true)
        }

        // Save and share stay clickable even for signed records, and they still copy the form into
        // the record first.
        if (instance.signedAt == null) requireView().findViewById<TextView>(R.id.svdMeasuredAt).setOnClickListener(this)
        requireView().findViewById<View>(R.id.myDataSave).setOnClickListener(this)
        requireView().findViewById<View>(R.id.myDataShare).setOnClickListener(this)

        // Must run after instance is chosen, because setDefaults and the note field read from it.
        initDataPoints()
        // The filled-by row stays hidden unless a name is stored.
        if (instance.filledBy != null) {
            requireView().findViewById<LinearLayout>(R.id.filled_by_container).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.filled_by_name).text = instance.filledBy
        }
    }

    private fun initDataPoints() {
        // At runtime the data points must be an ArrayList of Double, or the casts throw.
        val dataPoints = measurement.dataPoints as List<Double>
        valueAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, dataPoints as ArrayList<Double>)
        requireView().findViewById<Spinner>(R.id.measurementValueSpinner).adapter = valueAdapter
        // Positions 0 to 2 map to the stored prandial values 1 to 3, so "Andet" at position 2 is
        // saved as 3.
        val prandialList = arrayOf("Før måltid", "Efter måltid", "Andet")
        val data: MutableList<String> = ArrayList()
        for (i in 0..2) {
            data.add(prandialList[i])
        }
        prandialAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, data)
        requireView().findViewById<Spinner>(R.id.prandialSpinner).adapter = prandialAdapter
        requireView().findViewById<Spinner>(R.id.prandialSpinner).onItemSelectedListener = this
        // Needs both adapters set, since it selects positions from them.
        setDefaults()
        requireView().findViewById<TextView>(R.id.txtMeasurementTitle).text = measurement.title
        // A new record starts at the current time.
        selectedDate = instance.measuredAt ?: Date()
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).text = DateUtil.formatDateTime(selectedDate)

        requireView().findViewById<EditText>(R.id.svNoteField).setText(instance.note)
    }

    private fun setDefaults() {
        // A value of 0.0 means no value is stored yet, so the measurement's default is selected
        // instead; prandial is restored only when a value exists.
        if (instance.value != 0.0) {
            requireView().findViewById<Spinner>(R.id.measurementValueSpinner).setSelection(valueAdapter.getPosition(instance.value))
            if (measurement.name == "BloodSugar") {
                // prandial is stored one-based, spinner positions are zero-based
                requireView().findViewById<Spinner>(R.id.prandialSpinner).setSelection(((instance as BloodSugarMeasurement).prandial - 1).coerceAtLeast(0))
            }
        }
        else {

            // measurement.default must be a Double.
            requireView().findViewById<Spinner>(R.id.measurementValueSpinner).setSelection(valueAdapter.getPosition(measurement.default as Double))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.my_data_fragment_detailed_singlevalue_measurement, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item id is checked, so any options item routed here deletes the measurement.
        viewModel.delete(measurement, requireActivity())
        return super.onOptionsItemSelected(item)
    }

    private fun setUneditable() {
        // Runs in onViewCreated before setHasOptionsMenu(true) could be called, so signed records
        // never show the delete menu.
        setHasOptionsMenu(false)
        requireView().findViewById<CardView>(R.id.my_data_share_info_card).visibility=View.GONE
        requireView().findViewById<Spinner>(R.id.measurementValueSpinner).isEnabled=false
        requireView().findViewById<Spinner>(R.id.intensitySpinner).isEnabled=false
        // Clears the date listener, and onViewCreated also skips setting one when the record is
        // signed.
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).setOnClickListener(null)
        requireView().findViewById<Spinner>(R.id.prandialSpinner).isEnabled=false
        requireView().findViewById<EditText>(R.id.svNoteField).isEnabled=false
    }
    private fun selectDate() {
        val dateTimePicker = DateTimePicker()
        dateTimePicker.setOnDateTimeSelectedListener(this)
        // The context must be a FragmentActivity, or the cast throws.
        dateTimePicker.showDateTimePicker(context as FragmentActivity)
    }

    override fun onDateTimeSelected(date: Date) {
        // Only the label changes here; instance.measuredAt is updated on the next click.
        selectedDate = date
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).text = DateUtil.formatDateTime(date)
    }

    override fun onClick(v: View) {
        // The copy runs for every click, including the date label, so the measurement always
        // matches the form before save or share.
        instance.measure = measurement.name
        instance.note = requireView().findViewById<EditText>(R.id.svNoteField).text.toString()
        instance.value =
            requireView().findViewById<Spinner>(R.id.measurementValueSpinner).selectedItem as Double
        instance.measuredAt = selectedDate
        instance.cpr = User.Factory.getCurrent().currentCpr
        if (measurement.name == "BloodSugar") {
            (instance as BloodSugarMeasurement).prandial =
                requireView().findViewById<Spinner>(R.id.prandialSpinner).selectedItemPosition + 1
        }
        measurement.instance = instance
        // Compares by identity against the fragment's own views to tell which one was clicked.
        if (v === requireView().findViewById<View>(R.id.svdMeasuredAt)) {
            selectDate()
        } else if (v === requireView().findViewById<View>(R.id.myDataSave)) {
            viewModel.save(measurement, requireActivity())
        } else if (v === requireView().findViewById<View>(R.id.myDataShare)) {
            viewModel.share(measurement, requireActivity())
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the prandial spinner is handled, and the value spinner never has this listener set.
        if (parent === requireView().findViewById<View>(R.id.prandialSpinner)) {
            // Turns the position into the one-based prandial value: 1 shows the before image, 2
            // shows the after image, and 3 hides both.
            val index = requireView().findViewById<Spinner>(R.id.prandialSpinner).selectedItemPosition + 1
            when (index) {
                1 //fasting
                -> {
                    requireView().findViewById<ImageView>(R.id.bs_before).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.bs_after).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.bs_description).text = "Før måltid: Når du måler blodsukker inden for 1 time før et måltid."
                }
                2 // fed
                -> {
                    requireView().findViewById<ImageView>(R.id.bs_before).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bs_after).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.bs_description).text = "Efter måltid: Når du måler blodsukker inden for 2 timer efter måltid."
                }
                3 // other
                -> {
                    requireView().findViewById<ImageView>(R.id.bs_before).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.bs_after).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.bs_description).text = "Andet: Når du måler blodsukker på andre tidspunkter end før og efter et måltid."
                }
            }
        }
    }

    /**
     * Nothing needs resetting when the selection is cleared.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    companion object {
        /**
         * Key shared by newInstance when writing the argument and by onViewCreated when reading
         * it.
         */
        const val TAG_MEASUREMENT = "measurement"
        /**
         * Builds the fragment with the measurement as its argument, which onViewCreated requires.
         */
        fun newInstance(measurement: Measurement) = SingleValueFragment().apply {
            arguments = Bundle().apply {
                putSerializable(TAG_MEASUREMENT, measurement)
            }
        }
    }
}
