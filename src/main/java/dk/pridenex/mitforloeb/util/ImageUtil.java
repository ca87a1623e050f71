/*
 * Turns bitmaps into bytes and back and loads photo files upright. getBytes shrinks a bitmap so
 * its longer side is at most 500 pixels and encodes it as JPEG. getImage decodes such bytes.
 * rotateBitmapOrientation loads a photo file and rotates it according to its EXIF orientation tag.
 * The methods share no state.
 */
package dk.pridenex.mitforloeb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {


    /**
     * The longer side becomes maxSize and the other side keeps the aspect ratio; images that
     * already fit are returned unscaled; e.g. 1000x2000 gives 250x500.
     */
    private static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return image;
        }
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Resizes first and then encodes at JPEG quality 100. For example, an 800x600 bitmap has ratio
     * 1.33 and becomes 500x375, while a 400x300 one is encoded at its own size.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        Bitmap resized = getResizedBitmap(bitmap, 500);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * The array must be non-null because its length is read. BitmapFactory returns null when the
     * bytes do not form a decodable image.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Decodes the file twice, first for bounds only and then in full. Returns a copy rotated by
     * 90, 180 or 270 degrees about its centre; every other orientation value, flips included,
     * leaves the photo unrotated.
     */
    public static Bitmap rotateBitmapOrientation(String photoFilePath) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        new File(photoFilePath);
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels. These sizes later bound the region that createBitmap copies.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

// Decode the image file into a Bitmap
        bmOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
        // ARGB_8888.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inDither = true;

        Bitmap photo = BitmapFactory.decodeFile(photoFilePath, bmOptions);

        Bitmap rotatedBitmap;
        // From Android Q on, the EXIF orientation is read as an int and applied the same way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Matrix matrix = new Matrix();
            try {
                int orientation = new ExifInterface(photoFilePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationAngle = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                matrix.setRotate(rotationAngle, (float) photo.getWidth() / 2, (float) photo.getHeight() / 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For a 4000x3000 photo tagged ORIENTATION_ROTATE_90, the matrix turns it a quarter
            // turn, so the result is 3000x4000.
            rotatedBitmap = Bitmap.createBitmap(photo, 0, 0, photoW, photoH, matrix, true);
        } else {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file whose EXIF data cannot be read or lacks the orientation tag falls back to
            // ORIENTATION_NORMAL, which gives angle 0.
            String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle, (float) photo.getWidth() / 2, (float) photo.getHeight() / 2);

            rotatedBitmap = Bitmap.createBitmap(photo, 0, 0, photoW, photoH, matrix, true);
        }
        return rotatedBitmap;
    }
}
