/*
 * Downloads one file, named by URL in the intent extras, into a target directory under a given
 * name, then broadcasts a fixed 100-of-100 status with the action string TAG. The request runs
 * synchronously on the IntentService worker thread through the shared client. The whole body is
 * read into memory and written in one go. The same status broadcast is sent on each handled path:
 * success, HTTP failure, network error, an existing file or a write error. Receivers therefore
 * learn only that handling ended.
 */
package dk.pridenex.mitforloeb.persistence.videos.messages

import android.app.IntentService
import android.content.Intent
import android.util.Log
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Request

class VideoDownloadService : IntentService(SERVICE_NAME) {
    companion object {
        private const val SERVICE_NAME = "VideoDownload"
        private const val TAG = "dk.pridenex.mitforloeb.persistence.videos.messages"
        const val FILE_NAME = "file_name"
        const val DOWNLOAD_URL = "download_url"
        const val FILES_DIR = "files_dir"
    }

    override fun onHandleIntent(intent: Intent?) {
        val targetDir = intent?.getStringExtra(FILES_DIR)
        val fileName = intent?.getStringExtra(FILE_NAME)
        val downloadUrl = intent?.getStringExtra(DOWNLOAD_URL)

        val fileOutputDirectory = File(targetDir)
        if (!fileOutputDirectory.exists()) {
            fileOutputDirectory.mkdirs()
        }

        val request = Request.Builder()
            .url(downloadUrl)
            .build()

        val unauthenticatedClient = HttpClientSingleton.client
        val downloadResponse = try {
            unauthenticatedClient.newCall(request).execute()
        } catch (e: IOException) {
            Log.e("VIDEO DOWNLOAD ERROR", "Failed to download file: " + e)
            publishStatus(100, 100)
            return
        }

        if (!downloadResponse.isSuccessful) {
            Log.e("VIDEO DOWNLOAD ERROR", "Failed to download file: " + downloadResponse)
            downloadResponse.close()
        } else {
            val targetFile = File(fileOutputDirectory.path + '/' + fileName)

            // createNewFile returns false when the file already exists, so the response is closed
            // unread and the existing file is left as it is.
            if (!targetFile.createNewFile()) {
                downloadResponse.close()
                publishStatus(100, 100)
                return
            }

            val targetFileStream = FileOutputStream(targetFile)

            try {
                targetFileStream.use { it.write(downloadResponse.body()?.bytes()) }
            } catch (e: IOException) {
                // Removes the partly written file so that a later run can create it anew, since
                // createNewFile would otherwise refuse.
                targetFile.delete()
                Log.e("VIDEO DOWNLOAD ERROR", "Failed to write file: " + e)
            }

            downloadResponse.body()?.close()
        }

        publishStatus(100, 100)
    }

    private fun publishStatus(bytesRead: Int, totalBytes: Int) {
        val intent = Intent(VideoDownloadService.TAG)
        intent.putExtra("read", bytesRead)
        intent.putExtra("total", totalBytes)
        sendBroadcast(intent)
    }
}
