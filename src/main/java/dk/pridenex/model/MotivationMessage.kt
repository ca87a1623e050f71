/*
 * Plain motivation-message model whose content defaults to an empty string and patientGroupId to 0
 * rather than null, with the versioned path and server name that BackendModel asks for.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class MotivationMessage : BackendModel() {

    @SerializedName("content")
    var content: String = ""

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("sent_at")
    var sentAt: Date? = null

    override fun url_path(): String {
        return "v14/motivation_messages"
    }

    override fun server_name(): String {
        return "motivation_message"
    }
}
