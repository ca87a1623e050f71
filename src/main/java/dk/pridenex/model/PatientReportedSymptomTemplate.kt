/*
 * A Gson-mapped symptom template that defines a title, limits and sharing for one symptom.
 * lastMeasuredDate links it to its stored registrations through the repository.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import java.util.Date

class PatientReportedSymptomTemplate: UuidBackendModel() {
    @SerializedName("archived_at")
    var archivedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("lower_limit")
    var lowerLimit: Int? = null

    @SerializedName("max")
    var max: Int? = null

    @SerializedName("sharing")
    var sharing: Boolean? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("updated_by")
    var updatedBy: String? = null

    @SerializedName("upper_limit")
    var upperLimit: Int? = null

    /**
     * Queries the repository for registrations whose symptom_template_id equals this template's
     * serverID, ordered by measured_at descending, and takes the first, so the latest measurement
     * wins. It returns null when there are no registrations or when the first one has no
     * measuredAt.
     */
    fun lastMeasuredDate(): Date? {
        val repository = RepositoryFactory.getRepository()
        val registration: PatientReportedSymptomRegistration? = repository
                .find(PatientReportedSymptomRegistration::class.java, "symptom_template_id = ?", arrayOf("$serverID"), "measured_at desc")
                .firstOrNull() as PatientReportedSymptomRegistration?

        return registration?.measuredAt
    }

    override fun server_name(): String {
        return "symptom_template"
    }

    override fun url_path(): String {
        return "v19/symptom_templates"
    }
}
