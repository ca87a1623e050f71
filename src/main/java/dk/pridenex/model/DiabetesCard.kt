/*
 * Maps a diabetes card record onto three nullable strings, including the patient relation id kept
 * as text, and gives the base model its server name and URL path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

class DiabetesCard : BackendModel() {

    @SerializedName("cpr") var cpr: String? = null
    @SerializedName("pdf") var pdf: String? = null
    @SerializedName("patient_relation_id") var patientRelationId: String? = null

    override fun server_name(): String {
        return "diabetes_card"
    }

    override fun url_path(): String {
        return "v14/diabetes_cards"
    }
}
