/*
 * Downloads the server's test payload for one uuid into a local file, then tells the server the
 * download is done. run() streams the response body to the file in 8192-byte chunks and sends
 * download_complete only after that first call returns. Any exception in either step is logged and
 * swallowed, so callers get no signal of failure.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.util.Log

import dk.pridenex.mitforloeb.util.HttpClientSingleton

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.Request

class DownloadTest(private val file: File, private val uuid: String, private val url: String) {
    fun run() {
        try {
            val client = HttpClientSingleton.client
            client.newCall(
                Request.Builder().url("$url/$uuid/download")
                    .build()
            ).execute().use { response ->
                val inputStream = BufferedInputStream(response.body()!!.byteStream())
                FileOutputStream(file).use { outputStream ->
                var read: Int
                val bufferSize = 8192
                val bytes = ByteArray(bufferSize)
                // read() returns -1 at end of stream, and each write uses only the first read
                // bytes because the last chunk may fill the buffer only partly.
                while (inputStream.read(bytes).also { read = it } != -1) {
                    outputStream.write(bytes, 0, read)
                }
                outputStream.flush()
                outputStream.close()
                }
                inputStream.close()
                response.body()!!.close()
            }

            client.newCall(
                Request.Builder().url("$url/$uuid/download_complete").build()
            ).execute().use { response ->
                response.body()!!.close()
            }
        } catch (e: Exception) {
            Log.e("DOWNLOAD ERROR", e.message.toString())
        }
    }

}
