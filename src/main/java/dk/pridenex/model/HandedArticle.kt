/*
 * Backend model for an article handed to a patient, with a way to display its PDF. showPDF opens a
 * cached copy from the app's files directory if one exists. Otherwise it downloads the PDF through
 * the shared OkHttp client, authenticated by the current user's session key, while a progress
 * dialog is shown. It then writes the bytes to that same path and opens the file. Every failure
 * path dismisses the dialog and shows a toast on the main thread.
 */
package dk.pridenex.model

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import bridavo.BackendModel

import androidx.fragment.app.FragmentActivity

import com.google.gson.annotations.SerializedName

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.mitforloeb.util.HttpClientSingleton

import dmax.dialog.SpotsDialog

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class HandedArticle : BackendModel() {

    @SerializedName("article_id")
    var articleID: Long = 0

    @SerializedName("article_title")
    var articleTitle: String? = null

    @SerializedName("patient_group_id")
    var patientGroupID: Long = 0

    @SerializedName("patient_group_code")
    var patientGroupCode: String? = null

    @SerializedName("api_url")
    var apiUrl: String? = null

    @SerializedName("handed_at")
    var handedAt: Date? = null

    @SerializedName("handed_by_name")
    var handedBy: String? = null

    @SerializedName("has_pdf")
    var hasPDF: Boolean = false

    @SerializedName("position")
    var position: Int = 0

    @SerializedName("cpr")
    var cpr: String? = null

    override fun url_path(): String {
        return "v20/handed_articles"
    }

    override fun server_name(): String {
        return "handed_article"
    }

    /**
     * Decides between cache and download by whether the file exists. The context must be a
     * FragmentActivity, since it is cast before opening.
     */
    fun showPDF(context: Context) {
        val file = File(filePath(context))

        if (file.exists()) {
            FileUtil.openPublicPDF(context as FragmentActivity, filePath(context))
        } else {
            downloadPDF(context)
        }
    }

    /**
     * Builds the URL from the base_url resource, url_path, serverID and the session key. For
     * example, serverID 42 gives <base>/v20/handed_articles/42/download_pdf?session_key=<key>.
     */
    private fun downloadPDF(context: Context) {
        val url = context.getString(R.string.base_url) + "/" + url_path() + "/" + serverID + "/download_pdf?session_key=" + User.getCurrent().sessionKey
        val request = Request.Builder().url(url).build()
        val client = HttpClientSingleton.client
        // enqueue returns at once, and OkHttp runs the callbacks on a background thread. That is
        // why the toast is posted to the main looper.
        client.newCall(request).enqueue(object : Callback {
            var progressDialog: AlertDialog = SpotsDialog.Builder().setContext(context).build()

            override fun onFailure(call: Call, e: IOException) {
                progressDialog.dismiss()
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "Der skete desværre en fejl ved åbning af PDF", Toast.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    // Routes non-2xx responses through the same failure path after closing the
                    // response. A 404, for example, becomes IOException("HTTP 404").
                    onFailure(call, IOException("HTTP " + response.code()))
                    return
                }
                val input = BufferedInputStream(response.body()?.byteStream())
                val output = FileOutputStream(filePath(context))
                val data = ByteArray(1024)
                try {
                    try {
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while (true) {
                            val count = input.read(data)
                            if (count != -1) {
                                output.write(data, 0, count)
                            } else {
                                break
                            }
                        }

                        output.flush()
                    } finally {
                        // Closes both streams whether the copy finished or threw.
                        output.close()
                        input.close()
                    }
                } catch (e: IOException) {
                    // Removes the partly written file. Otherwise showPDF would later find it,
                    // treat a truncated download as cached and open it.
                    File(filePath(context)).delete()
                    onFailure(call, e)
                    return
                }
                // The dialog is dismissed only after the file is completely written, and just
                // before opening it.
                progressDialog.dismiss()

                FileUtil.openPublicPDF(context as FragmentActivity, filePath(context))
            }

            // Kotlin runs property initializers and init blocks in declaration order.
            // progressDialog must stay declared above this block so it exists when shown.
            init {
                progressDialog.setMessage("Åbner PDF")
                progressDialog.show()
            }
        })
    }

    /**
     * One file per serverID in internal storage. For example, serverID 42 gives
     * <filesDir>/handed_article_42.pdf.
     */
    private fun filePath(context: Context): String {
        return context.filesDir.toString() + "/handed_article_" + serverID + ".pdf"
    }
}
