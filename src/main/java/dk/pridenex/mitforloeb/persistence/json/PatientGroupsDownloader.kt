/*
 * Downloads a zip of hospital and patient-group data into the app's files directory as
 * patient_groups.zip and extracts it into the patient_groups folder. One AsyncTask is kept and
 * replaced only after it has finished, because an AsyncTask instance cannot be executed twice.
 * Outside the test environment, the download is skipped while a task is running or while the saved
 * zip is younger than five minutes. If the download fails, the bundled raw resource is copied in
 * its place. Afterwards the UI shows either the hospital selector or a refreshed drawer, and icon
 * downloads start.
 */
package dk.pridenex.mitforloeb.persistence.json

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.controllers.PersistenceController
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.images.IconDownloader
import dk.pridenex.mitforloeb.persistence.zip.Unzipper
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.util.ContextUtil
import okhttp3.Request
import okio.Okio
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date

class PatientGroupsDownloader(
    private val context: Context,
    private val url: String,
    private val showProgressDialog: Boolean = true
) {
    /**
     * Created eagerly so that startDownload always has a task whose status it can inspect.
     */
    private var currentDownloader: PatientGroupsDownloader.DownloadZipAsync = DownloadZipAsync(context, url, showProgressDialog)

    fun startDownload() {

        // Here we download a single zip file containing the hospital and group information,
        // then call the Unzipper to extract the content to the patient_groups folder
        if (MainActivity.isTestEnvironment()) {
            // In the test environment no running or age check is made, and the test resource is
            // copied on the calling thread before the task starts.
            if (currentDownloader.status == AsyncTask.Status.FINISHED) {
                currentDownloader = DownloadZipAsync(context, url, showProgressDialog)
            }
            currentDownloader.loadZipFromRawResources("patient_groups_test")
        } else {
            // Repeated calls within five minutes of the last saved zip, or during a running
            // download, do nothing.
            if (currentDownloader.status == AsyncTask.Status.RUNNING||
                youngerThenFiveMin()) {
                return
            }
            if (currentDownloader.status == AsyncTask.Status.FINISHED) {
                currentDownloader = DownloadZipAsync(context, url, showProgressDialog)
            }
        }

        currentDownloader.execute(url)
    }

    private fun youngerThenFiveMin(): Boolean {
        // File.lastModified returns 0 for a missing file, which counts as old so that a first
        // download proceeds. For example, a zip written 3 minutes ago gives 180000 ms, which is
        // below 300000, so the method returns true.
        val file = File(context.filesDir.toString() + "/patient_groups.zip")
        val lastModified = file.lastModified()
        if (lastModified == 0L) {
            return false
        }
        val calLastModified = Calendar.getInstance()
        calLastModified.time = Date(file.lastModified())
        val calNow = Calendar.getInstance()
        return calNow.timeInMillis - calLastModified.timeInMillis < 5 * 60 * 1000
    }

    private class DownloadZipAsync(private val context: Context, private val url: String, private val showProgressDialog: Boolean) : AsyncTask<String, Unit, Unit>() {

        private var mProgressDialog: ProgressDialog? = null
        private var success: Boolean = false

        /**
         * Runs on a background thread and streams the response body into patient_groups.zip. It
         * sets success only for a successful response that has a body, then unzips whichever zip
         * ended up on disk.
         */
        override fun doInBackground(vararg urls: String) {

            val client = HttpClientSingleton.client
            val request = Request.Builder().url(url).build()

            try {
                val response = client.newCall(request).execute()
                // The outer use closes the response and the inner use closes the file sink, even
                // if writing throws.
                response.use {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        val sink = Okio.buffer(Okio.sink(File(context.filesDir.toString(), "patient_groups.zip")))
                        sink.use { it.writeAll(body.source()) }
                        success = true
                    }
                }
            } catch (e: IOException) {
                Log.e("PatientGroupsDownloader", "Download failed - stacktrace:")
                e.printStackTrace()
            }

            // Covers both an unsuccessful response and a caught IOException by overwriting the zip
            // with the bundled default resource.
            if (!success) {
                loadZipFromRawResources()
            }

            val unzipper = Unzipper()
            unzipper.unzip(context.filesDir.toString() + "/patient_groups.zip", context.filesDir.toString() + "/patient_groups")

        }

        /**
         * Requires the context to be a MainActivity. The dialog is built even when
         * showProgressDialog is false, because onPostExecute dismisses it unconditionally.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            (context as MainActivity).runOnUiThread {
                // Show loading dialog while downloading/unpacking
                mProgressDialog = ProgressDialog(context)
                mProgressDialog!!.setMessage("Henter data...")
                mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                mProgressDialog!!.setCancelable(true)
                if (showProgressDialog) {
                    mProgressDialog!!.show()
                }
            }
        }

        /**
         * Runs on the UI thread after unzipping. A failed dismiss is caught so that the routing
         * below still runs.
         */
        override fun onPostExecute(result: Unit) {
            // onPostExecute displays the results of the AsyncTask.
            try {
                mProgressDialog!!.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

            // Users without a course are sent to the hospital selector with the drawer locked.
            // Other users get a refreshed navigation drawer.
            if (!User.current.hasCourse()) {
                // Disabled sliding to side navigation, when viewing the hospital selector
                NavigationDrawerFragment.lockDrawer()
                // Display the hospital selector information
                PersistenceController.get(context).displayHospitalSelector()
            } else {
                PersistenceController.get(context).updateNavigationDrawer()
            }
            IconDownloader(context).startDownload()
        }

        /**
         * Copies the named raw resource into filesDir as name.zip in 8 KB chunks, looking up its
         * id by name in the package given by ContextUtil. The default name writes
         * patient_groups.zip, the same file the unzip step reads.
         */
        fun loadZipFromRawResources(filename: String = "patient_groups") {

            val filePath = File(context.filesDir, "$filename.zip")
            context.resources.openRawResource(context.resources.getIdentifier(filename, "raw", ContextUtil.getPackageName())).use { inputStream ->
                FileOutputStream(filePath).use { fos ->
                    val buf = ByteArray(8192)
                    var len: Int = inputStream.read(buf)
                    while (len != -1) {
                        fos.write(buf, 0, len)
                        len = inputStream.read(buf)
                    }
                    fos.flush()
                }
            }
        }
    }
}
