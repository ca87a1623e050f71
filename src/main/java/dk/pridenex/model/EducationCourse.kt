/*
 * Maps an education course record from JSON names onto fields, mostly nullable, and gives the base
 * model its server name and URL path.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

class EducationCourse: BackendModel() {

    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("disclaimer") var disclaimer: String? = null
    @SerializedName("team_name") var teamName: String? = null
    @SerializedName("patient_group_id") var patientGroupId: Long = 0
    @SerializedName("cpr") var cpr: String? = null

    /**
     * Lists every mapped field, cpr included; a null field prints as the text null.
     */
    override fun toString(): String {
        return "EducationCourse(title=$title, description=$description, disclaimer=$disclaimer, teamName=$teamName, patientGroupId=$patientGroupId, cpr=$cpr)"
    }
    override fun server_name(): String {
        return "education_course"
    }

    override fun url_path(): String {
        return "v7/education_courses"
    }
}
