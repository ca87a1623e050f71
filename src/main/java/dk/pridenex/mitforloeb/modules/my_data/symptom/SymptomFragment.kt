/*
 * Shows one symptom entry on a detail screen and lets the user edit, save, share or delete it. The
 * Measurement comes in through the arguments bundle built by newInstance. Its Symptom, or a fresh
 * one, fills a symptom spinner, an intensity spinner from 1 to 10, the measured-at time and a
 * note. An entry with a signedAt value is read-only: its inputs are disabled, the delete menu is
 * off and the time field does not open the picker. Every click first copies the on-screen values
 * back into the Symptom, and only then does the view model save or share the measurement.
 */
package dk.pridenex.mitforloeb.modules.my_data.symptom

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
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.GlobalData
import dk.pridenex.model.Symptom
import dk.pridenex.model.User

import java.util.Date

class SymptomFragment : Fragment(), View.OnClickListener, DateTimePicker.OnDateTimeSelectedListener {
    private val viewModel: MeasurementViewModel by viewModels()
    /**
     * Set in onViewCreated together with instance; every other method reads them, so none of them
     * may run before the view exists.
     */
    private lateinit var measurement: Measurement
    private lateinit var instance: Symptom
    private lateinit var measurementAdapter: ArrayAdapter<String>
    private lateinit var intensityAdapter: ArrayAdapter<Int>
    /**
     * Starts as the stored measuredAt or the current time, is replaced by the picker, and reaches
     * the Symptom only when onClick runs.
     */
    private lateinit var selectedDate: Date

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_data_fragment_detailed_singlevalue_measurement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match TAG_MEASUREMENT, which newInstance uses to store the measurement.
        measurement = requireArguments().getSerializable("measurement") as Measurement
        // A missing instance becomes a blank Symptom, which setUpSpinners treats as a new entry
        // because its code is empty.
        instance = measurement.instance as Symptom? ?: Symptom()
        MainActivity.toolbar?.title = measurement.title

        // A signed entry cannot be changed or deleted, so it gets no options menu; an unsigned one
        // shows the delete menu.
        if (instance.signedAt != null) {
            setUneditable()
        } else {
            setHasOptionsMenu(true)
        }

        // Always show the symptom intensity container
        requireView().findViewById<LinearLayout>(R.id.symptomIntensityContainer).visibility = View.VISIBLE

        // The time field is clickable only for unsigned entries; setUneditable also clears the
        // listener for signed ones.
        if (instance.signedAt == null) requireView().findViewById<TextView>(R.id.svdMeasuredAt).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.myDataSave).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.myDataShare).setOnClickListener(this)

        initDataPoints()

        // Display filled by information if available
        instance.filledBy?.let {
            requireView().findViewById<LinearLayout>(R.id.filled_by_container).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.filled_by_name).text = it
        }
    }

    private fun initDataPoints() {
        setUpSpinners()

        requireView().findViewById<TextView>(R.id.txtMeasurementTitle).text = measurement.title

        // A new entry defaults to the moment the screen opens.
        selectedDate = instance.measuredAt ?: Date()
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).text = DateUtil.formatDateTime(selectedDate)

        requireView().findViewById<EditText>(R.id.svNoteField).setText(instance.note)
    }


    private fun setUpSpinners() {
        val availableSymptoms = GlobalData.symptoms()
        val allSelectedSymptoms = SharedPreferencesManager.get().allSelectedSymptoms

        // The available map is filtered by its keys and the spinner shows the values. For example,
        // if codes A, B and C exist and only A and C are selected, the spinner lists the names of
        // A and C in map order.
        val filteredSymptoms = availableSymptoms.filter { allSelectedSymptoms.contains(it.key) }

        val filteredSymptomValues = filteredSymptoms.values.toList()

        measurementAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, filteredSymptomValues)
        requireView().findViewById<Spinner>(R.id.measurementValueSpinner).adapter = measurementAdapter
        // A stored entry opens on its own symptom; a new one (no code) keeps the first.
        if (instance.code != "") requireView().findViewById<Spinner>(R.id.measurementValueSpinner).setSelection(measurementAdapter.getPosition(filteredSymptoms[instance.code]))

        // Initialize intensity adapter with values from 1 to 10
        val intensityValues = (1..10).toList()
        intensityAdapter = ArrayAdapter(requireActivity(), R.layout.right_aligned_spinner_item, intensityValues)
        requireView().findViewById<Spinner>(R.id.intensitySpinner).adapter = intensityAdapter

        // Ensure the intensity layout is always visible
        val intensityLayout = requireView().findViewById<LinearLayout>(R.id.intensityLayout)
        intensityLayout.visibility = View.VISIBLE

        // Select the stored intensity value
        val intensitySpinner = requireView().findViewById<Spinner>(R.id.intensitySpinner)
        // The list starts at 1, so a stored intensity of 7 sits at position 6.
        intensitySpinner.setSelection(intensityAdapter.getPosition(instance.intensity))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete, menu)
    }


    /**
     * The item id is not checked, so any menu item deletes the measurement; only menu_delete is
     * inflated here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle the delete operation
        viewModel.delete(measurement, requireActivity())
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disabled spinners still show their selected values, so a signed entry stays readable.
     */
    private fun setUneditable() {
        // Hide the menu options
        setHasOptionsMenu(false)

        // Hide the share info card
        requireView().findViewById<CardView>(R.id.my_data_share_info_card).visibility = View.GONE

        // Disable input fields
        requireView().findViewById<Spinner>(R.id.measurementValueSpinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.intensitySpinner).isEnabled = false
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).setOnClickListener(null)
        requireView().findViewById<EditText>(R.id.svNoteField).isEnabled = false
    }


    private fun selectDate() {
        val dateTimePicker = DateTimePicker()
        dateTimePicker.setOnDateTimeSelectedListener(this)
        // The picker reports its result through onDateTimeSelected, because this fragment is
        // registered as its listener.
        dateTimePicker.showDateTimePicker(context as FragmentActivity)

    }

    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        // Only the field and selectedDate change here; the Symptom itself is updated on the next
        // click.
        requireView().findViewById<TextView>(R.id.svdMeasuredAt).text = DateUtil.formatDateTime(selectedDate)
    }

    override fun onClick(v: View?) {
        // Every click, including the one that opens the picker, first writes all inputs into the
        // Symptom and the measurement, so save and share always send what is on screen.
        val selectedMeasurementValue = requireView().findViewById<Spinner>(R.id.measurementValueSpinner).selectedItem as String
        // The spinner holds display names, so the stored code is found by looking the name up in
        // GlobalData.
        instance.code = GlobalData.symptomCode(selectedMeasurementValue)!!

        instance.intensity = requireView().findViewById<Spinner>(R.id.intensitySpinner).selectedItem as Int

        instance.note = requireView().findViewById<EditText>(R.id.svNoteField).text.toString()

        instance.measuredAt = selectedDate

        // The entry is stamped with the CPR of the current user each time it is written back.
        instance.cpr = User.current.currentCpr

        measurement.instance = instance

        // The clicked view is compared with each of the three views looked up again, and the
        // matching branch runs.
        when (v) {
            requireView().findViewById<TextView>(R.id.svdMeasuredAt) -> {
                selectDate()
            }

            requireView().findViewById<Button>(R.id.myDataSave) -> {
                viewModel.save(measurement, requireActivity())
            }

            requireView().findViewById<Button>(R.id.myDataShare) -> {
                viewModel.share(measurement, requireActivity())
            }
        }
    }

    companion object {
        const val TAG_MEASUREMENT = "measurement"

        /**
         * Creates a new instance of [SymptomFragment].
         *
         * @param measurement The [Measurement] to be displayed and edited in this fragment.
         *                    This includes details such as the measurement's title and instance,
         *                    which are used to populate the UI elements.
         *
         * @return A new instance of [SymptomFragment] with the provided [measurement].
         *         The [measurement] is passed as an argument to the fragment's arguments bundle.
         *         This allows the fragment to retrieve the measurement details during its lifecycle.
         */
        fun newInstance(measurement: Measurement): SymptomFragment {
            val args = Bundle()
            // Stored under TAG_MEASUREMENT, the same key that onViewCreated reads back.
            args.putSerializable(TAG_MEASUREMENT, measurement)
            val fragment = SymptomFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
