/*
 * Gson-mapped notification that counts as unread while readAt is null, with helpers that load
 * every stored RelativeNotification through SugarRecord to count the unread ones.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class RelativeNotification: BackendModel(), IRelative {

    @SerializedName("relative_cpr")
    var relativeCpr: String? = null

    @SerializedName("relative_name")
    var relativeName: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("read_at")
    var readAt: Date? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    override fun server_name(): String {
        return "relative_notification"
    }

    override fun url_path(): String {
        return "v18/relative_notifications"
    }

    fun unread(): Boolean {
        return readAt == null
    }

    /**
     * Reads all saved rows whichever instance calls it, so the result does not depend on this
     * object's own fields.
     */
    fun notifications(): List<RelativeNotification> {
        return SugarRecord.listAll(RelativeNotification::class.java)
    }

    fun badgeCount(): Int {
        return notifications().filter { it.unread() }.size
    }
}
