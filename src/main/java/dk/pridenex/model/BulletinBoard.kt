/*
 * Represents a bulletin board entry for a patient group, with its content, author name and cpr
 * mapped through Gson. Its name and path are provided by the two overrides.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class BulletinBoard : BackendModel() {

    override fun server_name(): String {
        return "bulletin_board"
    }

    override fun url_path(): String {
        return "v5/bulletin_boards/"
    }

    @SerializedName("updated_at")
    var updatedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: String = ""

    @SerializedName("patient_group_code")
    var patientGroupCode: String = ""

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("name_of_user")
    var nameOfUser: String = ""

    @SerializedName("content")
    var content: String = ""
}
