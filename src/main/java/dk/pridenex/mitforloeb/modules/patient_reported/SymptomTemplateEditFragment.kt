/*
 * Lets the user create or edit a symptom template: a name, a maximum score, two limits that split
 * the score range into OK, average and high bands, plus sharing and archive flags. onCreateView
 * loads the template by id, or starts a new one when the id is 0. onViewCreated then fills in
 * defaults, binds the views and wires listeners that write straight into that template object.
 * Edits to the max field rerun updateLimitSlider, whose thumb listener stores the limits and
 * refreshes the band labels. Saving from the menu requires a non-blank title, then calls makeDirty
 * and pops the back stack.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputLayout

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.PatientReportedSymptomTemplate

import io.apptik.widget.MultiSlider

import java.util.Date

class SymptomTemplateEditFragment : AbstractFragment() {

    companion object {
        /**
         * A null templateId is stored as 0, which onCreateView treats as a new, empty template.
         */
        fun newInstance(templateId: Long? = null): SymptomTemplateEditFragment {
            val fragment = SymptomTemplateEditFragment()
            val args = Bundle()
            args.putLong("template_id", templateId ?: 0)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var template: PatientReportedSymptomTemplate

    private lateinit var titleEditText: EditText
    private lateinit var maxEditText: EditText
    private lateinit var limitSlider: MultiSlider

    private lateinit var okTextView: TextView
    private lateinit var averageTextView: TextView
    private lateinit var highTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val id = arguments!!.getLong("template_id")
        template = when {
            // first() throws if no row matches the id, so a positive id must refer to an existing
            // template.
            id > 0 -> RepositoryFactory.getRepository().find(PatientReportedSymptomTemplate::class.java, "id = ?", arrayOf("$id")).first() as PatientReportedSymptomTemplate
            else -> PatientReportedSymptomTemplate()
        }

        setHasOptionsMenu(true)

        activity!!.title = "Tilpas symptom"

        return inflater.inflate(R.layout.patient_reported_symptom_template_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        template.max = template.max ?: 10
        // Runs after the max default so max!! is non-null. With max 10, truncation gives
        // lowerLimit 3 and upperLimit 7.
        template.lowerLimit = template.lowerLimit ?: (template.max!! * 0.3).toInt()
        template.upperLimit = template.upperLimit ?: (template.max!! * 0.7).toInt()

        titleEditText = view.findViewById(R.id.edt_template_name)
        maxEditText = view.findViewById(R.id.edt_template_max)
        limitSlider = view.findViewById(R.id.slider_template_limits)

        okTextView = view.findViewById(R.id.txt_template_ok)
        averageTextView = view.findViewById(R.id.txt_template_average)
        highTextView = view.findViewById(R.id.txt_template_high)

        val maxSwitch = view.findViewById<Switch>(R.id.switch_template_change_max)
        val sharingSwitch = view.findViewById<Switch>(R.id.switch_template_sharing)
        val archiveSwitch = view.findViewById<Switch>(R.id.switch_template_archive)

        val maxEditTextLayout = view.findViewById<TextInputLayout>(R.id.layout_template_max)

        // Both switches are toggled before their listeners are attached at 105 and 107, so
        // restoring the saved state does not write back into the template.
        if (template.sharing == true) sharingSwitch.toggle()

        if (template.archivedAt != null) archiveSwitch.toggle()

        // This listener is attached before the toggle at 102, so that toggle runs it and enables
        // the max field. Turning the switch off later resets max to 10, and the setText fires the
        // text watcher, which resizes the slider.
        maxSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                template.max = 10
                maxEditText.setText("${template.max}")
            }

            maxEditTextLayout.isEnabled = isChecked
        }

        // A template whose max differs from 10 opens with the custom-max switch on.
        if (template.max != 10) {
            maxSwitch.toggle()
        }

        sharingSwitch.setOnCheckedChangeListener { _, isChecked -> template.sharing = isChecked }

        archiveSwitch.setOnCheckedChangeListener { _, isChecked -> template.archivedAt = if (isChecked) Date() else null }

        titleEditText.setText(template.title)

        maxEditText.setText("${template.max}")

        maxEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or non-numeric text falls back to 10, so max is never null after an edit.
                template.max = s.toString().toIntOrNull() ?: 10
                template.max = template.max

                updateLimitSlider()
            }
        })

        updateLimitSlider()
    }

    private fun updateLimitSlider() {
        // The slider range is set first, and then both thumbs are placed at the stored limits.
        // Thumb 0 holds lowerLimit and thumb 1 holds upperLimit, matching the index check in the
        // listener.
        limitSlider.setMax(template.max!!)

        limitSlider.setOnThumbValueChangeListener { _, _, index, value ->
            if (index == 0) {
                template.lowerLimit = value
            } else {
                template.upperLimit = value
            }
            updateLimitTexts()
        }

        val lowerThumb = limitSlider.getThumb(0)
        lowerThumb.value = template.lowerLimit!!

        val upperThumb = limitSlider.getThumb(1)
        upperThumb.value = template.upperLimit!!
    }

    private fun updateLimitTexts() {
        // The bands are half-open at the limits. With limits 3 and 7 and max 10, the labels read
        // OK 0..2, Middel 3..6 and Høj 7..10.
        okTextView.text = "\uD83D\uDE42 OK (0..${template.lowerLimit!! - 1})"
        averageTextView.text = "\uD83D\uDE10 Middel (${template.lowerLimit}..${template.upperLimit!! - 1})"
        highTextView.text = "\u2639\uFE0F Høj (${template.upperLimit}..${template.max})"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the save item is handled here. Other items go straight to the superclass.
        if (item.itemId != R.id.save_icon) return super.onOptionsItemSelected(item)

        DeviceUtil.hideKeyboard(activity)

        // The title is read only on save, unlike the other fields, which update the template as
        // they change.
        template.title = titleEditText.text.toString()

        if (template.title.isNullOrBlank()) {
            Toast.makeText(context, "Symptomet mangler navn", Toast.LENGTH_SHORT).show()
        } else {
            // Only a template with a title is marked dirty and the screen closed. A blank title
            // only shows a toast, and the screen stays open.
            template.makeDirty()
            activity!!.supportFragmentManager.popBackStackImmediate()
        }

        // This runs for the save item, including when validation fails.
        return super.onOptionsItemSelected(item)
    }
}
