/*
 * Represents one logged episode with its contact, location, warning, absence and timing fields,
 * which Gson maps from JSON for the BackendModel base. The warnings, locations and medicalContacts
 * methods read their option lists afresh from the hae object of the global data on each call.
 * equals and hashCode treat two episodes as the same when their ten episode fields match.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.json.JSONParser

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class HaeEpisode : BackendModel() {

    override fun server_name(): String = "hae_episode"
    override fun url_path(): String = "v15/hae_episodes"

    @SerializedName("medical_contact")
    var medicalContact: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("location_other")
    var locationOther: String = ""

    @SerializedName("warning")
    var warning: String = ""

    @SerializedName("warning_other")
    var warningOther: String? = ""

    @SerializedName("hours_absence")
    var hoursAbsence: Int = 0

    @SerializedName("trigger")
    var trigger: String? = ""

    @SerializedName("occurred_at")
    var occurredAt: Date? = null

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String = ""

    @SerializedName("relative_name")
    var relativeName: String? = null


    fun warnings(): List<String> {
        val result = mutableListOf<String>()
        val haeJSON = haeJSON().getJSONArray("warnings")

        // The returned list keeps the order of the JSON array.
        for (i in 0 until haeJSON.length()) {
            result.add(haeJSON.getString(i))
        }

        return result
    }

    fun locations(): List<String> {
        val result = mutableListOf<String>()
        val haeJSON = haeJSON().getJSONArray("locations")

        for (i in 0 until haeJSON.length()) {
            result.add(haeJSON.getString(i))
        }

        return result
    }

    fun medicalContacts(): List<String> {
        val result = mutableListOf<String>()
        val haeJSON = haeJSON().getJSONArray("medical_contacts")

        for (i in 0 until haeJSON.length()) {
            result.add(haeJSON.getString(i))
        }

        return result
    }



    /**
     * Falls back to an empty object when hae cannot be read. The callers above then throw
     * JSONException at getJSONArray for their key, rather than failing here.
     */
    private fun haeJSON(): JSONObject {
        var result = JSONObject()

        try {
            result = JSONParser.get().globalDataJSON.getJSONObject("hae")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * relativeName is not compared, and neither is any state of the superclass, so two episodes
     * that differ only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, a subclass instance never equals a plain
        // HaeEpisode.
        if (other?.javaClass != javaClass) return false

        other as HaeEpisode

        if (medicalContact != other.medicalContact) return false
        if (location != other.location) return false
        if (locationOther != other.locationOther) return false
        if (warning != other.warning) return false
        if (warningOther != other.warningOther) return false
        if (hoursAbsence != other.hoursAbsence) return false
        if (trigger != other.trigger) return false
        if (occurredAt != other.occurredAt) return false
        if (deletedAt != other.deletedAt) return false
        if (cpr != other.cpr) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same ten fields that equals compares, using zero in place of null ones, so
        // equal episodes get equal hashes.
        var result = medicalContact.hashCode()
        result += 31 * result + location.hashCode()
        result += 31 * result + locationOther.hashCode()
        result += 31 * result + warning.hashCode()
        result += 31 * result + (warningOther?.hashCode() ?: 0)
        result += 31 * result + hoursAbsence
        result += 31 * result + (trigger?.hashCode() ?: 0)
        result += 31 * result + (occurredAt?.hashCode() ?: 0)
        result += 31 * result + (deletedAt?.hashCode() ?: 0)
        result += 31 * result + cpr.hashCode()
        return result
    }
}
