package dk.pridenex.mitforloeb.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import dk.pridenex.mitforloeb.controllers.PersistenceController;
import dk.pridenex.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is only meant for housing common functionality namely for handling of files throughout the app
 */
public class FileUtil {

	/**
	 * Method for displaying pdf from knowledge base in a pdf viewer
	 * 
	 * @param context
	 * @param patientGroupCode
	 * @param articleID
	 * @param apptotrack
	 */
	public static void openPDF(FragmentActivity context, String patientGroupCode, String articleID, boolean apptotrack) {

		if(!apptotrack) {
		// Unless opened from apptotrack, the current fragment is popped before the viewer opens.
		context.getSupportFragmentManager().popBackStack();
		}

		// Matches the layout ZipDownloader extracts to:
		// files/<code>/file_cache/pdfs/article-<id>.pdf.
		String newPath= context.getFilesDir().getAbsolutePath() + "/" + patientGroupCode + "/file_cache/pdfs/article-" + articleID + ".pdf";
		String filename = "article-" + articleID + ".pdf";
		// The article is copied out of private storage so the FileProvider below can share it.
		String destination = PersistenceController.get(context).copyFile(context,newPath,filename);
		openPublicPDF(context, destination);
	}

    public static void openPublicPDF(FragmentActivity context, String file) {
        File newFile = new File(file);

        // The authority must match the provider declared for the app. getUriForFile throws
        // IllegalArgumentException for a path the provider does not expose, and that call is
        // outside the try.
        Uri contentUri = FileProvider.getUriForFile(context, "dk.pridenex.mitforloeb.fileprovider", newFile);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Ingen tilgængelig PDF-læser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Move a file from first location to second.
     *
     * @param file file that is being moved.
     * @param dir  the new directory to move to.
     */
    public static String moveFile(File file, String dir, String new_name) {
        // Stays "" if the method fails before the file is created or during the copy.
        String absolutePath = "";
        try {
            //create output directory if it doesn't exist
            File destination = new File(dir);
            if (!destination.exists()) {
                destination.mkdirs();
            }

            // dir is joined without a separator, so it must end with "/".
            File newFile = new File(dir + new_name);
            newFile.createNewFile();
            absolutePath = newFile.getAbsolutePath();
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(newFile)) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();

                // write the output file
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            absolutePath = "";
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Get the path where files with read access to patient space is
     *
     * @param context
     * @return
     */
    public static String getFilesDirBasePath(Context context) {
        // Ends with "/" so callers can append file names directly.
        return context.getFilesDir().getAbsolutePath() + "/" + User.Factory.getCurrent().getCurrentPatientGroupCode() + "/file_cache/";
    }


    public static File getIconFile(Context context, String artURL) {
        return new File(context.getFilesDir() + "/" + "icons" + "/" + cleanUrl(artURL) + ".png");
    }

    public static String cleanUrl(String artURL) {
        return artURL.replaceAll("[^0-9a-zA-Z]","");
    }
}
