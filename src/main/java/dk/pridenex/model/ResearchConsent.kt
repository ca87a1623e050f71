/*
 * Holds a research consent record for a patient group: whether consent was given, when it was
 * registered, its text, and the cpr and relative name it concerns.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class ResearchConsent : BackendModel(), Serializable {


    @SerializedName("given")
    var given = false

    @SerializedName("patient_group_id")
    var patientGroupID: Long = 0

    /**
     * The JSON key spelling must stay as written to match the payload.
     */
    @SerializedName("registred_at")
    var registeredAt: Date? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("consent_text")
    var consentText = ""

    @SerializedName("cpr")
    var cpr = ""

    override fun server_name(): String = "research_consent"

    override fun url_path(): String = "v16/research_consents"
}
