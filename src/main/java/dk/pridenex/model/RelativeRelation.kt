/*
 * Models a relation between a patient and a relative, synced with the backend and stored locally
 * through SugarRecord. The companion converts between a comma-separated module string and the
 * patient group's filtered, sorted module list, and queries stored relations.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.modules.relatives.RelativeModule
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date

/** Relation between a patient and a relative (pårørende) **/
class RelativeRelation : BackendModel(), IRelative {

    /**
     * The two values the direction field is compared against; the video query below matches the
     * second one.
     */
    companion object {
        const val I_AM_RELATIVE_TO = "i_am_relative_to"
        const val RELATIVE_TO_ME = "relative_to_me"

        /**
         * Starts from the patient group's enabled modules, drops any whose id is in the global
         * disabled list, marks each remaining module enabled only if its id exactly matches an
         * entry in the comma-separated modules, then sorts by title. Example: group modules A, B,
         * C, disabled B, modules "A" gives A enabled and C disabled, ordered by title.
         */
        fun buildRelativeModules(patientGroupId: Long, modules: String): ArrayList<RelativeModule> {
            //filter the patient groups relative modules on the globally disabled relative modules
            val disabledModules = JSONParser.get()
                .getGlobalDataStringArray("relative_disabled_modules")
            val moduleList = PatientGroup.findById(patientGroupId).enabledModules.apply {
                removeAll { disabledModules.contains(it.moduleId) }
            }.also { relList ->
                //set enabled values for the filtered relative modules
                modules.split(",")
                    .also { pg ->
                        relList.forEach { module -> module.enabled = pg.contains(module.moduleId) }
                    }
                //sort by title
                if (relList.size > 1) relList.sortBy { it.title }

            }
            return moduleList
        }

        /**
         * Keeps only the enabled flags: A enabled and C disabled gives "A".
         */
        fun modulesToString(relativeModules: ArrayList<RelativeModule>): String {
            return relativeModules.filter { it.enabled }.joinToString(",") { it.moduleId }
        }

        /**
         * First stored relation with the same cpr and patient group as PatientRelation.current, or
         * null if none; throws if no current patient relation is set.
         */
        val current: RelativeRelation?
            get() = PatientRelation.current!!.let {
                SugarRecord.find(
                    RelativeRelation::class.java,
                    "cpr = ? AND patient_group_id = ?",
                    *arrayOf(it.cpr, it.patientGroupId.toString())
                ).firstOrNull()
            }

        fun findVideoRelatives(): List<RelativeRelation> =
            SugarRecord.find(
                RelativeRelation::class.java,
                "direction = ? AND enabled_modules LIKE '%VideoMeeting%'",
                *arrayOf("relative_to_me")
            )
    }

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("custody")
    var custody = false

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("patient_group_name")
    var patientGroupName = ""

    @SerializedName("direction")
    var direction = ""

    @SerializedName("enabled_modules")
    var enabledModules = ""

    override fun server_name(): String = "relative_relation"

    override fun url_path(): String = "v17/relative_relations"
}
