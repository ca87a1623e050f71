/*
 * Represents a message both as Gson-mapped server data and as local state such as drafts,
 * attachments and video upload progress. Delivery status comes from serverID and read status from
 * readAt. setState folds both with isDraft into a numeric state, so it must be called again after
 * any of them change. Subject lists come either from a passed string or from
 * SharedPreferencesManager, and getImage loads attachment bytes from the local Attachment store by
 * id.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date

class Message : BackendModel(), Comparable<Message> {

    /**
     * Transient
     */
    var isDraft: Boolean = false
    /**
     * Local id of an Attachment row; 0 means none, which getImage treats as no image.
     */
    var messageAttachmentId: Long = 0
    var videoFilePath : String = ""
    var videoUploadProgress : Int = 0
    var attachmentDownloaded: Boolean = false

    var state: Int = 0
        private set

    @SerializedName("deleted_at")
    var deletedAt: Date? = null

    @SerializedName("name_of_user")
    var nameOfUser: String? = null

    @SerializedName("sent_at")
    var sentAt: Date? = null

    @SerializedName("read_at")
    var readAt: Date? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("from_patient")
    var fromPatient: Boolean = false

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("subject")
    var subject: String? = null

    @SerializedName("patient_group_id")
    var patientGroupId: Long? = null

    @SerializedName("cpr")
    var cpr: String? = null

    @SerializedName("uuid")
    var uuid: String? = null

    @SerializedName("thread_uuid")
    var threadUUID: String? = null

    @SerializedName("has_video")
    var hasVideo = false

    @SerializedName("shared_with_ids_string")
    var sharedWith: String = ""

    /**
     * Checks in priority order: a draft gives 1, undelivered gives 2, unread gives 3, otherwise 0.
     * For example, a non-draft with serverID 7 and null readAt gets 3.
     */
    fun setState() {
        this.state = if (isDraft) {
            1
        } else if (!this.isDelivered) {
            2
        } else if (!this.isRead) {
            3
        } else {
            0
        }
    }

    /**
     * Empty input yields null rather than an empty array. Trailing empty pieces are dropped, so
     * "a,b," gives [a, b], while "a,,b" keeps the middle empty entry.
     */
    fun getSubjects(subjects: String): Array<String>? {
        return if (subjects.isEmpty())
            null
        else
            subjects.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
    }

    val disclaimer: String
        get() = SharedPreferencesManager.get().disclaimer

    val isDelivered: Boolean
        get() = (serverID > 0)

    val isRead: Boolean
        get() = (readAt != null)

    /** Orders messages newest first. */
    override fun compareTo(other: Message): Int {
        // Both sentAt values must be non-null, or the !! throws. With this message sent at 2000 ms
        // and the other at 1000 ms, it returns -1 and places this message first.
        return if (other.sentAt!!.time < sentAt!!.time)
            -1
        else if (other.sentAt!!.time == sentAt!!.time)
            0
        else
            1
    }

    /**
     * Same splitting as the one-argument overload, applied to the subjects stored in
     * SharedPreferencesManager; a null or empty stored value gives null.
     */
    fun getSubjects(): Array<String>? {
        val messageSubjects = SharedPreferencesManager.get().messageSubjects
        return if (messageSubjects == null || messageSubjects.isEmpty())
            null
        else
            SharedPreferencesManager.get().messageSubjects!!.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    override fun url_path(): String {
        return "v15/messages"
    }

    override fun getImageFormName(): String {
        return "message[image]"
    }

    override fun getImage(): ByteArray? {
        return if (messageAttachmentId > 0)
            SugarRecord.findById(Attachment::class.java, messageAttachmentId).image
        else
            null
    }

    override fun server_name(): String {
        return "message"
    }

    override fun toString(): String {
        return "Message{" +
                "nameOfUser='" + nameOfUser + '\'' +
                ", sentAt=" + sentAt +
                ", readAt=" + readAt +
                ", content='" + content + '\'' +
                ", subject='" + subject + '\'' +
                ", fromPatient=" + fromPatient +
                ", imageUrl='" + imageUrl + '\'' +
                ", patientGroupId='" + patientGroupId + '\'' +
                ", cpr='" + cpr + '\'' +
                ", isDraft=" + isDraft +
                ", messageAttachmentId=" + messageAttachmentId +
                ", deletedAt=" + deletedAt +
                '}'
    }


}
