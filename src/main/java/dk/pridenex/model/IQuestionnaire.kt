package dk.pridenex.model

import org.json.JSONObject

interface IQuestionnaire {
    fun getJson(): String?
    fun setJson(json: String?)
    fun getType(): String?
    fun setType(type: String?)
    fun getTitle(): String?
    fun setTitle(title: String?)
    fun getPatientGroupId(): Long
    fun setPatientGroupId(patientGroupId: Long)
    fun getPatientGroupTitle(): String?
    fun getShared(): Boolean
    fun setShared(shared: Boolean)
    fun getConfirmationText(): String?
    fun setConfirmationText(confirmationText: String?)
    fun getCpr(): String?
    fun setCpr(cpr: String?)
    fun getTitleWithShared(): String?
    fun isFormatVersionSupported(): Boolean {
        // Format versions this app can read.
        val data = JSONObject(getJson())
        // The value must be a JSON string that matches an entry exactly. A number such as 2.0 does
        // not match the string "2.0", and a missing key throws JSONException.
        val formatVersion = data["format_version"]
        return arrayOf("1.0", "1.1", "2.0", "2.2", "2.4", "2.6", "3.0", "3.2", "3.4", "3.6", "3.8", "4.0", "4.2", "21.2.3").contains(formatVersion)
    }
}
