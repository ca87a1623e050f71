/*
 * Extends Appointment with a deletion timestamp and its own server name and leading-slash v15
 * path.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import java.util.Date

class PrivateAppointment: Appointment() {
    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    override fun server_name(): String {
        return "private_appointment"
    }

    override fun url_path(): String {
        return "/v15/private_appointments"
    }
}
