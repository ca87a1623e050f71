/*
 * Form fragment that creates a preventive HAE treatment or, when opened through newInstance, edits
 * the stored one. onViewCreated wires the spinners, the date-time picker and the save button, and
 * in edit mode fills them from the record found by server_id. Picking a medication rebuilds the
 * dosage list, and picking the free-text dosage option reveals an extra field. Saving validates
 * the batch number, copies every field onto the record, calls makeDirty, starts a HaeTreatment
 * synchronization and pops the fragment.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.preventive_treatment.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeTreatment
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

open class HaeModifyPreventiveTreatmentDialog : AbstractFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener, DateTimePicker.OnDateTimeSelectedListener {

    /**
     * Treatment time for the form. It starts as now, is replaced by the stored time in edit mode
     * and by each picker choice, and is what saveTreatment writes.
     */
    var selectedDate: Date = Date()

    var dtp: DateTimePicker? = null

    var etTreatedAt: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.hae_dialog_modify_preventive_treatment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Spinners are set up first; dtp must be assigned before initFields so the stored date can
        // be handed to the picker.
        initSpinners()
        val dateTimePicker = DateTimePicker()
        dateTimePicker.setOnDateTimeSelectedListener(this)
        dtp = dateTimePicker

        // Any arguments bundle means edit mode. Only newInstance sets one here, so a fragment
        // built otherwise creates a new record.
        if (arguments != null) {
            initFields()
        }

        etTreatedAt = requireView().findViewById(R.id.treatedAt)
        requireView().findViewById<EditText>(R.id.treatedAt).setOnClickListener(this)
        // The chosen time is shown as the field's hint, not its text; in edit mode selectedDate
        // already holds the stored time here.
        requireView().findViewById<EditText>(R.id.treatedAt).hint = DateUtil.formatDateTime(selectedDate)

        requireView().findViewById<Button>(R.id.bSave).setOnClickListener(this)
    }

    private fun initSpinners() {
        // Medications
        val medicationsAdapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeTreatment().availableMedications())
        requireView().findViewById<Spinner>(R.id.medicationDropdown).adapter = medicationsAdapter
        requireView().findViewById<Spinner>(R.id.medicationDropdown).onItemSelectedListener = this

        // Dosage
        requireView().findViewById<Spinner>(R.id.dosageDropdown).onItemSelectedListener = this
        // Hidden until the dosage spinner selects the option that asks for free text.
        requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.GONE
        // Runs while the medication spinner still shows its first entry, so the dosage list starts
        // out built for that medication.
        setDosages()


        // Treatment impact
        val treatmentImpactsAdapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeTreatment().impactLevels())
        requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).adapter = treatmentImpactsAdapter
    }

    private fun initFields() {
        val treatments = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", arguments!!.getLong(TAG_TREATMENT_ID).toString())
        val treatment = treatments.first()

        // Date of treatment
        selectedDate = treatment.treatedAt as Date
        dtp?.selectedDate = selectedDate

        // Medication
        requireView().findViewById<Spinner>(R.id.medicationDropdown).setSelection(treatment.availableMedications().indexOf(treatment.medication))
        // Batch number
        requireView().findViewById<EditText>(R.id.batchNumber).setText(treatment.batchId)
        // Text in dosage other
        requireView().findViewById<EditText>(R.id.etDosageOther).setText(treatment.dosageOther)
        // Treatment impact
        requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).setSelection(treatment.impactLevels().indexOf(treatment.treatmentImpact))
        // Adverse effects
        requireView().findViewById<EditText>(R.id.etAdverseEffect).setText(treatment.adverseEffect)
    }

    /**
     * Adapter for dosages is filled when medication spinner is chosen/onItemSelected
     */
    private fun setDosages() {
        val dosages = HaeTreatment().availableDosages(requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString())
        val dosageAdapter = ArrayAdapter(activity!!, R.layout.spinner_item, dosages)
        requireView().findViewById<Spinner>(R.id.dosageDropdown).adapter = dosageAdapter

        // In edit mode the stored dosage is preselected only while the stored medication is the
        // one currently shown, so the index always refers to the list in the adapter.
        if (arguments != null) {
            val treatments = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", arguments!!.getLong(TAG_TREATMENT_ID).toString())
            val treatment = treatments.first()
            if (requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString() == treatment.medication) {
                requireView().findViewById<Spinner>(R.id.dosageDropdown).setSelection(treatment.availableDosages(treatment.medication).indexOf(treatment.dosage))
            }
        }
    }

    private fun saveTreatment() {
        val treatment: HaeTreatment =
            if (arguments != null) {
                // Edit mode writes onto the stored row found by server_id; otherwise a fresh
                // HaeTreatment is filled.
                val treatments = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", arguments!!.getLong(TAG_TREATMENT_ID).toString())
                treatments.first()
            } else {
                HaeTreatment()
            }

        // CPR
        treatment.cpr = User.Factory.getCurrent().currentCpr
        // Date
        treatment.treatedAt = selectedDate
        // Medication
        treatment.medication = requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString()
        // Dosage
        treatment.dosage = requireView().findViewById<Spinner>(R.id.dosageDropdown).selectedItem.toString()

        // Dosage other
        treatment.dosageOther = requireView().findViewById<EditText>(R.id.etDosageOther).text.toString()
        // Batchnumber:
        treatment.batchId = requireView().findViewById<EditText>(R.id.batchNumber).text.toString()
        // Treatment impact:
        treatment.treatmentImpact = requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).selectedItem.toString()
        // Adverse effects
        treatment.adverseEffect = requireView().findViewById<EditText>(R.id.etAdverseEffect).text.toString()

        // Called only after every field is set, and before the HaeTreatment synchronizer starts.
        treatment.makeDirty()

        val synchronizer = Synchronizer.getSynchronizer(activity, HaeTreatment::class.java)
        synchronizer.synchronize()

        // Only an edit shows this toast; a new treatment is saved without one.
        if (arguments != null) {
            Toast.makeText(activity, "Redigeringen gemmes", Toast.LENGTH_SHORT).show()
        }
    }

    private fun validateForm(): Boolean {
        // Batch number is the only required field. isBlank also rejects text made only of spaces,
        // and the error appears on that field.
        if (requireView().findViewById<EditText>(R.id.batchNumber).text.isBlank()) {
            requireView().findViewById<EditText>(R.id.batchNumber).error = "Batchnr. skal udfyldes!"
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            requireView().findViewById<EditText>(R.id.treatedAt).id -> dtp?.showDateTimePicker(activity!!)
            requireView().findViewById<Button>(R.id.bSave).id -> {
                if (validateForm()) {
                    saveTreatment()
                    // The fragment leaves the back stack only after a valid save; a failed
                    // validation keeps the form open.
                    fragmentManager!!.popBackStackImmediate()
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // First spinner (medications):
        if (parent != null && parent.id == requireView().findViewById<Spinner>(R.id.medicationDropdown).id) {
            // Every medication change installs a new dosage adapter, so the dosage choice restarts
            // from that medication's list.
            setDosages()
        }

        // Second spinner (dosages):
        else if (parent != null && parent.id == requireView().findViewById<Spinner>(R.id.dosageDropdown).id) {
            // This is the same literal the presenter replaces with dosageOther when displaying.
            // Hiding the field keeps whatever text it holds.
            if (requireView().findViewById<Spinner>(R.id.dosageDropdown).selectedItem == "Andet (udspecificer)") {
                requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etDosageOther).requestFocus()
            } else {
                requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.GONE
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do nothing
    }

    override fun onDateTimeSelected(selectedDate: Date) {
        // etTreatedAt must already be set; onViewCreated assigns it before any click can open the
        // picker.
        this.selectedDate = selectedDate
        etTreatedAt!!.hint = DateUtil.formatDateTime(selectedDate)
    }

    companion object {

        const val TAG_TREATMENT_ID = "treatment_id"

        /**
         * Builds the edit-mode form. The id is stored under TAG_TREATMENT_ID, and initFields,
         * setDosages and saveTreatment read it back to find the row by server_id.
         */
        fun newInstance(treatmentId: Long): HaeModifyPreventiveTreatmentDialog {

            val dialog = HaeModifyPreventiveTreatmentDialog()

            val previewArguments = Bundle()
            previewArguments.putLong(TAG_TREATMENT_ID, treatmentId)
            dialog.arguments = previewArguments

            return dialog
        }
    }
}
