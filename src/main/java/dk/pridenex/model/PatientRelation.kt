/*
 * Holds one patient-to-patient-group link as Gson-mapped fields and turns it into display text.
 * Both text methods look up the PatientGroup by patientGroupId and fall back to empty strings when
 * no group is found. server_name and url_path name the backend resource for this model.
 */
package dk.pridenex.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.util.Date

class PatientRelation : BackendModel() {
    @SerializedName("api_url")
    var apiUrl: String? = null
    @SerializedName("patient_group_id")
    var patientGroupId: Long = 0
    @SerializedName("patient_group_code")
    var patientGroupCode: String = ""
    @SerializedName("patient_group_name")
    var patientGroupName: String = ""
    @SerializedName("cpr")
    var cpr: String? = null
    @SerializedName("started_at")
    var startedAt: Date? = null
    @SerializedName("ended_at")
    var endedAt: Date? = null

    private fun getPatientGroup() = PatientGroup.findById(patientGroupId)

    fun displayName(): SpannableString {
        val patientGroup = getPatientGroup()
        // Builds three lines: the group name, the primary hospital and the primary department,
        // with the first two ending in a space before the newline. Without a group, the last two
        // lines are empty.
        val name = SpannableString(patientGroupName + " \n" + (patientGroup?.primaryHospital ?: "") + " \n" + (patientGroup?.primaryDepartment ?: ""))
        // Bold covers only the name's characters, so "Kardio" gets a span from 0 to 6 and the
        // hospital and department lines stay regular.
        name.setSpan(StyleSpan(Typeface.BOLD), 0, patientGroupName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return name
    }

    fun patientGroupWithHospital(): String {
        val patientGroup = getPatientGroup()
        // Newlines in the hospital become spaces, so the result is a single line. With no group
        // the result starts with " - ", for example " - Kardio".
        return (patientGroup?.hospital?.replace("\n", " ") ?: "") + " - " + patientGroupName
    }

    override fun toString(): String {
        return "PatientRelation{" +
                "apiUrl='" + apiUrl + '\'' +
                ", patientGroupId='" + patientGroupId + '\'' +
                ", patientGroupCode='" + patientGroupCode + '\'' +
                ", patientGroupName='" + patientGroupName + '\'' +
                ", cpr='" + cpr + '\'' +
                ", startedAt=" + startedAt +
                ", endedAt=" + endedAt +
                '}'.toString()
    }

    override fun server_name(): String {
        return "patient_relation"
    }

    override fun url_path(): String {
        return "v7/patient_relations/"
    }

    companion object {
        /**
         * This is recomputed on every read from the current user, so it reflects whatever relation
         * that user currently holds.
         */
        val current: PatientRelation? get() {
            return User.Factory.getCurrent().currentPatientRelation
        }
    }
}
