/*
 * A Gson-mapped message in a patient-doctor thread. unread and author derive their results from
 * fromPatient, readAt and doctorName, and markAsRead records the read time and saves it.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import java.util.Date

class PatientResponsibleDoctorMessage : BackendModel() {
    @SerializedName("content")
    var content: String? = null

    @SerializedName("course_id")
    var courseId: Long? = null

    @SerializedName("sent_at")
    var sentAt: Date? = null

    @SerializedName("doctor_name")
    var doctorName: String? = null

    @SerializedName("doctor_username")
    var doctorUsername: String? = null

    @SerializedName("from_patient")
    var fromPatient: Boolean = false

    @SerializedName("read_at")
    var readAt: Date? = null

    @SerializedName("uuid")
    var uuid: Boolean = false


    /**
     * Messages the patient sent never count as unread, whatever readAt holds.
     */
    fun unread() = readAt == null && !fromPatient

    fun author() = if (fromPatient) "Fra Mig" else "Fra $doctorName"

    /**
     * Sets readAt to the current time, then calls makeDirty before save. After this, unread()
     * returns false.
     */
    fun markAsRead() {
        readAt = Date()
        makeDirty()
        save()
    }

    override fun server_name(): String {
        return "patient_responsible_doctor_message"
    }

    override fun url_path(): String {
        return "v16/patient_responsible_doctor_messages/"
    }
}
