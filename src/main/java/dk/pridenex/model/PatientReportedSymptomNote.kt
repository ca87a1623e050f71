/*
 * A Gson-mapped free-text symptom note with a UUID-based parent. It implements DateSortable by
 * returning writtenAt, so it can be ordered by date among other DateSortable items, such as
 * registrations.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.modules.patient_reported.DateSortable
import java.util.Date

class PatientReportedSymptomNote: UuidBackendModel(), DateSortable {
    @SerializedName("content")
    var content: String? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("written_at")
    var writtenAt: Date? = null

    override fun sortingDate(): Date? = writtenAt

    override fun server_name(): String {
        return "symptom_note"
    }

    override fun url_path(): String {
        return "v19/symptom_notes"
    }
}
