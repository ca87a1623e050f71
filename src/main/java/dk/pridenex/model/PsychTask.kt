/*
 * Gson-mapped, Serializable task record whose progress is kept as nullable Date stamps for due,
 * tried and completed, returning its server name and v15 path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class PsychTask: BackendModel(), Serializable {

    @SerializedName("completed_at")
    var completedAt: Date? = null

    @SerializedName("due_by")
    var dueBy: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("tried_at")
    var triedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String = ""

    /**
     * Uses the same goal_uuid key as PsychNote; like uuid it starts as an empty string rather than
     * null.
     */
    @SerializedName("goal_uuid")
    var goalUUID: String = ""

    @SerializedName("uuid")
    var uuid: String = ""

    @SerializedName("title")
    var title: String = ""

    @SerializedName("description")
    var description: String = ""

    override fun server_name(): String {
        return "psych_task"
    }

    override fun url_path(): String {
        return "/v15/psych_tasks"
    }
}
