/*
 * Runs an image question: build takes the field's views from the layout, shows any Base64 image
 * already stored in the input, and makes taps on the placeholder or the image open a choice
 * dialog. The dialog starts the camera or the gallery through the fragment and records this
 * field's id in Questionnaire.imageRequestUUID. Results come back through onActivityResult,
 * because build registered the field as a listener. The chosen picture is decoded, turned upright
 * from its EXIF tag, shrunk, shown, and stored in the input's value as Base64 JPEG. The remove
 * option clears that value, and build must run before any tap so the view fields are set.
 */
package pridenex.dk.mwsurveybuilder.models.field

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.loader.content.CursorLoader

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import pridenex.dk.mwsurveybuilder.R
import pridenex.dk.mwsurveybuilder.models.Questionnaire
import pridenex.dk.mwsurveybuilder.models.field.input.ImageInput

class ImageField : Field() {

    companion object  {

        private const val APP_TAG = "MitForloeb"
        /**
         * Request codes passed to startActivityForResult and matched again in onActivityResult, so
         * the two must stay distinct.
         */
        const val REQUEST_CAMERA = 1
        const val SELECT_FILE = 2

        /**
         * Keeps the views on the field so that a later activity result can update them without a
         * view reference.
         */
        fun build(view: View, input: ImageInput) {
            val field = input.field as ImageField

            val imageView: ImageView = view.findViewById(R.id.input_image)
            val placeHolder: TextView = view.findViewById(R.id.input_image_placeholder)
            val hintTextView: TextView = view.findViewById(R.id.input_image_hint)

            field.imageView = imageView
            field.placeHolder = placeHolder
            field.hintTextView = hintTextView

            // The value is Base64 of a JPEG as written by storeBase64, and an exception while
            // decoding it is caught so the placeholder stays visible.
            if (input.value != null && !input.value!!.isBlank()) {
                try {
                    val decodedString = Base64.decode(input.value, Base64.DEFAULT)
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size))
                    imageView.visibility = View.VISIBLE
                    placeHolder.visibility = View.GONE
                    hintTextView.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    // Keep the placeholder if the stored image can't be decoded
                }
            }

            // Questionnaire.fragment is read at tap time, not at build time, and the !! throws if
            // it is still null then.
            placeHolder.setOnClickListener {
                field.attachImage(Questionnaire.fragment!!)
            }

            imageView.setOnClickListener {
                field.attachImage(Questionnaire.fragment!!)
            }

            // Every registered field receives every activity result, and onActivityResult filters
            // them by imageRequestUUID.
            Questionnaire.activityResultListeners.add(field)
        }
    }

    /**
     * Set by attachImage and used by every later method, so calling those before the first
     * attachImage throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment
    /**
     * Written by createImageFile just before the camera starts and read by imageFromCamera once
     * the camera returns.
     */
    var currentPhotoPath: String? = null

    private var imagePath: String? = null
    var imageBitmap: Bitmap? = null
    var imageView: ImageView? = null
    var placeHolder: TextView? = null
    var hintTextView: TextView? = null

    fun attachImage(fragment: Fragment) {
        this.fragment = fragment
        // If a permission is missing this only requests it and returns without showing the dialog,
        // so the user has to tap again after answering.
        if (checkPermission()) {
            val input: ImageInput = this.input as ImageInput

            // The remove option is offered only when a non-blank value is stored.
            val options = if (input.value == null || input.value?.isBlank() == true) {
                arrayOf<CharSequence>("Tag et nyt billede", "Vælg fra galleri", "Annuller")
            } else {
                arrayOf<CharSequence>("Tag et nyt billede", "Vælg fra galleri", "Fjern", "Annuller")
            }

            val builder: AlertDialog.Builder = AlertDialog.Builder(fragment.activity)
            builder.setTitle("Vedhæft billede")
            // The clicked entry is matched by its label text, so any change to a label in the
            // arrays above must also be made in the when branches.
            builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
                when (options[item]) {
                    "Tag et nyt billede" -> dispatchTakePictureIntent()
                    "Vælg fra galleri" -> {
                        val intent = Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/png", "image/jpeg"))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // Marks this field as the one waiting for the gallery result, so other
                        // image fields ignore it.
                        Questionnaire.imageRequestUUID = this.id
                        fragment.startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE)
                    }
                    "Fjern" -> {
                        // A null value is treated like no answer, and build shows the placeholder
                        // for it the next time it runs.
                        input.value = null
                        placeHolder?.visibility = View.VISIBLE
                        hintTextView?.visibility = View.GONE
                        imageView?.visibility = View.GONE
                    }
                    "Annuller" -> dialog.dismiss()
                }
            })
            builder.create()
            builder.show()
        }
    }

    private fun dispatchTakePictureIntent() {
        // If no app can handle the capture intent, resolveActivity gives null and nothing happens.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(fragment.context!!.packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The FileProvider URI lets the camera app write into this app's files; the
                    // authority must match a provider declared for this app.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        fragment.context!!,
                        "dk.pridenex.mitforloeb.fileprovider",
                        it
                    )
                    Questionnaire.imageRequestUUID = this.id
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The camera writes the full-size photo to the file, so imageFromCamera reads
                    // it back from currentPhotoPath instead of from the result intent.
                    fragment.startActivityForResult(takePictureIntent, REQUEST_CAMERA)
                }
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With two image fields, a result started by field A carries A's id in imageRequestUUID,
        // so field B's call does nothing.
        if (Questionnaire.imageRequestUUID == this.id && (requestCode == REQUEST_CAMERA || requestCode == SELECT_FILE)) {

            // Null when the user cancels or no data comes back; in that case the current image and
            // value stay as they were.
            imageBitmap = onImageActivityResult(requestCode, resultCode, data)

            if (imageBitmap != null) {
                imageView?.setImageBitmap(imageBitmap)
                imageView?.visibility = View.VISIBLE
                placeHolder?.visibility = View.GONE
                hintTextView?.visibility = View.VISIBLE
                this.storeBase64(imageBitmap!!)
            }
        }
    }

    private fun onImageActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Bitmap? {
        if (resultCode == Activity.RESULT_OK) {
            return when (requestCode) {
                REQUEST_CAMERA -> {
                     this.imageFromCamera()
                }
                SELECT_FILE -> {
                    if (data != null) {
                        this.imageFromFile(data)
                    } else {
                        null
                    }
                }
                else -> {
                    null
                }
            }
        }
        return null
    }

    private fun imageFromCamera(): Bitmap {
        // Decodes the whole photo and then keeps a third of each side: a 4000x3000 photo tagged
        // ROTATE_90 becomes 3000x4000 and then 1000x1333.
        val rotatedBitmap = rotateBitmapOrientation(currentPhotoPath!!)!!

        return Bitmap.createScaledBitmap(
            rotatedBitmap,rotatedBitmap.width / 3, rotatedBitmap.height / 3, false
        )
    }

    private fun imageFromFile(data: Intent): Bitmap {
        val contentURI: Uri = data.data!!
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        // Looks up the DATA column for the picked URI; loadInBackground runs here on the calling
        // thread.
        val loader = CursorLoader(fragment.activity!!, contentURI, proj, null, null, null)
        val cursor: Cursor? = loader.loadInBackground()

        val column_index: Int = cursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
        // Only the first row is read. DATA holds a file system path that the decoders below open
        // directly; without a readable path the content is copied to a cache file first.
        imagePath = if (column_index >= 0 && cursor!!.moveToFirst()) cursor.getString(column_index) else null
        cursor?.close()
        // When there is no path or the file can't be read, the content is copied through the
        // content resolver into a PICK_ temp file, so the decoders always get a file path.
        if (imagePath?.let { File(it).canRead() } != true) {
            val copy = File.createTempFile("PICK_", ".jpg", fragment.context!!.cacheDir)
            copy.outputStream().use { out ->
                fragment.context!!.contentResolver.openInputStream(contentURI)!!.use { it.copyTo(out) }
            }
            imagePath = copy.absolutePath
        }

        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, bmOptions)

        // Largest power-of-two sample size that keeps both sides at least 200px
        var currentSize = 1
        // For a 4000x3000 image: size 1 gives 2000x1500 and becomes 2, then 1000x750 becomes 4,
        // then 500x375 becomes 8; at 8 the height gives 187, which is under 200, so the sample
        // size stays 8.
        while  ((bmOptions.outWidth / currentSize / 2) >= 200 && (bmOptions.outHeight / currentSize / 2) >= 200) {
            currentSize *= 2
        }
        bmOptions.inSampleSize = currentSize
        bmOptions.inJustDecodeBounds = false
        imageBitmap = BitmapFactory.decodeFile(imagePath, bmOptions)
        val rotatedBitmap = rotateBitmapOrientation(imagePath!!)!!
        // The same one-third reduction as the camera path, applied to the full-size upright
        // bitmap.
        val smallerImage = Bitmap.createScaledBitmap(rotatedBitmap,rotatedBitmap.width / 3, rotatedBitmap.height / 3, false)

        return smallerImage
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // An app-specific pictures folder; if it is null, createTempFile falls back to the system
        // temp directory.
        val storageDir: File? = fragment.context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the path so the captured photo can be read back
            currentPhotoPath = absolutePath
        }
    }

    private fun checkPermission() : Boolean {
        // Both permissions are required for either choice, including the gallery.
        if (checkPermissionAllowed(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermissionAllowed(Manifest.permission.CAMERA)) {
            return true
        } else {
            getPermissions()
        }
        return false
    }

    private fun checkPermissionAllowed(type: String): Boolean {
        return ContextCompat.checkSelfPermission(fragment.activity!!, type) == PackageManager.PERMISSION_GRANTED
    }

    private fun getPermissions() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The request is asynchronous, and this class does not wait for the answer.
        ActivityCompat.requestPermissions(fragment.activity!!, permissions, 1)
    }

    private fun rotateBitmapOrientation(photoFilePath: String): Bitmap? {
        // Create and configure BitmapFactory
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        // A bounds-only decode reads the dimensions without pixels; createBitmap below uses them
        // as the crop size, which equals the full bitmap.
        BitmapFactory.decodeFile(photoFilePath, bounds)
        val opts = BitmapFactory.Options()
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory of this
        // full-size decode but drops the alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inDither = true
        val bm = BitmapFactory.decodeFile(photoFilePath, opts)
        // Read EXIF Data
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(photoFilePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val orientString = exif?.getAttribute(ExifInterface.TAG_ORIENTATION)
        // A missing tag counts as normal, and any value other than the three rotations, such as a
        // mirrored one, leaves the angle at 0.
        val orientation = if (orientString != null) Integer.parseInt(orientString) else ExifInterface.ORIENTATION_NORMAL
        var rotationAngle = 0
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270
        // Rotate Bitmap
        val matrix = Matrix()
        // The rotation is around the centre, and createBitmap sizes the output to the rotated
        // bounds, so 90 or 270 degrees swaps width and height.
        matrix.setRotate(rotationAngle.toFloat(), bm.width.toFloat() / 2, bm.height.toFloat() / 2)
        return Bitmap.createBitmap(bm, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true)
    }

    // Scales the bitmap so that its longer side equals maxSize
    private fun getResizedBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        var width = bitmap.width
        var height = bitmap.height
        // For 1000x1333 with maxSize 800, the ratio is 0.75, so the height becomes 800 and the
        // width 600; a square image takes the else branch and becomes maxSize on both sides.
        val bitmapRatio = width.toFloat() / height.toFloat()
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private fun storeBase64(bitmap: Bitmap) {
        val stream = ByteArrayOutputStream()
        val input: ImageInput = this.input as ImageInput
        // input.quality is used as the longest side in pixels, while JPEG quality is fixed at 100.
        this.getResizedBitmap(bitmap, input.quality).compress(Bitmap.CompressFormat.JPEG, 100, stream)
        // NO_WRAP leaves out line breaks, and the Base64.DEFAULT decoder in build still accepts
        // this.
        val img64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)

        input.value = img64
    }



}
