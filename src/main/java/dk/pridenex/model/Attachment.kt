/*
 * Lets a fragment attach an image or video, either by capturing a new one with the camera or by
 * picking one from the gallery, and turns an image result into a reduced bitmap. attachImage and
 * attachVideo both go through attachContent, which stores the fragment, checks the storage and
 * camera permissions, and shows a three-choice dialog. A capture writes into a file created
 * through FileProvider, and its path is kept in currentPhotoPath or currentVideoPath. The host
 * must pass its activity results to onImageActivityResult on this same instance, because
 * imageFromCamera reads that stored path. Only image results are decoded here.
 */
package dk.pridenex.model

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.loader.content.CursorLoader

import dk.pridenex.mitforloeb.util.ImageUtil
import dk.pridenex.sugarcipherlib.SugarRecord
import dk.pridenex.sugarcipherlib.annotation.Ignore

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class Attachment : SugarRecord() {

    /**
     * Set by createImageFile just before the camera starts, and read back by imageFromCamera once
     * the result arrives.
     */
    @Ignore
    var currentPhotoPath: String? = null

    @Ignore
    var currentVideoPath: String? = null

    /**
     * Assigned only in attachContent, so any camera, file or permission method called before
     * attachImage or attachVideo throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment

    private var imageUri: Uri? = null

    /**
     * Holds the readable file that imageFromFile decodes. This is the media store path if it can
     * be read, and otherwise a copy in the cache directory.
     */
    private var imagePath: String? = null

    private var photoFileName = "photo.jpg"

    var image: ByteArray? = null

    /**
     * Keeps the sampled decode from imageFromFile, which is a separate bitmap from the one that
     * method returns.
     */
    var imageBitmap: Bitmap? = null

    private fun attachContent(fragment: Fragment, items: Array<CharSequence>, title: String, intentType: String, requestType: Int) {
        this.fragment = fragment
        // When a permission is missing, this requests it and returns without showing the dialog,
        // so the user has to start the attach again after granting it.
        if (!checkPermission()) {
            return
        }
        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle(title)
        // The choice is matched by comparing text against items[0], items[1] and items[2], so
        // callers must pass exactly three entries in the order capture, gallery, cancel.
        builder.setItems(items) { di, i ->
            if (items[i] == items[0]) {
                if (intentType == "image/*") {
                    dispatchTakePictureIntent()
                } else {
                    dispatchTakeVideoIntent()
                }
            } else if (items[i] == items[1]) {
                val intent: Intent = if (intentType == "image/*") {
                    Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                } else {
                    Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                }
                // Sets the data and the type together, because on an Intent setting one of them
                // alone clears the other.
                intent.setDataAndType(intent.data, intentType)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The picked item comes back to the fragment's onActivityResult under requestType,
                // which is SELECT_IMAGE_FILE (2) or SELECT_VIDEO_FILE (6).
                fragment.startActivityForResult(Intent.createChooser(intent, "Select File"), requestType)
            } else if (items[i] == items[2]) {
                di.dismiss()
            }
        }
        builder.create()
        builder.show()
    }

    fun attachImage(fragment: Fragment) {
        val items = arrayOf<CharSequence>("Tag et nyt billede", "Vælg fra galleri", "Annuller")
        attachContent(fragment, items, "Vedhæft billede", "image/*", SELECT_IMAGE_FILE)
    }

    fun attachVideo(fragment: Fragment) {
        val items = arrayOf<CharSequence>("Optag ny video", "Vælg fra galleri", "Annuller")
        attachContent(fragment, items, "Vedhæft video", "video/*", SELECT_VIDEO_FILE)
    }

    private fun dispatchTakeVideoIntent() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // When no app can record video, nothing happens and the user gets no message.
        if (takeVideoIntent.resolveActivity(fragment.context!!.packageManager) != null) {
            var videoFile: File? = null
            try {
                videoFile = createVideoFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // The file is null when createVideoFile threw, and in that case recording is skipped.
            if (videoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                val videoURI = FileProvider.getUriForFile(fragment.context!!,
                        "dk.pridenex.mitforloeb.fileprovider",
                        videoFile)
                // On Samsung devices the URI is stored under the action name as the extra key, and
                // the request code is ACTION_VIDEO_CAPTURE (5) instead of REQUEST_VIDEO_CAPTURE
                // (4). A result handler therefore has to accept both codes.
                if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                    takeVideoIntent.putExtra(MediaStore.ACTION_VIDEO_CAPTURE, videoURI)
                    fragment.startActivityForResult(takeVideoIntent, ACTION_VIDEO_CAPTURE)
                } else {
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI)
                    fragment.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
                }
            }
        }
    }

    /**
     * Returns null when the result is not OK, for every other request code including the video
     * codes 4, 5 and 6, and when a gallery result carries no intent.
     */
    fun onImageActivityResult(requestCode: Int, resultCode: Int, extra: Intent?): Bitmap? {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                return imageFromCamera()
            } else if (requestCode == SELECT_IMAGE_FILE && extra != null) {
                return imageFromFile(extra)
            }
        }
        return null
    }

    private fun imageFromCamera(): Bitmap? {
        // Requires the instance that started the camera, because currentPhotoPath must still be
        // set. The non-null assertion below throws if the rotation step returns null.
        val takenImage = ImageUtil.rotateBitmapOrientation(currentPhotoPath)
        // Shrinks each side to a third using integer division, so 3000x4000 becomes 1000x1333.
        return Bitmap.createScaledBitmap(takenImage, takenImage!!.width / 3, takenImage.height / 3, false)
    }

    private fun imageFromFile(data: Intent): Bitmap? {
        val uri = data.data
        // Asks the media store for the file path column of the picked URI.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val loader = CursorLoader(fragment.activity!!, uri!!, proj, null, null, null)
        val cursor = loader.loadInBackground()
        // The index is -1 when there is no cursor or the column is missing, and the code then
        // falls back to copying.
        val columnIndex = cursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
        // Only the first row is read; without a readable path the content is copied to a cache
        // file first.
        imagePath = if (columnIndex >= 0 && cursor!!.moveToFirst()) cursor.getString(columnIndex) else null
        cursor?.close()
        // A null or unreadable path leads to copying the content stream into a new temporary file
        // under cacheDir.
        if (imagePath?.let { File(it).canRead() } != true) {
            val copy = File.createTempFile("PICK_", ".jpg", fragment.context!!.cacheDir)
            copy.outputStream().use { out ->
                fragment.context!!.contentResolver.openInputStream(uri)!!.use { it.copyTo(out) }
            }
            imagePath = copy.absolutePath
        }

        val options = BitmapFactory.Options()
        var scale = 1
        // The first decode reads only the dimensions. That lets the sample size be chosen without
        // loading any pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        // Doubles the scale while one more halving keeps both sides at 200 or more. For 1600x1200,
        // the scale goes from 1 to 2 to 4 and stops there, because 1200/4/2 is 150. The sampled
        // result is 400x300.
        while (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
            scale *= 2
        }
        options.inSampleSize = scale
        options.inJustDecodeBounds = false
        imageBitmap = BitmapFactory.decodeFile(imagePath, options)
        // The returned bitmap comes from a separate full read of imagePath and is then cut to a
        // third per side. The sample size only affects imageBitmap.
        val takenImage = ImageUtil.rotateBitmapOrientation(imagePath)
        return Bitmap.createScaledBitmap(takenImage, takenImage!!.width / 3, takenImage.height / 3, false)
    }


    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // As with video, when no camera app can take the request, nothing is started.
        if (takePictureIntent.resolveActivity(fragment.context!!.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // No file to write to, so the capture is skipped
            }

            if (photoFile != null) {
                val photoUri = FileProvider.getUriForFile(fragment.context!!, "dk.pridenex.mitforloeb.fileprovider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                fragment.startActivityForResult(takePictureIntent, REQUEST_CAMERA)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Besides the timestamp prefix, createTempFile adds a unique part, so two captures in the
        // same second still get different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = fragment.context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir)
        currentPhotoPath = image.absolutePath
        return image
    }

    @Throws(IOException::class)
    private fun createVideoFile(): File {
        val storageDir = fragment.context!!.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        val video = File.createTempFile(UUID.randomUUID().toString(), ".mp4", storageDir)
        currentVideoPath = video.absolutePath
        return video
    }

    private fun checkPermission(): Boolean {
        // Both permissions are required even when the user only wants to pick from the gallery.
        return if (checkPermissionAllowed(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                checkPermissionAllowed(android.Manifest.permission.CAMERA)) {
            true
        } else {
            getPermissions()
            false
        }
    }

    private fun checkPermissionAllowed(type: String): Boolean {
        return ContextCompat.checkSelfPermission(fragment.activity!!, type) == PackageManager.PERMISSION_GRANTED
    }

    private fun getPermissions() {
        val permissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA)
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1, and
        // nothing here waits for it.
        ActivityCompat.requestPermissions(fragment.activity!!, permissions, 1)
    }

    /**
     * The request codes 1, 2 and 4 to 6 are distinct, so a single onActivityResult can tell the
     * results apart.
     */
    companion object {

        /* Image */
        private const val APP_TAG = "MitForloeb"

        // Define  constant for permission requests
        const val PERMISSION_REQUEST_WRITE = 3

        // Define  constant for a camera request
        const val REQUEST_CAMERA = 1

        // Define  constant for a select image request
        const val SELECT_IMAGE_FILE = 2

        /* Video */
        // Request video capture
        const val REQUEST_VIDEO_CAPTURE = 4
        const val ACTION_VIDEO_CAPTURE = 5
        const val SELECT_VIDEO_FILE = 6
    }
}
