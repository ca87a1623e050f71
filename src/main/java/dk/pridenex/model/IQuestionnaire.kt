/*
 * Shared contract for questionnaire models: raw JSON, type, titles, patient group, sharing state
 * and cpr. It also has a default check that the JSON's format version is one this app reads.
 */
package dk.pridenex.model

import org.json.JSONObject

interface IQuestionnaire {
    var json: String
    var type: String
    var title: String
    var patientGroupId: Long
    val patientGroupTitle: String?
    var shared: Boolean
    var confirmationText: String?
    var cpr: String
    val titleWithShared: String?
    fun isFormatVersionSupported(): Boolean {
        // Format versions this app can read.
        val data = JSONObject(json)
        // get throws JSONException if "format_version" is absent. Only a string matches the list,
        // so a numeric 1.0 would be a Double and is not found.
        val formatVersion = data["format_version"]
        return arrayOf("1.0", "1.1", "2.0", "2.2", "2.4", "2.6", "3.0", "3.2", "3.4", "3.6", "3.8", "4.0", "4.2", "21.2.3").contains(formatVersion)
    }
}
