/*
 * Shows one row for each symptom template so that a value can be registered on the selected day.
 * Registrations are narrowed to that day, and each row is matched to a registration by template
 * server ID. A row with a registration opens at once. A row without one shows a plus button, which
 * builds a new registration from the template. Moving the slider writes the value into the
 * registration and marks it dirty.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.PatientReportedSymptomRegistration
import dk.pridenex.model.PatientReportedSymptomTemplate
import dk.pridenex.model.User
import org.joda.time.DateTime

class SymptomRegistrationsAdapter(
        private val templates: List<PatientReportedSymptomTemplate>,
        private var registrations: List<PatientReportedSymptomRegistration>,
        private val selectedDate: DateTime
) : RecyclerView.Adapter<SymptomRegistrationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both times are moved to the start of their day, so a registration at 14:30 and a
        // selected date at 08:00 on the same day match. Because this runs when a holder is
        // created, the list is already narrowed before any row is bound.
        registrations = registrations.filter { DateTime(it.measuredAt).withTimeAtStartOfDay().isEqual(selectedDate.withTimeAtStartOfDay()) }

        return ViewHolder(
                LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.patient_reported_symptom_registrations_row, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A recycled row drops the previous row's slider listener and shows the plus button again.
        holder.seekBar.setOnSeekBarChangeListener(null)
        holder.plus.visibility = View.VISIBLE

        val template = templates[position]
        // Only the first registration with the template's server ID is used. If there is none, the
        // row stays collapsed until plus is pressed.
        val registration = registrations.firstOrNull { it.symptomTemplateId == template.serverID }

        holder.title.text = registration?.title ?: template.title

        holder.plus.setOnClickListener { expandView(holder, template, registration) }

        if (registration != null) expandView(holder, template, registration)

        // The else branch enables the slider again, because a recycled holder may have been
        // disabled for an archived template.
        if (template.archivedAt != null) {
            holder.disable()
        } else {
            holder.seekBar.isEnabled = true
        }

    }

    private fun expandView(holder: ViewHolder, template: PatientReportedSymptomTemplate, registration: PatientReportedSymptomRegistration?) {

        // A new registration is never added to `registrations`, so each time plus is pressed a new
        // object is built.
        val current = registration ?: PatientReportedSymptomRegistration()

        // A new registration copies its limits, max and sharing from the template. It starts at 0,
        // with the time set to selectedDate and the current user's CPR, and is marked dirty at
        // once.
        if (registration == null) {
            current.symptomTemplateId = template.serverID
            current.title = template.title
            current.lowerLimit = template.lowerLimit
            current.upperLimit = template.upperLimit
            current.max = template.max
            current.shared = template.sharing

            current.value = 0
            current.measuredAt = selectedDate.toDate()
            current.cpr = User.Factory.getCurrent().currentCpr

            current.makeDirty()
        }

        // Oprettet et pill med information om registreringen
        holder.plus.visibility = View.GONE
        holder.pillLayout.visibility = View.VISIBLE
        holder.pillText.text = current.statusText()
        holder.pillLayout.setBackgroundResource(current.statusColorResource())

        // Opdater titlen til at indeholde registreringsværdien
        holder.title.text = "${current.title} (${current.value})"

        holder.seekBar.visibility = View.VISIBLE
        // The old listener is removed before max and progress are set. Otherwise it would fire
        // with the new progress and write it into the registration it was attached to before.
        holder.seekBar.setOnSeekBarChangeListener(null)
        // `!!` throws if max or value is null. The slider then runs from 0 to max, so with max 10
        // the progress stays between 0 and 10.
        holder.seekBar.max = current.max!!
        holder.seekBar.progress = current.value!!

        holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Each change, including the change made by dragging, marks the registration dirty
                // and updates its status pill and title.
                current.value = progress
                current.makeDirty()

                // Opdater pillen til at angive at formen er ændret
                holder.pillText.text = current.statusText()
                holder.pillLayout.setBackgroundResource(current.statusColorResource())

                // Opdater titlen med den nye værdi
                holder.title.text = "${current.title} (${current.value})"
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
    }

    /**
     * The row count comes from templates alone, so a registration with no matching template never
     * appears.
     */
    override fun getItemCount(): Int {
        return templates.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_symptom_title)
        val plus: Button = view.findViewById(R.id.btn_plus)
        val pillLayout: LinearLayout = view.findViewById(R.id.layout_pill)
        val pillText: TextView = view.findViewById(R.id.txt_pill)
        val seekBar: SeekBar = view.findViewById(R.id.seekbar_registration)

        /**
         * Only the slider is disabled. The plus button on an archived row can still expand it.
         */
        fun disable() {
            seekBar.isEnabled = false
        }
    }
}
