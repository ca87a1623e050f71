/*
 * Builds the contact screen's list for the current patient group and reacts to taps on it.
 * loadContent fills the shared items list and starts a background download for each employee photo
 * not yet cached on disk; each finished download asks the view to redraw. onClick dispatches on
 * the type of the tapped item: addresses open a map, telephone numbers open a dialog, and the
 * request entry opens the contact-request screen. The tapped number's index is kept in
 * clickedPosition, so callPhoneNumber dials that same number.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.domain.ListItem
import dk.pridenex.mitforloeb.modules.contact.contact_request.ContactRequestFragment
import dk.pridenex.mitforloeb.modules.contact.domain.Address
import dk.pridenex.mitforloeb.modules.contact.domain.Employee
import dk.pridenex.mitforloeb.modules.contact.domain.TelephoneNumber
import dk.pridenex.model.User
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

class ContactPresenter : MvpBasePresenter<ContactView>() {
    /**
     * Stored by loadContent and later cast to FragmentActivity in onClick, so the context passed
     * there must be one.
     */
    private var context: Context? = null
    /**
     * Null until loadContent runs; while null, every type check in onClick fails and a tap does
     * nothing.
     */
    private var items: MutableList<Any>? = null
    private var clickedPosition: Int = 0

    fun loadContent(context: Context) {
        this.context = context
        val patientGroup = User.Factory.getCurrent().currentPatientGroup!!
        val addresses = patientGroup.addresses
        val employees = patientGroup.employees
        val telephoneNumbers = patientGroup.telephoneNumbers

        // Use the cached employee image if present, otherwise download it
        for (employee in employees) {
            // Cache path is filesDir/<patient group code>/employees/<employee name>.png, the same
            // path EmployeeImageDownloader writes to.
            val file = File(context!!.filesDir.absolutePath + "/" + User.Factory.getCurrent().currentPatientGroup?.code + "/employees/" + employee.name + ".png")
            if (!file.exists()) {
                EmployeeImageDownloader(this.context!!, employee).execute()
            } else {
                employee.imageFile = file
            }
        }
        // Order sets positions: with 2 addresses, 3 employees and 1 number, items 0–1 are
        // addresses, 2–4 employees, 5 the number and 6 the request entry if added.
        items = ArrayList()
        items?.addAll(addresses)
        items?.addAll(employees)
        items?.addAll(telephoneNumbers)

        // The request entry is appended only when the group allows contact requests and a patient
        // relation is present.
        if (User.Factory.getCurrent().currentPatientGroup!!.showContactRequests) {
            if (User.Factory.getCurrent().currentPatientRelation != null) {
                val item = ListItem()
                item.title = "Anmod om at blive ringet op"
                items?.add(item)
            }
        }

        if (isViewAttached) {
            view?.showContent(items!!)
        }
    }

    /**
     * Position must lie within items; employees and any other types fall through without action.
     */
    fun onClick(position: Int) {
        if (items?.get(position) is Address) {
            val location = (items?.get(position) as Address).location
            val mapFragment = MapFragment.newInstance(location.latitude, location.longitude, location.shortName, location.shortDescription)
            FragmentController.get().transactFragments(context as FragmentActivity, mapFragment, "map_fragment")
        } else if (items?.get(position) is TelephoneNumber) {
            clickedPosition = position
            showPhoneNumberDialog()
        } else if (items?.get(position) is ListItem) {
            val contactRequestFragment = ContactRequestFragment()
            FragmentController.get().transactFragments(context as FragmentActivity, contactRequestFragment, "contact_request_fragment")
        }
    }

    private fun showPhoneNumberDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle((items?.get(clickedPosition) as TelephoneNumber).title)
        builder.setMessage((items?.get(clickedPosition) as TelephoneNumber).description)

        // Only asks the view to check the call permission; the call itself is placed by
        // callPhoneNumber, which reads clickedPosition.
        builder.setPositiveButton(R.string.dial_number) { dialog, _ ->
            view?.checkPermission()
            dialog.dismiss()
        }

        builder.setNeutralButton(R.string.ok) { dialog, _ ->
            dialog.cancel()
        }
        builder.create()
        builder.show()
    }

    /**
     * Builds a tel: URI, e.g. tel:12345678 for phonenumber 12345678; ACTION_CALL places the call
     * directly and requires the CALL_PHONE permission.
     */
    fun callPhoneNumber() {
        val intent = Intent(Intent.ACTION_CALL)
        val phoneNumber = "tel:${(items?.get(clickedPosition) as TelephoneNumber).phonenumber}"
        intent.data = Uri.parse(phoneNumber)
        context?.startActivity(intent)
    }

    /**
     * Inner class so onPostExecute can reach the presenter's view. The output directory is created
     * in the constructor, on the calling thread, before execute runs.
     */
    private inner class EmployeeImageDownloader(context: Context, private val employee: Employee) : AsyncTask<String, String, String>() {
        private val urlPath: String = employee.imageUrl
        private val employeeName: String = employee.name
        private val output: File =
            File(context.filesDir?.absolutePath + "/" + User.Factory.getCurrent().currentPatientGroup?.code + "/employees/")

        init {
            if (!output.exists()) {
                output.mkdirs()
            }
        }

        override fun doInBackground(vararg params: String?): String? {
            downloadFile(urlPath, output, employeeName)
            return null
        }

        /**
         * Streams the image in 5120-byte chunks until read returns -1; employee.imageFile is set
         * to the target file before copying starts. On IOException both streams are closed, the
         * partial file is deleted and the task cancelled, so AsyncTask runs onCancelled instead of
         * onPostExecute and no redraw follows.
         */
        private fun downloadFile(urlPath: String, output: File, employeeName: String) {
            var inputStream: BufferedInputStream? = null
            var file: File? = null
            var outputStream: FileOutputStream? = null

            try {
                val url = URL(urlPath)
                val conn = url.openConnection()
                // Timeouts are in milliseconds: 10 s between reads, 30 s to connect.
                conn.readTimeout = 10000
                conn.connectTimeout = 30000

                val urlConnection = conn.getInputStream()
                inputStream = BufferedInputStream(urlConnection, 5120)
                file = File(output.absolutePath + "/" + employeeName + ".png")
                employee.imageFile = file

                outputStream = FileOutputStream(file)
                val data = ByteArray(5120)
                var count = inputStream.read(data)
                while (count != -1) {
                    outputStream.write(data, 0, count)
                    count = inputStream.read(data)
                }
                outputStream.flush()
                outputStream.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    outputStream?.close()
                } catch (ignored: IOException) {
                }
                try {
                    inputStream?.close()
                } catch (ignored: IOException) {
                }
                file?.delete()
                cancel(true)
            }
        }

        /**
         * Runs on the main thread after a download that was not cancelled, so the view can redraw
         * with the new image file.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            view?.refreshContent()
        }

    }
}
