/*
 * Describes a note that is both a UUID-based backend model and an IMeasurement, so it can sit
 * among measurements. It overrides the interface's note, measuredAt and signedAt but marks them
 * @Ignore. Attachments are tracked locally by attachmentId and a private downloaded flag, and
 * getImage loads the bytes from the Attachment store.
 */
package dk.pridenex.model

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.modules.my_data.IMeasurement
import dk.pridenex.sugarcipherlib.annotation.Ignore

import java.io.Serializable
import java.util.Date

class Note : UuidBackendModel(), Serializable, IMeasurement {

    @SerializedName("title")
    var title: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("written_at")
    var writtenAt : Date? = null
    @SerializedName("deleted_at")
    override var deletedAt : Date? = null
    @SerializedName("api_url")
    var apiUrl : String? = null
    @SerializedName("relative_name")
    var relativeName : String? = null
    @SerializedName("filled_by_user")
    private var filledByUser : String? = null
    var attachmentId : Long = 0

    @SerializedName("has_attachment")
    var hasAttachment : Boolean = false

    /**
     * Differs from url_path's v19/notes, so attachment requests and note requests use separate
     * paths.
     */
    fun attachment_path(): String {
        return "v15/private/notes"
    }

    @SerializedName("cpr")
    override var cpr: String = ""

    @Ignore
    override var note: String = ""

    @Ignore
    override var measuredAt: Date? = null

    @Ignore
    override var signedAt: Date? = null

    private var attachmentDownloaded: Boolean = false

    fun hasDownloadedAttachment(): Boolean {
        return attachmentDownloaded
    }

    fun setHasDownloadedAttachment(attachmentDownloaded: Boolean) {
        this.attachmentDownloaded = attachmentDownloaded
    }

    override fun url_path(): String {
        return "v19/notes"
    }

    override fun getImageFormName(): String {
        return "note[attachment]"
    }

    /**
     * A positive attachmentId whose Attachment has no image throws NullPointerException, while 0
     * returns null. Message.getImage differs, since it passes a null image through.
     */
    override fun getImage(): ByteArray? {
        return if (attachmentId > 0)
            findById(Attachment::class.java, attachmentId).image ?: throw NullPointerException()
        else
            null
    }

    override fun server_name(): String {
        return "note"
    }
}
