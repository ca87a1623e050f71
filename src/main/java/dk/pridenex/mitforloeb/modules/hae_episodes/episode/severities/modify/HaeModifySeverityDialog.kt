/*
 * Dialog for creating or editing a single HaeSeverity, with a level spinner and a date-time field.
 * Both newInstance variants pass the episode and severity ids through shared preferences under
 * "episodeId" and "severityId"; a severityId of 0 means a new record. When editing, onViewCreated
 * preloads the stored date and level. Picking a date updates selectedDate and the field hint. Save
 * writes the episode, date and spinner position, marks the record dirty, starts a HaeSeverity sync
 * and closes the dialog.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.severities.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import bridavo.Synchronizer

import androidx.fragment.app.DialogFragment

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeSeverity
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class HaeModifySeverityDialog : DialogFragment(), View.OnClickListener, DateTimePicker.OnDateTimeSelectedListener {

    /**
     * Starts as the time the dialog was created; it is replaced by the stored changedAt when
     * editing, or by the picker.
     */
    var selectedDate = Date()
    private var dtp: DateTimePicker? = null
    private var etOccurredAt: EditText? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_dialog_modify_severity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner and dtp must exist before initFields, which selects a spinner position and
        // seeds the picker's date.
        initSpinner()
        dtp = DateTimePicker()
        dtp!!.setOnDateTimeSelectedListener(this)

        if (SharedPreferencesManager.get().getLong("severityId") != 0L) {
            initFields()
        }
        etOccurredAt = view.findViewById<EditText>(R.id.occurredAt)
        view.findViewById<EditText>(R.id.occurredAt).setOnClickListener(this)
        // The chosen date is shown as the hint, not as text, and onDateTimeSelected updates that
        // same hint.
        view.findViewById<EditText>(R.id.occurredAt).hint = DateUtil.formatDateTime(selectedDate)
        view.findViewById<Button>(R.id.bSave).setOnClickListener(this)
    }

    private fun initSpinner() {
        // The position in severities() doubles as the stored value: initFields selects
        // severity.value, and saveSeverity stores selectedItemPosition. For example, the third
        // entry is saved as 2.
        val adapter = ArrayAdapter(activity!!, R.layout.spinner_item, HaeSeverity().severities())
        view!!.findViewById<Spinner>(R.id.severityLevelDropdown).adapter = adapter
    }

    private fun initFields() {
        // Matches on server_id, not the local id; first() throws if no row has that server_id.
        val severity = SugarRecord.find(HaeSeverity::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("severityId").toString()).first()
        selectedDate = severity.changedAt as Date
        dtp?.selectedDate = selectedDate
        view!!.findViewById<Spinner>(R.id.severityLevelDropdown).setSelection(severity.value)
    }

    private fun saveSeverity() {
        // The same nonzero check as in onViewCreated decides between updating an existing record
        // and creating a new one.
        val severity = if (SharedPreferencesManager.get().getLong("severityId") != 0L)
            SugarRecord.find(HaeSeverity::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("severityId").toString()).first()
        else
            HaeSeverity()

        // Read from the "episodeId" key that newInstance wrote.
        severity.episodeId = SharedPreferencesManager.get().getLong("episodeId")
        severity.changedAt = selectedDate
        severity.value = view!!.findViewById<Spinner>(R.id.severityLevelDropdown).selectedItemPosition
        // The record is not saved directly here. It is marked with makeDirty, and the sync started
        // next sends a completion event that makes HaeSeveritiesFragment reload its list.
        severity.makeDirty()
        Synchronizer.getSynchronizer(activity, HaeSeverity::class.java).synchronize()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            view!!.findViewById<EditText>(R.id.occurredAt).id -> {
                dtp?.showDateTimePicker(activity!!)
                // The early return means a click on the date field never reaches the save branch
                // below.
                return
            }
        }

        when (v?.id) {
            view!!.findViewById<Button>(R.id.bSave).id -> {
                saveSeverity()
                dismiss()
            }
        }
    }

    /**
     * DateTimePicker calls this with the chosen date and time.
     */
    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        etOccurredAt?.hint = DateUtil.formatDateTime(selectedDate)
    }

    companion object {
        fun newInstance(episodeId: Long): HaeModifySeverityDialog {
            val fragment = HaeModifySeverityDialog()
            val args: Bundle = Bundle()
            SharedPreferencesManager.get().putLong("episodeId", episodeId)
            // Resets any id left by an earlier edit, so the dialog always opens in create mode.
            SharedPreferencesManager.get().putLong("severityId", 0L)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(severityId: Long, episodeId: Long): HaeModifySeverityDialog {
            val fragment = HaeModifySeverityDialog()
            val args = Bundle()
            SharedPreferencesManager.get().putLong("episodeId", episodeId)
            // A nonzero severityId makes onViewCreated preload that record and makes saveSeverity
            // update it.
            SharedPreferencesManager.get().putLong("severityId", severityId)
            fragment.arguments = args
            return fragment
        }
    }
}
