/*
 * Maps an education course template onto nullable fields plus a group id defaulting to 0; being
 * Serializable, an instance can go through Java serialization.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EducationCourseTemplate: BackendModel(), Serializable {

    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("disclaimer") var disclaimer: String? = null
    @SerializedName("patient_group_id") var patientGroupId: Long = 0
    @SerializedName("cpr") var cpr: String? = null

    override fun server_name(): String {
        return "education_course_templates"
    }

    override fun url_path(): String {
        return "v7/education_course_templates"
    }
}
