/*
 * Uploads the file, which the download step wrote earlier, to the server as a multipart form for
 * one uuid, after an upload_start request. Both requests run synchronously. The file is deleted
 * only when both calls return without throwing; if one throws, the file stays and the error is
 * only logged.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.util.Log

import dk.pridenex.mitforloeb.util.HttpClientSingleton

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class UploadTest(private val file: File, private val uuid: String, private val url: String) {
    fun run(){
        try{
            val client = HttpClientSingleton.client
            client.newCall(
                Request.Builder().url("$url/$uuid/upload_start")
                    .build()
            ).execute().use { response ->
                response.body()!!.close()
            }

            // The file goes in the form field "file" under its own name, with an image/png media
            // type.
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file", file.name,
                    RequestBody.create(MediaType.parse("image/png"), file)
                )
                .build()

            client.newCall(
                Request.Builder().url("$url/$uuid/upload")
                    .post(requestBody)
                    .build()
            ).execute().use { response ->
                response.body()!!.close()
            }

            file.delete()
        } catch (e: Exception){
            Log.e("UPLOAD ERROR", e.message.toString())
        }
    }
}
