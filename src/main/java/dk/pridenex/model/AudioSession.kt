/*
 * Describes one recorded audio session on the backend. The name and URL path it gives to
 * BackendModel are returned from the two overrides, and Gson maps the timestamps, duration,
 * patient relation and clinician by their serialized names. audioUrl builds a link to fetch the
 * session for the current user.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import java.util.Date

class AudioSession : BackendModel() {
    override fun server_name(): String {
        return "audio_session"
    }

    override fun url_path(): String {
        return "/v12/audio_sessions"
    }

    @SerializedName("ended_at")
    var endedAt: Date? = null

    @SerializedName("started_at")
    var startedAt: Date? = null

    @SerializedName("uploaded_at")
    var uploadedAt: Date? = null

    @SerializedName("duration")
    var duration: String = ""

    @SerializedName("patient_relation_id")
    var patientRelationId: Long = 0

    @SerializedName("clinician")
    var clinician: String = ""

    /**
     * If there is no current patient group, the string template inserts the text "null" as the
     * base URL. The session key goes in a query parameter.
     */
    fun audioUrl(): String {
        val currentPatientGroup = User.Factory.getCurrent().currentPatientGroup
        val baseGroupUrl = if (currentPatientGroup != null) currentPatientGroup.apiUrl else null

        return "$baseGroupUrl/v12/audio_sessions/$serverID?session_key=${User.Factory.getCurrent().sessionKey}"
    }
}
