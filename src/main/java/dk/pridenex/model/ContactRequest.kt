/*
 * Holds a contact request as a backend model whose fields map to the server's JSON keys through
 * Gson names. Every field is nullable and starts as null, while server_name and url_path give the
 * resource name and the v15 endpoint path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class ContactRequest : BackendModel() {

    @SerializedName("telephone") var telephone: String? = null
    @SerializedName("sent_at") var sentAt: Date? = null
    @SerializedName("api_url") var apiUrl: String? = null
    @SerializedName("answered_at") var answeredAt: Date? = null
    @SerializedName("patient_group_id") var patientGroupId: String? = null
    @SerializedName("cpr") var cpr: String? = null
    @SerializedName("deleted_at") var deletedAt: Date? = null
    @SerializedName("relative_name") var relativeName: String? = null
    @SerializedName("patient_group_code") var patientGroupCode: String? = null
    @SerializedName("status") var status: String? = null

    override fun server_name(): String {
        return "contact_request"
    }

    override fun url_path(): String {
        // Unlike Calpro's path, this one ends with a trailing slash.
        return "v15/contact_requests/"
    }

}
