/*
 * Creates or edits one HaeTreatment together with the HaeSeverity of its episode. newInstance puts
 * the episode id and the treatment id into shared preferences. A treatment id of 0 means create
 * and any other value means edit, and onViewCreated, setDosages and saveTreatment each read that
 * preference again. On open the spinners are filled and, in edit mode, the stored treatment is
 * loaded into the fields. Saving validates the form, writes both records, starts synchronizers and
 * pops the back stack.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.treatments.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeEpisode
import dk.pridenex.model.HaeSeverity
import dk.pridenex.model.HaeTreatment
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

/**
 * This instance is the listener for clicks, for spinner selections and for the date-time picker,
 * so each callback tells its sources apart by view id.
 */
class HaeModifyTreatmentDialog : AbstractFragment(),
    View.OnClickListener,
    AdapterView.OnItemSelectedListener,
    DateTimePicker.OnDateTimeSelectedListener {

    /**
     * Created in onViewCreated, so it stays null until the view exists.
     */
    private var dateTimePicker: DateTimePicker? = null
    /**
     * Starts as the creation time. In edit mode it becomes the stored treatedAt, then each picker
     * choice replaces it. On save it becomes both the treatment's treatedAt and the severity's
     * changedAt.
     */
    var selectedDate = Date()
    /**
     * Assigned in onViewCreated. onDateTimeSelected dereferences it with !!, so picker callbacks
     * rely on the view having been created first.
     */
    private var etTreatedAt: EditText? = null

    companion object {
        // The ids are handed over through shared preferences; the bundle stays empty.
        fun newInstance(episodeId: Long): HaeModifyTreatmentDialog {
            val f = HaeModifyTreatmentDialog()
            val args = Bundle()
            SharedPreferencesManager.get().putLong("episodeId", episodeId)
            // Writing 0 explicitly stops a treatment id left over from an earlier edit from
            // switching this dialog into edit mode.
            SharedPreferencesManager.get().putLong("treatmentId", 0L)
            f.arguments = args
            return f
        }
        /**
         * The edit variant, which takes treatmentId first and episodeId second.
         */
        fun newInstance(treatmentId: Long, episodeId: Long): HaeModifyTreatmentDialog {
            val f = HaeModifyTreatmentDialog()
            val args = Bundle()
            SharedPreferencesManager.get().putLong("episodeId", episodeId)
            SharedPreferencesManager.get().putLong("treatmentId", treatmentId)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.hae_dialog_modify_episode_treatment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initFields, which sets selections on the adapters created here.
        initSpinners()
        dateTimePicker = DateTimePicker()
        dateTimePicker?.setOnDateTimeSelectedListener(this)
        if (SharedPreferencesManager.get().getLong("treatmentId") != 0L) {
            initFields()
        }

        // Runs after initFields, so in edit mode the hint shows the stored treatment time rather
        // than the current time.
        etTreatedAt = requireView().findViewById<EditText>(R.id.treatedAt)
        requireView().findViewById<EditText>(R.id.treatedAt).setOnClickListener(this)
        etTreatedAt?.hint = DateUtil.formatDateTime(selectedDate)

        requireView().findViewById<Button>(R.id.bSave).setOnClickListener(this)
    }

    private fun initSpinners() {
        // The medication adapter is set before setDosages runs, because setDosages builds its list
        // from the selected medication.
        var adapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeTreatment().availableMedications())
        requireView().findViewById<Spinner>(R.id.medicationDropdown).adapter = adapter
        requireView().findViewById<Spinner>(R.id.medicationDropdown).onItemSelectedListener = this

        requireView().findViewById<Spinner>(R.id.dosageDropdown).onItemSelectedListener = this
        // Hidden at first and shown only when the dosage listener sees the "other" choice.
        requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.GONE
        setDosages()

        adapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeTreatment().impactLevels())
        requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).adapter = adapter

        adapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeSeverity().severities())
        requireView().findViewById<Spinner>(R.id.severitiesDropdown).adapter = adapter
    }

    private fun initFields() {
        // Matches the preference against server_id. first() throws if no such row exists. The
        // severity is the first one found for the treatment's episode.
        val treatment = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("treatmentId").toString()).first()
        val severity = SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", treatment.episodeId.toString()).firstOrNull()

        selectedDate = treatment.treatedAt as Date
        dateTimePicker?.selectedDate = selectedDate

        // Selection is by position in availableMedications(). A medication change later fires
        // onItemSelected, which calls setDosages and reselects the stored dosage.
        requireView().findViewById<Spinner>(R.id.medicationDropdown).setSelection(treatment.availableMedications().indexOf(treatment.medication))
        requireView().findViewById<EditText>(R.id.batchNumber).setText(treatment.batchId)
        requireView().findViewById<EditText>(R.id.etDosageOther).setText(treatment.dosageOther)
        requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).setSelection(
            treatment.impactLevels().indexOf(treatment.treatmentImpact))
        requireView().findViewById<EditText>(R.id.etAdverseEffect).setText(treatment.adverseEffect)
        // severity.value holds a spinner position (see saveTreatment), so it is used directly as
        // the index into severities(). An episode without a severity keeps the first choice.
        if (severity != null) requireView().findViewById<Spinner>(R.id.severitiesDropdown).setSelection(severity.value)
    }

    /**
     * Rebuilds the dosage list for the selected medication, which drops the current dosage choice.
     * In edit mode the stored dosage is selected again only while the stored medication is the one
     * shown.
     */
    private fun setDosages() {
        val adapter = ArrayAdapter(activity!!,
            R.layout.spinner_item,
            HaeTreatment().availableDosages(requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString())
        )
        requireView().findViewById<Spinner>(R.id.dosageDropdown).adapter = adapter

        // Called both from initSpinners and on every medication change, so in edit mode the stored
        // dosage is reselected each time the stored medication is the one shown.
        if (SharedPreferencesManager.get().getLong("treatmentId") != 0L) {
            // Reloads the treatment from the database on each call instead of reusing the one
            // loaded in initFields.
            val treatment = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("treatmentId").toString()).first()
            if (treatment.medication == requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString()) {
                requireView().findViewById<Spinner>(R.id.dosageDropdown).setSelection(treatment.availableDosages(treatment.medication).indexOf(treatment.dosage))
            }
        }
    }

    private fun saveTreatment() {
        val treatment: HaeTreatment
        val severity: HaeSeverity
        if (SharedPreferencesManager.get().getLong("treatmentId") != 0L) {
            // Edit mode updates the stored rows in place. If the episode has no severity yet, a
            // new one is created.
            treatment = SugarRecord.find(HaeTreatment::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("treatmentId").toString()).first()
            severity = SugarRecord.find(HaeSeverity::class.java, "episode_id = ?", treatment.episodeId.toString()).firstOrNull() ?: HaeSeverity()
        } else {
            treatment = HaeTreatment()
            severity = HaeSeverity()
        }

        // Every field is overwritten from the form, including episodeId from preferences, so the
        // values loaded in initFields carry through only if the user left them unchanged.
        treatment.cpr = User.Factory.current.currentCpr
        treatment.treatedAt = selectedDate
        treatment.medication = requireView().findViewById<Spinner>(R.id.medicationDropdown).selectedItem.toString()
        treatment.dosage = requireView().findViewById<Spinner>(R.id.dosageDropdown).selectedItem.toString()
        treatment.dosageOther = requireView().findViewById<EditText>(R.id.etDosageOther).text.toString()
        treatment.batchId = requireView().findViewById<EditText>(R.id.batchNumber).text.toString()
        treatment.treatmentImpact = requireView().findViewById<Spinner>(R.id.treatmentImpactsDropdown).selectedItem.toString()
        treatment.adverseEffect = requireView().findViewById<EditText>(R.id.etAdverseEffect).text.toString()
        treatment.episodeId = SharedPreferencesManager.get().getLong("episodeId")
        // Called only after all fields are assigned.
        treatment.makeDirty()

        severity.cpr = User.Factory.current.currentCpr
        severity.episodeId = SharedPreferencesManager.get().getLong("episodeId")
        // Stores the position, not the label. For example, picking the third severity stores 2,
        // which initFields later passes straight to setSelection.
        severity.value = requireView().findViewById<Spinner>(R.id.severitiesDropdown).selectedItemPosition
        severity.changedAt = selectedDate
        severity.makeDirty()

        // The three synchronizers are started one after another. The episode synchronizer runs
        // too, although this dialog never changes an episode.
        Synchronizer.getSynchronizer(activity, HaeTreatment::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, HaeEpisode::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, HaeSeverity::class.java).synchronize()
    }

    /**
     * Only the batch number is checked. A value that is empty or only whitespace puts an error on
     * the field and blocks saving.
     */
    private fun validateForm(): Boolean {
        return when {
            requireView().findViewById<EditText>(R.id.batchNumber).text.isBlank() -> {
                requireView().findViewById<EditText>(R.id.batchNumber).error =
                    "Batchnr. skal udfyldes!"
                false
            }
            else -> true
        }
    }

    override fun onClick(v: View?) {
        // Ids are compared with views looked up at call time. The date field opens the picker, and
        // the save button saves and then closes the dialog.
        when (v!!.id) {
            requireView().findViewById<EditText>(R.id.treatedAt).id -> {
                dateTimePicker?.showDateTimePicker(activity!!)
            }
            requireView().findViewById<Button>(R.id.bSave).id -> if (validateForm()) {
                saveTreatment()
                // The back stack is popped right after the synchronizers are started, whether or
                // not they have finished.
                fragmentManager!!.popBackStackImmediate()
            }
        }
    }

    /**
     * Only the medication and dosage spinners have this listener attached, so no other spinner
     * reaches this method.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            requireView().findViewById<Spinner>(R.id.medicationDropdown).id -> {
                setDosages()
            }

            requireView().findViewById<Spinner>(R.id.dosageDropdown).id -> {
                // The free-text dosage field is only shown for the "other" choice
                if (requireView().findViewById<Spinner>(R.id.dosageDropdown).selectedItem == "Andet (udspecificer)") {
                    requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.etDosageOther).requestFocus()
                } else {
                    requireView().findViewById<EditText>(R.id.etDosageOther).visibility = View.GONE
                }
            }
        }
    }

    /**
     * No action is needed, because every spinner keeps some selection once its adapter is filled.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Called by the picker. It updates only the hint, while the value that is saved comes from
     * selectedDate.
     */
    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        etTreatedAt!!.hint = DateUtil.formatDateTime(selectedDate)
    }
}
