/*
 * Gson-mapped, Serializable note with text content, tied to a patient group id and a CPR string,
 * returning its own server name and v15 path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class PsychNote : BackendModel(), Serializable {

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("title")
    var title: String = ""

    /**
     * The goal_uuid and task_uuid keys echo the uuid fields of PsychGoal and PsychTask; both start
     * as empty strings, not null.
     */
    @SerializedName("goal_uuid")
    var goalUUID: String = ""

    @SerializedName("task_uuid")
    var taskUUID: String = ""

    @SerializedName("content")
    var content: String = ""

    override fun server_name(): String {
        return "psych_note"
    }

    override fun url_path(): String {
        return "/v15/psych_notes"
    }
}
