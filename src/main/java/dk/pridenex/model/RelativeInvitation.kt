/*
 * Gson-mapped invitation record implementing IRelative, with a companion that reads shared texts
 * from the global data JSON held by the JSONParser singleton on each access.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.json.JSONParser

import java.util.Date

class RelativeInvitation : BackendModel(), IRelative {

    @SerializedName("accepted_at")
    var acceptedAt: Date? = null

    @SerializedName("approved_at")
    var approvedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("expires_at")
    var expiresAt: Date? = null

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("patient_group_name")
    var patientGroupName: String = ""

    @SerializedName("direction")
    var direction: String = ""

    /**
     * A single string, not a list; moduleDescription below takes one module id as its key.
     */
    @SerializedName("enabled_modules")
    var enabledModules: String = ""

    override fun server_name(): String {
        return "relative_invitation"
    }

    override fun url_path(): String {
        return "v17/relative_invitations"
    }

    companion object {
        const val INVITATION_TO_ME = "invitation_to_me"
        const val INVITATION_FROM_ME = "invitation_from_me"

        /**
         * Each read walks globalDataJSON again, so changes to that data show on the next access;
         * nothing is cached here.
         */
        val relativeInfo: String
            get() = JSONParser.get().globalDataJSON.getJSONObject("relative_invitation").getString("relative_info")

        val patientInfo: String
            get() = JSONParser.get().globalDataJSON.getJSONObject("relative_invitation").getString("patient_info")

        /**
         * Uses the given id directly as a key inside the menu_items_modules_descriptions object of
         * the same global data.
         */
        fun moduleDescription(moduleId: String): String {
            return JSONParser.get().globalDataJSON.getJSONObject("menu_items_modules_descriptions").getString(moduleId)
        }

    }
}
