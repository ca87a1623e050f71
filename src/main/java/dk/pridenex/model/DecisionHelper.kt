/*
 * Maps a decision-helper record, keyed by patient relation, from JSON names onto fields and gives
 * the base model its server name and URL path; current() reads the stored ones.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

class DecisionHelper: BackendModel() {

  @SerializedName("patient_relation_id") var patientRelationId: Long = 0
  @SerializedName("cpr") var cpr: String = ""
  @SerializedName("name") var name: String = ""
  @SerializedName("version") var version: String = ""
  @SerializedName("cards") var cards: String = ""

  override fun server_name(): String {
    return "decision_helpers"
  }

  override fun url_path(): String {
    return "v20/decision_helpers"
  }

  companion object {

    fun current(): List<DecisionHelper> {
      // An empty list is returned when no patient relation is selected or the user is a relative,
      // so the !! below is only reached with a non-null current.
      if (PatientRelation.current == null || User.isRelative()) return listOf()

      return find(DecisionHelper::class.java, "patient_relation_id = ?", PatientRelation.current!!.serverID.toString())
    }

  }
}
