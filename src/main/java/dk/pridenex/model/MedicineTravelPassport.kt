/*
 * Carries a medicine travel passport's fields, bound to JSON keys by @SerializedName, and reports
 * its own versioned path and server name to BackendModel. Unlike InformedConsent, it does not
 * implement Serializable.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class MedicineTravelPassport : BackendModel() {
    @SerializedName("department")
    var department: String? = null

    @SerializedName("passport_number")
    var passportNumber: Long = 0

    @SerializedName("expired_at")
    var expiredAt: Date? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long? = null

    @SerializedName("issued_at")
    var issuedAt: Date? = null

    /**
     * The property name differs from its JSON key issued_by_name, so renaming the key on one side
     * alone breaks the mapping.
     */
    @SerializedName("issued_by_name")
    var issuedBy: String? = null

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    override fun url_path(): String {
        return "v16/medicine_passports"
    }

    override fun server_name(): String {
        return "medicine_passport"
    }
}
