/*
 * Downloads a zipped knowledge base for one patient group, stores and unpacks it in the app's
 * files directory, then opens the screen chosen by moduleID. startDownload runs DownloadFileAsync
 * when a network is available; otherwise it navigates only if an earlier download left a zip
 * behind. The AsyncTask shows a spinner before the work. Its background step fetches the zip,
 * records the server's version code in shared preferences and writes files into the app's files
 * directory. Its post step reads the shared success flag and either navigates or shows an error
 * toast.
 */
package dk.pridenex.mitforloeb.persistence.zip;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.controllers.PersistenceController;
import dk.pridenex.mitforloeb.modules.handed_articles.HandedArticlesFragment;
import dk.pridenex.mitforloeb.modules.informed_concent.InformedConcentFragment;
import dk.pridenex.mitforloeb.modules.informed_concent.InformedConsentsFragment;
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager;
import dk.pridenex.mitforloeb.util.DeviceUtil;
import dk.pridenex.model.InformedConsent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A ZipDownloader represents a service from which a zip file can be downloaded
 * and written to local storage
 */
public class ZipDownloader {
  /**
   * Used as the shared-preferences key for the version code, as the department query parameter,
   * and as the name of both the saved zip and its unpack directory.
   */
  private String patientGroupCode;
  private Context context;
  private String moduleID;
  /**
   * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
   * doInBackground has returned.
   */
  private  boolean success;
  /**
   * Created lazily and kept across runs of the same ZipDownloader, so a second download reuses the
   * dialog.
   */
  private  ProgressDialog mProgressDialog;
  /**
   * Set only by the four-argument constructor and used only for the "DirectArticle" module;
   * otherwise it stays 0.
   */
  private long articleId;

  /**
   * Takes no parameters and returns null; the outcome is passed back through the success field
   * instead.
   */
  private class DownloadFileAsync extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgressDialog == null) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Henter data...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until dismissProgressDialog runs after the
        // background work.
        mProgressDialog.setCancelable(false);
      }
      mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {

      // Reset at the start of every run so a failure from an earlier run does not carry over.
      success = true;
      HttpURLConnection urlConnection = null;

      try {
          // If the stored code is null, the later equalsIgnoreCase call throws
          // NullPointerException, which the catch below turns into a failed run.
          String oldKnowledgeBaseVersionCode = SharedPreferencesManager.Companion.get().getKnowledgeBaseVersionCode(patientGroupCode);
          URL url = new URL(context.getString(R.string.base_url) + "/v14/pathways/compressed?version=" + oldKnowledgeBaseVersionCode + "&department=" + patientGroupCode);

          //Open a connection to that URL.
          urlConnection = (HttpURLConnection) url.openConnection();
          String disposition = urlConnection.getHeaderField("Content-Disposition");
          String newKnowledgeBaseVersionCode;
          // Without a 200 response and a header holding "=", nothing is downloaded, yet success
          // stays true, so onPostExecute still navigates with whatever files are already on disk.
          if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && disposition != null && disposition.contains("=")) {
              String versionString = disposition.split("=")[1];
              // The version code is the text between the last "_" and the last "." of the file
              // name; for "name_42.zip" it gives "42".
              newKnowledgeBaseVersionCode = versionString.substring(versionString.lastIndexOf("_") + 1, versionString.lastIndexOf("."));

              if (!oldKnowledgeBaseVersionCode.equalsIgnoreCase(newKnowledgeBaseVersionCode)) {
                  // The new code is saved before the body is read; if the download or unzip then
                  // fails, the catch sets success to false and the code is overwritten with "0"
                  // below.
                  SharedPreferencesManager.Companion.get().setKnowledgeBaseVersionCode(patientGroupCode, newKnowledgeBaseVersionCode);
              }

              url.openConnection().connect();

              // download the file
              try (InputStream input = new BufferedInputStream(url.openStream());
                   OutputStream output = new FileOutputStream(context.getFilesDir() + "/" + "tmp_file.zip")) {

              // read returns -1 only at end of stream, and only count bytes of each read are
              // written.
              byte data[] = new byte[8192];
              int count;
              while ((count = input.read(data)) != -1) {
                  output.write(data, 0, count);
              }

              output.flush();
              }

              // The body first goes to a fixed temporary name. It is copied onto <code>.zip only
              // after the whole stream is written, so the offline check in startDownload never
              // sees a half-written zip.
              File tmpFile = new File(context.getFilesDir() + "/" + "tmp_file.zip");
              File newZip = new File(context.getFilesDir() + "/" + patientGroupCode + ".zip");
              copy(tmpFile, newZip);
              tmpFile.delete();

              Unzipper unzipper = new Unzipper();
              // Unpacks into <code>/file_cache, the directory FileUtil.openPDF reads article PDFs
              // from.
              unzipper.unzip(context.getFilesDir() + "/" + patientGroupCode + ".zip", context.getFilesDir() + "/" + patientGroupCode + "/file_cache");

          }
      } catch (IOException | NullPointerException e) {
          success = false;
          Log.e("Error", e.getMessage());
          e.printStackTrace();
      }
      // If the download fails, save "0" as version code so a new version is downloaded when the app is opened again
      if (!success) {
          SharedPreferencesManager.Companion.get().setKnowledgeBaseVersionCode(patientGroupCode, "0");
      }

      return null;
    }

    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String unused) {
      // Runs on the UI thread, so the fragment change and the toast are made there.
      if (success) {
        doFragmentTransaction();
      } else {
        Toast.makeText(context, "Øv! Der skete en fejl", Toast.LENGTH_SHORT).show();
      }
        // Called in both outcomes so the spinner never stays up after the task ends.
        dismissProgressDialog();
    }

      /**
       * A showing dialog is dismissed but kept for reuse; one that is not showing is dropped so
       * the next onPreExecute builds a fresh one. IllegalArgumentException is caught for the case
       * where the dialog's window is already gone.
       */
      private void dismissProgressDialog() {
          try {
              if (mProgressDialog != null) {
                  if (mProgressDialog.isShowing()) {
                      mProgressDialog.dismiss();
                  } else {
                      mProgressDialog = null;
                  }
              }
          } catch (IllegalArgumentException ex) {
              Log.e("ZipDownloader", "Progressdialog's activity is null");
          }
      }

  }

  /**
   * The context must be a FragmentActivity for the "HandedArticle" and "InformedConcent" modules,
   * since doFragmentTransaction casts it.
   */
  public ZipDownloader(Context context,String patientGroupCode,String moduleID) {
    this.context = context;
    this.patientGroupCode = patientGroupCode;
    this.moduleID = moduleID;
  }

  public ZipDownloader(Context context,String patientGroupCode,String moduleID,long articleId) {
    this.context = context;
    this.patientGroupCode = patientGroupCode;
    this.moduleID = moduleID;
    this.articleId = articleId;
  }

  /**
   * Must be called on the UI thread, because it starts an AsyncTask and may show a toast. Offline,
   * an existing <code>.zip lets the user open cached content; without one, only a toast is shown.
   */
  public void startDownload() {
    boolean networkAvailable = DeviceUtil.isNetworkAvailable(context);
    if(networkAvailable) {
      DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
      downloadFileAsync.execute();
    }else {
      File file = new File(context.getFilesDir() + "/" + patientGroupCode + ".zip");
      if(!file.exists()) {
        Toast.makeText(context,"Vidensbasen skal bruge internetforbindelse", Toast.LENGTH_LONG).show();
      }else{
          doFragmentTransaction();
      }
    }
  }

    private void doFragmentTransaction(){
      // A moduleID matching no case does nothing; a null moduleID throws NullPointerException, as
      // a switch on a null String does.
      switch (this.moduleID) {
          case "KnowledgeBase":
              PersistenceController.get(this.context).displayKnowledgeBaseFragment();
              break;
          case "HandedArticle":
              HandedArticlesFragment fragment = new HandedArticlesFragment();
              FragmentController.get().transactFragments((FragmentActivity) context, fragment, "handed_articles");
              break;
          case "InformedConcent":
              List<InformedConsent> informedConsents = InformedConsentsFragment.getInformedConsents();
              // Exactly one consent opens that consent directly; zero or several show the list
              // fragment.
              if (informedConsents.size() == 1) {
                  InformedConcentFragment informedConcentFragment = InformedConcentFragment.newInstance(informedConsents.get(0));
                  FragmentController.get().transactFragments((FragmentActivity) context, informedConcentFragment, "informed_consent");
              } else {
                  InformedConsentsFragment informedConsentsFragment = new InformedConsentsFragment();
                  FragmentController.get().transactFragments((FragmentActivity) this.context, informedConsentsFragment, "informed_concent");
              }
              break;
          case "DirectArticle":
              FragmentController.get().showArticle(this.context, this.articleId);
              break;
      }
    }

  /**
   * dst is created or overwritten. The loop stops when read returns -1, and try-with-resources
   * closes the output stream before the input stream.
   */
  public static void copy(File src, File dst) throws IOException {
    try (InputStream in = new FileInputStream(src)) {
      try (OutputStream out = new FileOutputStream(dst)) {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
    }
  }
}
