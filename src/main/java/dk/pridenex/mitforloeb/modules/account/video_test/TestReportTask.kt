/*
 * Runs the download, upload and UDP tests in order on a background thread, then fetches the
 * server's report for the same uuid and hands it to a listener on the UI thread. The download
 * writes the cache file "temp", and the upload sends and then deletes it, so that order is needed.
 * Each test logs its own errors, so the report is still requested after a failed test.
 */
package dk.pridenex.mitforloeb.modules.account.video_test

import android.content.Context
import android.os.AsyncTask

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.VideoTestReport

import java.io.File

import okhttp3.Request

import org.json.JSONObject

class TestReportTask(val context: Context, val uuid: String): AsyncTask<String, Unit, VideoTestReport>() {
    private var onTestDoneListener: OnTestDoneListener? = null

    override fun doInBackground(vararg args: String?): VideoTestReport {
        val url = context.getString(R.string.speed_test_url)
        val cacheDir = context.cacheDir
        val tempFile = File(cacheDir, "temp")

        val downloadTest = DownloadTest(tempFile, uuid, url)
        downloadTest.run()

        val uploadTest = UploadTest(tempFile, uuid, url)
        uploadTest.run()

        val udpTest = UdpTest(uuid, 3, url)
        udpTest.run()


        return try {
            HttpClientSingleton.client.newCall(
                Request.Builder().url("$url/$uuid/show_report")
                    .build()
            ).execute().use { response ->
                val reportJson = JSONObject(response.body()!!.string())
                response.body()!!.close()
                VideoTestReport(reportJson)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If fetching or parsing the report fails, the result is a VideoTestReport built with
            // no arguments, never null.
            VideoTestReport()
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        // On cancellation onPostExecute is not called, so the listener gets null here instead and
        // must handle a missing report.
        onTestDoneListener?.onReportReady(null)
    }

    override fun onPostExecute(result: VideoTestReport) {
        super.onPostExecute(result)
        onTestDoneListener?.onReportReady(result)
    }


    fun setOnTestDoneListener(listener: OnTestDoneListener) {
        this.onTestDoneListener = listener
    }

    interface OnTestDoneListener {
        fun onReportReady(report: VideoTestReport?)
    }
}
