/*
 * A Gson-mapped responsible doctor tied to a course, exposed through IPatientResponsibleDoctor.
 * Its messages are read from the repository by course_id, and badgeCount and showMessageButton
 * both build on that query.
 */
package dk.pridenex.model

import bridavo.BackendModel
import com.google.gson.annotations.SerializedName
import dk.pridenex.mitforloeb.interfaces.IPatientResponsibleDoctor
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory

class PatientResponsibleDoctor : BackendModel(), IPatientResponsibleDoctor {
    @SerializedName("course_name")
    var courseName: String? = null

    @SerializedName("doctor_name")
    var doctorName: String? = null

    @SerializedName("doctor_phone")
    var doctorPhone: String? = null

    @SerializedName("department")
    var departmentName: String? = null

    @SerializedName("hospital")
    var hospitalName: String? = null

    @SerializedName("message_enabled")
    var messageEnabled: Boolean = false

    fun messages(): List<PatientResponsibleDoctorMessage> {
        val repository = RepositoryFactory.getRepository()

        // Filters on message course_id equal to this record's serverID, so the doctor record's
        // server id acts as the course key.
        return repository.find(PatientResponsibleDoctorMessage::class.java, "course_id = ?", arrayOf("$serverID")) as List<PatientResponsibleDoctorMessage>
    }

    fun badgeCount(): Int {
        // Each call queries the repository again. It counts messages that have no readAt and were
        // not sent by the patient.
        return this.messages().filter { it.unread() }.size
    }

    override fun getConnectionTo(): String {
        // courseName must be set before this is called, because a null value throws here.
        return courseName!!
    }

    /**
     * Even when messaging is disabled, a course that already has messages still shows the button.
     * Each call re-runs the message query.
     */
    fun showMessageButton(): Boolean = messageEnabled || messages().isNotEmpty()

    override fun server_name(): String {
        return "patient_responsible_doctor"
    }

    override fun url_path(): String {
        return "v16/patient_responsible_doctors/"
    }
}
