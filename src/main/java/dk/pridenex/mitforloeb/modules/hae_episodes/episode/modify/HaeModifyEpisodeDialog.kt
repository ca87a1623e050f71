/*
 * Shows a form for recording a new episode or editing a stored one, and saves it to the local
 * store before starting a sync. Edit mode is signalled by non-null fragment arguments, and the
 * episode id itself is read from shared preferences. On view creation, a stored episode's
 * '#'-separated choice strings are split and used to pre-check checkboxes built from HaeEpisode's
 * option lists. On save, the checked labels are joined back into '#'-separated strings, written
 * with the text fields onto the episode, and synchronized before the back stack is popped. The
 * date picker callback updates selectedDate, which saving reads.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.modify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout

import bridavo.Synchronizer

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.HaeEpisode
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class HaeModifyEpisodeDialog : AbstractFragment(),  View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, DateTimePicker.OnDateTimeSelectedListener {

    /**
     * Created in onViewCreated before initFields runs, because initFields copies the episode's
     * date into it.
     */
    private var dtp: DateTimePicker? = null
    private var etOccurredAt: EditText? = null

    /**
     * Defaults to the current time for a new episode; replaced by the stored date in edit mode and
     * by each picker selection, then written to occurredAt on save.
     */
    var selectedDate: Date = Date()
    /**
     * Null unless an episode was loaded; the split keeps a trailing empty entry, e.g. "A#B#" gives
     * ["A", "B", ""], which matches no checkbox label.
     */
    private var existingWarnings: List<String>? = null
    private var existingLocations: List<String>? = null
    private var existingMedicalContacts: List<String>? = null

    var episode: HaeEpisode? = null

    companion object {
        fun newInstance(episodeId: Long): HaeModifyEpisodeDialog {
            val f = HaeModifyEpisodeDialog()

            // The episode id is kept in shared preferences; the empty arguments only mark edit mode
            val args = Bundle()
            SharedPreferencesManager.get().putLong("episodeId", episodeId)
            f.arguments = args
            return f
        }

        /**
         * Assigned as view ids to the two free-text "other" checkboxes so onCheckedChanged can
         * tell them apart from the rest.
         */
        const val WARNING_OTHER_ID = 1
        const val LOCATION_OTHER_ID = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hae_dialog_modify_episode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dtp = DateTimePicker()
        dtp!!.setOnDateTimeSelectedListener(this)

        // Only instances built by newInstance have arguments, so this branch loads the stored
        // episode and a null bundle means a new one.
        if (this.arguments != null) {
            // first() throws if no row's server_id equals the stored id.
            val episode = SugarRecord.find(HaeEpisode::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("episodeId").toString())
            this.episode = episode.first()

            this.existingWarnings = this.episode?.warning?.split("#")
            this.existingLocations = this.episode?.location?.split("#")
            this.existingMedicalContacts = this.episode?.medicalContact?.split("#")

            // Runs after dtp exists, so the picker starts at the episode's date.
            this.initFields()
        }

        // Hidden before the saved choices are restored, which show the free-text fields they check.
        requireView().findViewById<EditText>(R.id.etWarningOther).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.etLocationOther).visibility = View.GONE
        // Each "other" checkbox gets its listener before it may be checked, so restoring that
        // choice fires onCheckedChanged and shows its free-text field again.
        populateWarningCheckBoxes()
        populateLocationCheckBoxes()
        populateMedicalContactCheckBoxes()

        requireView().findViewById<Button>(R.id.bSave).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.occurredAt).setOnClickListener(this)

        // In edit mode this is the stored date, otherwise the time the view was created; only the
        // hint is set, never the field's text.
        requireView().findViewById<EditText>(R.id.occurredAt).hint = DateUtil.formatDateTime(this.selectedDate)
        this.etOccurredAt = requireView().findViewById<EditText>(R.id.occurredAt)
    }

    private fun initFields() {
        // The cast requires a loaded episode with a non-null occurredAt; a null value throws here.
        this.selectedDate = this.episode?.occurredAt as Date
        this.dtp?.selectedDate = this.selectedDate

        requireView().findViewById<EditText>(R.id.trigger).setText(episode?.trigger)
        requireView().findViewById<EditText>(R.id.etWarningOther).setText(episode?.warningOther)
        requireView().findViewById<EditText>(R.id.etLocationOther).setText(episode?.locationOther)
        // A null hoursAbsence leaves the field empty, which saveEpisode later stores as 0.
        requireView().findViewById<EditText>(R.id.absence).setText(episode?.hoursAbsence?.toString())
    }

    private fun populateWarningCheckBoxes() {
        // Boxes are added in the list's order, and that order decides the order of labels in the
        // saved string.
        val warnings = HaeEpisode().warnings()
        for (warning in warnings) {
            val cb = CheckBox(requireActivity())
            cb.text = warning
            requireView().findViewById<LinearLayout>(R.id.warningsWrapper).addView(cb)

            if (warning == "Andet (udspecificer)") {
                cb.setOnCheckedChangeListener(this)
                cb.id = WARNING_OTHER_ID
            }

            // Relies on existingWarnings being set whenever episode is, so a loaded episode needs
            // a non-null warning string.
            if (this.episode != null && this.existingWarnings!!.contains(warning)) {
                cb.isChecked = true
            }
        }
    }

    private fun populateLocationCheckBoxes() {
        val locations = HaeEpisode().locations()
        for (location in locations) {
            val cb = CheckBox(requireActivity())
            cb.text = location
            requireView().findViewById<LinearLayout>(R.id.locationsWrapper).addView(cb)

            if (location == "Anden (udspecificer)") {
                cb.setOnCheckedChangeListener(this)
                cb.id = LOCATION_OTHER_ID
            }

            if (this.episode != null && this.existingLocations!!.contains(location)) {
                cb.isChecked = true
            }
        }
    }

    private fun populateMedicalContactCheckBoxes() {
        val medicalContacts = HaeEpisode().medicalContacts()
        for (medicalContact in medicalContacts) {
            val cb = CheckBox(requireActivity())
            cb.text = medicalContact
            requireView().findViewById<LinearLayout>(R.id.medicalContactsWrapper).addView(cb)

            if (this.episode != null && this.existingMedicalContacts!!.contains(medicalContact)) {
                cb.isChecked = true
            }
        }
    }

    /**
     * Stores each choice group as its checked labels, each followed by '#', e.g. checking A and C
     * gives "A#C#"; splitting on '#' in onViewCreated reads this back.
     */
    private fun saveEpisode() {
        val warningBuilder = StringBuilder()
        val warningsWrapper = requireView().findViewById<LinearLayout>(R.id.warningsWrapper)
        val warningChecked: MutableList<Int> = mutableListOf()
        // Assumes every child of the wrapper is a CheckBox, which holds as the populate methods
        // add only checkboxes.
        for (i in 0 until warningsWrapper.childCount) {
            val warning = warningsWrapper.getChildAt(i) as CheckBox

            if (warning.isChecked) {
                warningChecked.add(i)
            }
        }

        for (i in warningChecked) {
            warningBuilder.append("${(warningsWrapper.getChildAt(i) as CheckBox).text}#")
        }

        val locationBuilder = StringBuilder()
        val locationsWrapper = requireView().findViewById<LinearLayout>(R.id.locationsWrapper)
        val locationChecked: MutableList<Int> = mutableListOf()
        for (i in 0 until locationsWrapper.childCount) {
            val location = locationsWrapper.getChildAt(i) as CheckBox

            if (location.isChecked) {
                locationChecked.add(i)
            }
        }

        for (i in locationChecked) {
            locationBuilder.append("${(locationsWrapper.getChildAt(i) as CheckBox).text}#")
        }

        val medicalContactsBuilder = StringBuilder()
        val medicalContactsWrapper = requireView().findViewById<LinearLayout>(R.id.medicalContactsWrapper)
        val medicalContactChecked: MutableList<Int> = mutableListOf()
        for (i in 0 until medicalContactsWrapper.childCount) {
            val medicalContact = medicalContactsWrapper.getChildAt(i) as CheckBox

            if (medicalContact.isChecked) {
                medicalContactChecked.add(i)
            }
        }

        for (i in medicalContactChecked) {
            medicalContactsBuilder.append("${(medicalContactsWrapper.getChildAt(i) as CheckBox).text}#")
        }

        // Reloads the episode by the stored id instead of reusing this.episode, and creates a
        // fresh one when there are no arguments.
        val episode: HaeEpisode = if (this.arguments != null) {
            val episode = SugarRecord.find(HaeEpisode::class.java, "server_id = ?", SharedPreferencesManager.get().getLong("episodeId").toString())
            episode.first()
        } else {
            HaeEpisode()
        }

        // The episode is assigned to the current user's cpr on every save, including edits.
        episode.cpr = User.Factory.current.currentCpr
        episode.occurredAt = this.selectedDate
        episode.trigger = requireView().findViewById<EditText>(R.id.trigger).text.toString()
        episode.warning = warningBuilder.toString()
        // Saved even when the matching "other" box is unchecked and the field is hidden.
        episode.warningOther = requireView().findViewById<EditText>(R.id.etWarningOther).text.toString()
        episode.location = locationBuilder.toString()
        episode.locationOther = requireView().findViewById<EditText>(R.id.etLocationOther).text.toString()
        episode.medicalContact = medicalContactsBuilder.toString()

        val absenceText = requireView().findViewById<EditText>(R.id.absence).text.toString()
        // An empty field means 0 hours; text that is not a whole number makes toInt throw
        // NumberFormatException.
        if (absenceText != "") {
            episode.hoursAbsence = absenceText.toInt()
        } else {
            episode.hoursAbsence = 0
        }

        episode.makeDirty()

        // Starts a sync for the HaeEpisode type right after the record is marked, from the
        // fragment's activity.
        Synchronizer.getSynchronizer(requireActivity(), HaeEpisode::class.java).synchronize()
    }

    /**
     * Only the trigger field is required; text made only of whitespace counts as blank, and the
     * field gets focus plus an error message.
     */
    private fun validateForm(): Boolean {
        if (requireView().findViewById<EditText>(R.id.trigger).text.isBlank()) {
            requireView().findViewById<EditText>(R.id.trigger).requestFocus()
            requireView().findViewById<EditText>(R.id.trigger).error = "Skal udfyldes!"
            return false
        }
        return true
    }

    /**
     * Buttons are told apart by comparing against the ids of views found in this layout; the form
     * closes only after validation passes and the save has run.
     */
    override fun onClick(v: View?) {
        if (v?.id == requireView().findViewById<Button>(R.id.bSave).id) {
            if (this.validateForm()) {
                this.saveEpisode()
                // Needs the fragment to still be attached, or the !! throws.
                fragmentManager!!.popBackStackImmediate()
            }
        } else if (v?.id == requireView().findViewById<EditText>(R.id.occurredAt).id) {
            this.dtp?.showDateTimePicker(requireActivity())
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The inner id check repeats the outer one, so the result depends only on isChecked:
        // checked shows and focuses the text field, unchecked hides it.
        if (buttonView?.id == WARNING_OTHER_ID) {
            if (buttonView.id == WARNING_OTHER_ID && buttonView.isChecked) {
                requireView().findViewById<EditText>(R.id.etWarningOther).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etWarningOther).requestFocus()
            } else {
                requireView().findViewById<EditText>(R.id.etWarningOther).visibility = View.GONE
            }
        } else if (buttonView?.id == LOCATION_OTHER_ID) {
            if (buttonView.id == LOCATION_OTHER_ID && buttonView.isChecked) {
                requireView().findViewById<EditText>(R.id.etLocationOther).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etLocationOther).requestFocus()
            } else {
                requireView().findViewById<EditText>(R.id.etLocationOther).visibility = View.GONE
            }
        }
    }

    /**
     * Called by dtp; only the hint shows the chosen time, and saveEpisode reads selectedDate.
     */
    override fun onDateTimeSelected(selectedDate: Date) {
        this.selectedDate = selectedDate
        etOccurredAt?.hint = DateUtil.formatDateTime(selectedDate)
    }
}
