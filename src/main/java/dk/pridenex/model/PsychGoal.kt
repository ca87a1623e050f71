/*
 * Gson-mapped goal record, Serializable so it can be written as a Java object stream, whose
 * overrides return its server name and v15 path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class PsychGoal: BackendModel(), Serializable {

    @SerializedName("activate")
    var activate: Boolean = false

    @SerializedName("active")
    var active: Boolean = false

    /**
     * completed and tried are Ints defaulting to 0, whereas PsychTask keeps Dates under
     * completed_at and tried_at.
     */
    @SerializedName("completed")
    var completed: Int = 0

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("tried")
    var tried: Int = 0

    /**
     * The non-null strings below start as empty strings rather than null.
     */
    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("uuid")
    var uuid: String = ""

    @SerializedName("title")
    var title: String = ""

    @SerializedName("stair")
    var stair: String = ""

    override fun server_name(): String {
        return "psych_goal"
    }

    override fun url_path(): String {
        return "/v15/psych_goals"
    }
}
