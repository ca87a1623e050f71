/*
 * Backend model for a severity entry tied to an episode and a cpr, with its JSON field names,
 * server name and URL path. It also supplies the severity choices from the shared "hae" section of
 * the parser's global data. Equality and hashing cover the episode, value, both dates and cpr.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.json.JSONParser

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class HaeSeverity : BackendModel() {

    @SerializedName("episode_id")
    var episodeId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("value")
    var value: Int = 0

    @SerializedName("changed_at")
    var changedAt: Date? = null

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String = ""

    override fun server_name() : String {
        return "hae_severity"
    }

    override fun url_path() : String {
        return "v15/hae_severities";
    }

    /**
     * Copies each string of the "severities" array, in order. For example, ["a","b"] gives a list
     * of two. If the "hae" section is missing, haeJSON returns an empty object and getJSONArray
     * throws JSONException.
     */
    fun severities(): List<String> {
        val severitiesArray = haeJSON().getJSONArray("severities")
        val severities = mutableListOf<String>()

        for (i in 0 until severitiesArray.length()) {
            severities.add(severitiesArray.getString(i))
        }

        return severities
    }

    /**
     * Returns the parser's global "hae" object. On JSONException it prints the trace and returns
     * an empty object, so the failure shows up as a missing-key error in the caller's own lookup.
     */
    private fun haeJSON(): JSONObject {
        try {
            return JSONParser.get().globalDataJSON.getJSONObject("hae")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return JSONObject()
    }

    /**
     * Requires the exact same runtime class. relativeName is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as HaeSeverity

        if (episodeId != other.episodeId) return false
        if (value != other.value) return false
        if (changedAt != other.changedAt) return false
        if (deletedAt != other.deletedAt) return false
        if (cpr != other.cpr) return false

        return true
    }

    /**
     * Mixes the same fields that equals compares, so equal records get equal hashes. A null date
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = episodeId.hashCode()
        result += 31 * result + value
        result += 31 * result + (changedAt?.hashCode() ?: 0)
        result += 31 * result + (deletedAt?.hashCode() ?: 0)
        result += 31 * result + cpr.hashCode()
        return result
    }


}
