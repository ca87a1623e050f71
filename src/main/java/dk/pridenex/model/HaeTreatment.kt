/*
 * Backend model for one treatment entry of an episode: type, impact, adverse effect, medication,
 * batch, dosage and treatment date, with JSON names, server name and URL path. Four methods read
 * pick-lists from the shared "hae" section of the parser's global data through haeJSON. Dosages
 * are looked up per medication, so a medication choice comes before its dosage list. Equality and
 * hashing cover every field except relativeName.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.json.JSONParser

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class HaeTreatment : BackendModel() {

    @SerializedName("episode_id")
    var episodeId: Long = 0

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("treatment_type")
    var treatmentType = ""

    @SerializedName("treatment_impact")
    var treatmentImpact = ""

    @SerializedName("adverse_effect")
    var adverseEffect = ""

    @SerializedName("medication")
    var medication = ""

    @SerializedName("batch_id")
    var batchId = ""

    @SerializedName("dosage")
    var dosage = ""

    @SerializedName("dosage_other")
    var dosageOther = ""

    @SerializedName("treated_at")
    var treatedAt: Date? = null

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("cpr")
    var cpr: String = ""

    override fun server_name(): String {
        return "hae_treatment"
    }

    override fun url_path(): String {
        return "v15/hae_treatments"
    }

    /**
     * Reads "treatment_types". The range 0..length()-1 visits every index and is empty when the
     * array is empty, because 0..-1 has no elements. A missing key throws JSONException, as the
     * annotation declares.
     */
    @Throws(JSONException::class)
    fun types(): List<String> {
        val typesArray = haeJSON().getJSONArray("treatment_types")
        val types = mutableListOf<String>()

        for (i in 0..typesArray.length() - 1) {
            types.add(typesArray.getString(i))
        }
        return types
    }

    /**
     * Same copy as types(), but from the "treatment_impacts" array. It throws JSONException when
     * the key is missing.
     */
    fun impactLevels(): List<String> {
        val typesArray = haeJSON().getJSONArray("treatment_impacts")
        val types = mutableListOf<String>()

        for (i in 0..typesArray.length() - 1) {
            types.add(typesArray.getString(i))
        }
        return types
    }

    /**
     * Same copy from the "medications" array. A value from this list is what availableDosages
     * expects as its key.
     */
    fun availableMedications(): List<String> {
        val typesArray = haeJSON().getJSONArray("medications")
        val types = mutableListOf<String>()

        for (i in 0..typesArray.length() - 1) {
            types.add(typesArray.getString(i))
        }
        return types
    }

    /**
     * "dosages" is an object whose keys are medication names and whose values are arrays. For
     * example, {"m":["a","b"]} with medication "m" gives ["a","b"]. A name that is not an exact
     * key makes getJSONArray throw JSONException.
     */
    fun availableDosages(medication: String): List<String> {
        val dosages = haeJSON().getJSONObject("dosages")
        val typesArray = dosages.getJSONArray(medication)
        val types = mutableListOf<String>()

        for (i in 0..typesArray.length() - 1) {
            types.add(typesArray.getString(i))
        }
        return types
    }

    /**
     * Returns the global "hae" object, or an empty object after printing the trace. Every list
     * method above then fails on its own key lookup.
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
     * Compares the exact runtime class, then all fields except relativeName. The empty-string
     * defaults compare equal to each other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as HaeTreatment

        if (episodeId != other.episodeId) return false
        if (medication != other.medication) return false
        if (treatmentType != other.treatmentType) return false
        if (treatmentImpact != other.treatmentImpact) return false
        if (adverseEffect != other.adverseEffect) return false
        if (batchId != other.batchId) return false
        if (dosage != other.dosage) return false
        if (dosageOther != other.dosageOther) return false
        if (treatedAt != other.treatedAt) return false
        if (deletedAt != other.deletedAt) return false
        if (cpr != other.cpr) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal treatments hash alike. Null dates contribute 0.
     */
    override fun hashCode(): Int {
        var result = episodeId.hashCode()
        result += 31 * result + medication.hashCode()
        result += 31 * result + treatmentType.hashCode()
        result += 31 * result + treatmentImpact.hashCode()
        result += 31 * result + adverseEffect.hashCode()
        result += 31 * result + batchId.hashCode()
        result += 31 * result + dosage.hashCode()
        result += 31 * result + dosageOther.hashCode()
        result += 31 * result + (treatedAt?.hashCode() ?: 0)
        result += 31 * result + (deletedAt?.hashCode() ?: 0)
        result += 31 * result + cpr.hashCode()
        return result
    }


}
