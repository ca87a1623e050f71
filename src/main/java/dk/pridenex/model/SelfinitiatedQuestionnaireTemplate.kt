/*
 * Implements IQuestionnaire for a questionnaire template the user can start, turning its title and
 * sharing state into display text.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName

class SelfinitiatedQuestionnaireTemplate : BackendModel(), IQuestionnaire {

    @SerializedName("confirmation_text")
    override var confirmationText: String? = null

    @SerializedName("patient_group_id")
    override var patientGroupId: Long = 0

    @SerializedName("shared")
    override var shared = false

    @SerializedName("title")
    override var title = ""

    @SerializedName("json")
    override var json = ""

    @SerializedName("type")
    override var type = ""

    @SerializedName("cpr")
    override var cpr = ""

    override fun server_name(): String = "self_initiated_questionnaire_template"

    override fun url_path(): String = "/v18/self_initiated_questionnaire_templates"

    /**
     * Looked up through PatientGroup.findById on every read.
     */
    override val patientGroupTitle: String get() =
        PatientGroup.findById(patientGroupId).qualifiedName

    /**
     * Appends a fixed suffix chosen by the shared flag, e.g. title "X" with shared true gives "X
     * (Deles)".
     */
    override val titleWithShared: String get() = if (shared) "$title (Deles)" else "$title (Deles ikke)"

}
