/*
 * Uploads a message's video file as a multipart POST through Retrofit and reports upload progress
 * by broadcast. pushPendingUploads reads the queued message uuids, looks up each Message and
 * starts this service with an intent built by makeIntent. onHandleIntent unpacks those extras,
 * wraps the file in a request body that broadcasts whole-percent progress while it is written, and
 * enqueues the call. A failed call or a non-success status puts the message's uuid back on the
 * PendingVideoUploads stack. The state shared between runs is therefore that stack and the Message
 * rows, found by uuid or server_id.
 */
package dk.pridenex.mitforloeb.persistence.videos.messages

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.Message
import dk.pridenex.model.PendingVideoUploads
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import java.io.File
import okio.BufferedSink
import okio.Okio
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

class VideoUploadService : IntentService("VideoUpload") {
    companion object {
        const val TAG = "dk.pridenex.mitforloeb.persistence.videos.messages.upload"
        const val FILE_PATH = "file_path"
        const val SERVER_ID = "message_id"
        const val SESSION_KEY = "session_key"
        const val CPR = "cpr"
        const val BASE_URL = "base_url"

        /**
         * Packs everything the worker needs into extras, taking the session key and cpr from
         * User.current when the intent is built. The server id travels as a string because it is
         * used both in the URL path and as a form field.
         */
        private fun makeIntent(context: Context, message: Message): Intent {
            val intent = Intent(context, VideoUploadService::class.java)

            intent.putExtra(FILE_PATH, message.videoFilePath)
            intent.putExtra(SERVER_ID, message.serverID.toString())
            intent.putExtra(SESSION_KEY, User.current.sessionKey)
            intent.putExtra(CPR, User.current.cpr)
            intent.putExtra(BASE_URL, context.getString(R.string.base_url))

            return intent
        }

        /**
         * Starts one upload service per pending message. Each uuid is removed from the pending
         * stack right after its service starts; a failed upload puts it back. first() throws if
         * no Message row has that uuid.
         */
        fun pushPendingUploads(context: Context) {
            if (!PendingVideoUploads.getInstance().anyPending()) {
                return
            }

            // toList copies the uuids first, so removing entries from the stack inside the loop
            // does not change the collection being walked.
            for (messageUUID in PendingVideoUploads.getInstance().getMessages().toList()) {
                val message: Message = SugarRecord.find(Message::class.java, "uuid = ?", messageUUID).first()
                val pushIntent = makeIntent(context, message)
                context.startService(pushIntent)

                PendingVideoUploads.getInstance().removeMessageFromStack(messageUUID)
            }
        }
    }

    /**
     * Retrofit endpoint for uploading the video of a message, served under the v15 API path.
     */
    interface VideoUploadApiService {
        /**
         * messageId fills the {id} path segment, and session_key and cpr go in the query string.
         * The server id, file name and cpr are also sent as form parts next to the video.
         */
        @Multipart
        @POST("messages/{id}/upload_video")
        fun uploadVideoToServer(
                @Path("id") messageId: String,
                @Query("session_key") sessionKey: String,
                @Query("cpr") cpr: String,
                @Part("message[server_id]") serverId: RequestBody,
                @Part("message[file_name]") fileName: RequestBody,
                @Part("message[cpr]") messageCpr: RequestBody,
                @Part video: MultipartBody.Part
        ): Call<ResponseBody>
    }

    override fun onHandleIntent(intent: Intent?) {
        // Each extra is required: a missing one throws at its !! before any request is made.
        val videoFilePath: String = intent!!.getStringExtra(FILE_PATH)!!
        val videoFile = File(videoFilePath)
        val messageID: String = intent.getStringExtra(SERVER_ID)!!
        val sessionKey: String = intent.getStringExtra(SESSION_KEY)!!
        val cpr: String = intent.getStringExtra(CPR)!!
        // Retrofit resolves relative paths against a base URL ending in '/', so the call goes to
        // <base>v15/messages/{id}/upload_video.
        val enpointURL: String = intent.getStringExtra(BASE_URL)!! + "v15/"

        // fileBody is never sent itself; it only supplies the content type and the file length
        // that videoPart reuses.
        val fileBody = RequestBody.create(MediaType.parse("video/*"), videoFile);
        // Sends the written share of the file as "progress" for the row whose server id matches.
        val videoPart = object : RequestBody() {
            override fun contentType() = fileBody.contentType()
            override fun contentLength() = fileBody.contentLength()
            override fun writeTo(sink: BufferedSink) {
                Okio.source(videoFile).use { source ->
                    var written = 0L
                    var percent = -1
                    while (true) {
                        // Reads at most 8192 bytes straight into the sink's buffer, and emit
                        // pushes them on, so the whole file is never held in memory.
                        val read = source.read(sink.buffer(), 8192)
                        if (read == -1L) break
                        written += read
                        sink.emit()
                        // Integer percent of the file written so far: for a 20000-byte file the
                        // steps give 8192*100/20000 = 40, then 81, then 100. An empty file reaches
                        // the break first, so no progress is sent.
                        val now = (written * 100 / contentLength()).toInt()
                        // Broadcasts only when the whole percent changes, so at most one message
                        // goes out per percent value.
                        if (now != percent) {
                            percent = now
                            publishProgress(messageID, now)
                        }
                    }
                }
            }
        }

        val video =
                MultipartBody.Part.createFormData("video", videoFile.name, videoPart);

        // The text fields go as plain part bodies with this media type, and the file name is the
        // name on disk, not the path.
        val messageServerId = RequestBody.create(MediaType.parse("multipart/form-data"), messageID);
        val messageFileName = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile.name);
        val messageCpr = RequestBody.create(MediaType.parse("multipart/form-data"), cpr);

        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(enpointURL)
                .build()

        val uploadService = retrofit.create(VideoUploadApiService::class.java);

        val uploadToServer = uploadService.uploadVideoToServer(messageID, sessionKey, cpr, messageServerId, messageFileName, messageCpr, video)

        // enqueue is asynchronous, so onHandleIntent returns before the upload finishes.
        // onResponse runs for any HTTP status, error codes included. A failure puts the message
        // back on the pending stack, so the next message sync tries again.
        uploadToServer.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("VIDEO UPLOAD ERROR", t.message.toString())
                // The message is found by server id, and when no row matches, nothing is requeued.
                SugarRecord.find(Message::class.java, "server_id = ?", messageID).firstOrNull()?.let {
                    PendingVideoUploads.getInstance().addMessageToStack(it.uuid)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Non-2xx statuses are routed through onFailure, so they also requeue the message.
                if (!response.isSuccessful) return onFailure(call, Throwable(response.toString()))
                Log.d("VIDEO UPLOAD SUCCESS", videoFile.name + " was uploaded!")
            }

        })
    }

    /**
     * Runs on the thread that writes the request body; receivers filter on action TAG and match
     * rows by the server_id extra.
     */
    private fun publishProgress(serverId: String, progress: Int) {
        val intent = Intent(TAG)
        intent.putExtra("server_id", serverId)
        intent.putExtra("progress", progress)
        sendBroadcast(intent)
    }
}
