/*
 * Maps an informed-consent record between Gson JSON and a Serializable Kotlin object. Each
 * property is bound to its snake_case key through @SerializedName, and the two overrides give
 * BackendModel the path and name it needs for this type.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class InformedConsent : BackendModel(), Serializable {
    @SerializedName("title")
    var title: String? = null

    /**
     * Defaults to false, so a JSON body without the given key reads as not given.
     */
    @SerializedName("given")
    var given: Boolean = false

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("patient_group_id")
    var patientGroupID: String? = null

    @SerializedName("patient_group_code")
    var patientGroupCode: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    override fun url_path(): String {
        return "v15/informed_concents"
    }

    override fun server_name(): String {
        return "informed_concent"
    }
}
