/*
 * Gson-mapped questionnaire that plugs into date-sorted lists through IDateArrangeable and into
 * questionnaire handling through IQuestionnaire. Sorting uses completedAt, so unfinished entries
 * carry a null sort date, and the group title is looked up by patientGroupId each time it is read.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import java.util.Date

class Questionnaire : UuidBackendModel(), IDateArrangeable, IQuestionnaire {

    // from DateArrangeable
    override val patientGroupTitle: String get() = PatientGroup.findById(patientGroupId).qualifiedName

    override val dateToSort: Date?
        get() = completedAt

    /**
     * Only self-initiated entries get a sharing suffix: title "Plan" with selfInitiated true and
     * shared false reads "Plan (Deles ikke)", while selfInitiated false gives "Plan" whatever
     * shared is.
     */
    override val titleWithShared: String get() = if (!selfInitiated) title
                                                 else if(shared) "$title (Deles)"
                                                 else "$title (Deles ikke)"

    // from IQuestionnaire
    override fun isFormatVersionSupported(): Boolean {
        return super.isFormatVersionSupported()
    }

    @SerializedName("confirmation_text") override var confirmationText: String? = null

    @SerializedName("patient_group_id") override var patientGroupId: Long = 0
    @SerializedName("cpr") override var cpr: String = ""
    @SerializedName("json") override var json: String = ""
    @SerializedName("title") override var title: String = ""
    @SerializedName("type") override var type: String = ""
    @SerializedName("shared") override var shared: Boolean = false

    @SerializedName("available_at") var availableAt: Date? = null
    @SerializedName("expires_at") var expiresAt: Date? = null
    @SerializedName("completed_at") var completedAt: Date? = null
    @SerializedName("questionnaire_template_id") var questionnaireTemplateID: Long? = null
    @SerializedName("confirmation_read_at") var confirmationReadAt: Date? = null

    @SerializedName("relative_name") var relativeName: String? = null
    @SerializedName("cancelled_at") var cancelledAt: Date? = null
    @SerializedName("started_at") var startedAt: Date? = null
    @SerializedName("self_initiated") var selfInitiated: Boolean = false

    override fun server_name(): String {
        return "questionnaire"
    }

    override fun url_path(): String {
        return "/v20/questionnaires"
    }

    /**
     * Covers only some fields; json, type, shared and the later timestamps are left out.
     */
    override fun toString(): String {
        return "Questionnaire(patientGroupId=$patientGroupId, cpr='$cpr', availableAt=$availableAt, expiresAt=$expiresAt, completedAt=$completedAt, title='$title', confirmationReadAt=$confirmationReadAt, confirmationText=$confirmationText)"
    }

}
