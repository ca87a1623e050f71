package dk.pridenex.mitforloeb.util

import android.content.Context
import dk.pridenex.model.User
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtilKt {

    /**
     * Util method for copying a file
     *
     * @param inputStream Stream for input file
     * @param outFolder Path of folder for the copy
     * @param outFileName Filename for the out file
     * @throws IOException
     */
    @Throws(IOException::class)
    fun copy(inputStream: InputStream, outFolder: String, outFileName: String) {
        // When the folder neither exists nor can be created, this returns without copying and
        // without closing inputStream.
        if (!File(outFolder).let { it.exists() || it.mkdirs() }) {
            return
        }

        // The path is plain concatenation, so outFolder must end with a separator, as
        // getAttachmentFolder's result does.
        FileOutputStream(outFolder + outFileName).use { out ->

        val buffer = ByteArray(1024)
        var read = inputStream.read(buffer)
        while (read != -1) {
            out.write(buffer, 0, read)
            read = inputStream.read(buffer)
        }
        out.flush()

        // This closes the caller's stream.
        inputStream.close()

        out.close()
        }
    }

    /**
     * Gives filesDir/<patient group code>/file_cache/, with a trailing slash, so one folder per
     * patient group.
     */
    fun getAttachmentFolder(context: Context) =
            context.filesDir.toString() + "/" +  User.getCurrent().currentPatientGroupCode + "/file_cache/"
}
