/*
 * Shows one calendar date as a day button with a name label, coloured by the symptom registrations
 * made on that date. update() reloads the active templates, adds archived templates only when this
 * day has a registration pointing at their serverID, keeps the registrations whose measuredAt
 * falls on this date, then calls updateViews(). updateViews() reads selected and registrations, so
 * update() must have run once before it is called on its own, or the lateinit registrations
 * throws.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.graphics.Color
import android.widget.Button
import android.widget.TextView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.PatientReportedSymptomRegistration
import dk.pridenex.model.PatientReportedSymptomTemplate

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import java.util.Locale

class CalendarDay(
    private val dayButton: Button,
    private val dayTextView: TextView,
    val date: DateTime
) {

    /**
     * Only the registrations measured on this date. The field is set by update(), which replaces
     * the whole list on each call.
     */
    lateinit var registrations: List<PatientReportedSymptomRegistration>
    var selected = false

    /**
     * Mutable because update() appends the archived templates used on this day after the active
     * ones.
     */
    lateinit var templates: MutableList<PatientReportedSymptomTemplate>

    private val formatterDayName = DateTimeFormat.forPattern("E")
    private val formatterDayNumber = DateTimeFormat.forPattern("d")

    fun update() {

        var repository = RepositoryFactory.getRepository()
        templates =
            repository.find(PatientReportedSymptomTemplate::class.java, "archived_at IS NULL") as MutableList<PatientReportedSymptomTemplate>

        val archivedTemplates =
            repository.find(PatientReportedSymptomTemplate::class.java, "archived_at IS NOT NULL") as List<PatientReportedSymptomTemplate>

        var registrations = repository.find(PatientReportedSymptomRegistration::class.java, "") as List<PatientReportedSymptomRegistration>

        // Both sides are cut to the start of their day, so a registration at 23:50 matches a date
        // held at 00:00 on the same day.
        this.registrations = registrations.filter {
            DateTime(it.measuredAt).withTimeAtStartOfDay()
                .isEqual(date.withTimeAtStartOfDay())
        }

        // Archived templates are only shown on days that have registrations for them
        templates.addAll(archivedTemplates.filter { this.registrations.map { it.symptomTemplateId }.contains(it.serverID) })

        updateViews()
    }

    fun updateViews() {
        // The day name's short text in the device locale is capped at three characters.
        var dayName: String =
            formatterDayName.withLocale(Locale.getDefault()).print(date).take(3)
        dayTextView.text = dayName
        dayButton.text = formatterDayNumber.print(date)
        dayButton.setTextColor(Color.parseColor("#000000"))

        // Selection overrides the status colour. Red is tested before yellow, so a day with both a
        // too-high and a medium registration shows red, and a day with no registrations shows
        // white.
        if (selected) {
            dayButton.setBackgroundResource(R.drawable.button_calendar_day_blue)
            dayButton.setTextColor(Color.parseColor("#ffffff"))
        } else {
            if (registrations.any { it.statusTooHigh() }) {
                dayButton.setBackgroundResource(R.drawable.button_calendar_day_red)
            } else if (registrations.any { it.statusMedium() }) {
                dayButton.setBackgroundResource(R.drawable.button_calendar_day_yellow)
            } else {
                dayButton.setBackgroundResource(R.drawable.button_calendar_day_white)
            }
        }

    }
}
