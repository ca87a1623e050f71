/*
 * Drives one fragment's image attachment flow: attachImage checks camera permission, then shows a
 * three-option dialog that starts either a camera capture into a new file or a gallery pick. Every
 * outcome returns to that fragment's onActivityResult, tagged with REQUEST_CAMERA, SELECT_FILE or
 * REQUEST_CANCELED. Because fragment and photoURI are shared singleton state, the latest call to
 * attachImage or onRequestPermissionsResult decides which fragment receives results.
 */
package pridenex.dk.mwsurveybuilder.models

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

// Lets a fragment attach a photo, either taken with the camera or picked from the gallery
object ImageCapture {
    /**
     * Every other method reads this, and it is lateinit, so calling them before attachImage
     * throws.
     */
    lateinit var fragment: Fragment
    /**
     * Not a system code: it is sent to the fragment directly, with resultCode 0 and null data.
     */
    val REQUEST_CANCELED = 3
    val REQUEST_CAMERA = 1
    val SELECT_FILE = 2
    /**
     * Assigned only when a camera file was created, so it holds the target the camera writes to
     * for the last REQUEST_CAMERA launch.
     */
    lateinit var photoURI: Uri

    fun attachImage(fragment: Fragment) {
        ImageCapture.fragment = fragment
        // If the camera permission is missing, both are requested and no dialog opens.
        // onRequestPermissionsResult retries when granted and cancels otherwise.
        if(!checkPermission())
            return
        val items = arrayOf<CharSequence>("Tag et nyt billede", "Vælg fra galleri", "Annuller")
        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle("Vedhæft billede")
        builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
            if (items[item] == "Tag et nyt billede") {
                dispatchTakePictureIntent()
            } else if (items[item] == "Vælg fra galleri") {
                selectFromGallery()
            } else if (items[item] == "Annuller") {
                ImageCapture.fragment.onActivityResult(REQUEST_CANCELED, 0, null);
            }
        })
        // Closing the dialog with back or an outside tap cancels the same way as "Annuller".
        builder.setOnCancelListener { ImageCapture.fragment.onActivityResult(REQUEST_CANCELED, 0, null) }
        builder.create()
        builder.show()
    }
    internal fun selectFromGallery() {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Limits the pick to PNG and JPEG, even though the type above allows any image.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/png", "image/jpeg"))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivityForResult(
            Intent.createChooser(intent, "Select File"),
            SELECT_FILE
        )
    }

    internal fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A file is created and the camera started only when some app can handle the capture
        // intent.
        if (takePictureIntent.resolveActivity(fragment.context!!.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            // Without a file to write to there is nothing to hand to the camera
            photoFile?.also {
                photoURI = FileProvider.getUriForFile(
                    fragment.context!!,
                    "dk.pridenex.mitforloeb.fileprovider",
                    it
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                fragment.startActivityForResult(takePictureIntent, REQUEST_CAMERA)
            }

        }
    }

    private fun createImageFile(): File {
        // The timestamp has second precision, but createTempFile adds its own unique part, so two
        // captures in the same second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = fragment.context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir)
    }

    private fun checkPermission():Boolean{
        // Asking for permissions is a side effect of a failed check, so false means a request is
        // already pending.
        return if(checkPermissionAllowed(Manifest.permission.CAMERA))
            true
        else{
            getPermissions()
            false
        }
    }

    private fun checkPermissionAllowed(type: String):Boolean{
        return ContextCompat.checkSelfPermission(fragment.activity!!,type) == PackageManager.PERMISSION_GRANTED
    }

    private fun getPermissions(){
        // The outcome reaches the fragment's onRequestPermissionsResult with request code 1, and
        // only CAMERA is checked afterwards.
        fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),1)
    }

    fun onRequestPermissionsResult(fragment: Fragment)
    {
        // If camera permission is still denied, the request ends as cancelled.
        ImageCapture.fragment = fragment
        // When granted, attachImage runs again, now passes the check and opens the dialog.
        if (checkPermissionAllowed(Manifest.permission.CAMERA))
            attachImage(fragment)
        else
            fragment.onActivityResult(REQUEST_CANCELED, 0, null)
    }
}
