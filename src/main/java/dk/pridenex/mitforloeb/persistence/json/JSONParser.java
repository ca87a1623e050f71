/*
 * A process-wide reader for JSON files that the app keeps in its internal files folder. It is
 * created once by init with a Context and fetched with get. It reads
 * patient_groups/global_data.json, the per-group index and group files beside it, and cached files
 * under a zip-named folder's file_cache. Each global-data getter re-reads and re-parses the file
 * on every call and falls back to an empty string, empty list or 0 on errors. The two-argument
 * loadJSONFromZip keeps failure state in errCount and may show an alert dialog. Its dismissal
 * handler casts the stored context to FragmentActivity.
 */
package dk.pridenex.mitforloeb.persistence.json;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This singleton is concerned with getting/reading/fetching all the data from the json objects
 */
public class JSONParser {

    /**
     * Set by the first init call only, so the first context passed is the one used for every later
     * read.
     */
    private static JSONParser instance;
    private Context context;
    /**
     * Counts read failures in the two-argument loadJSONFromZip since the last dialog dismissal. A
     * dialog appears only when the count reaches 1.
     */
    private int errCount = 0;

    private JSONParser(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null)
            instance = new JSONParser(context);
    }

    public static JSONParser get() {
        // Calling get before init throws NullPointerException with this message.
        Objects.requireNonNull(instance, "JSONParser has not been initialized");
        return instance;
    }

    /**
     * Read the global data JSon file and returns the data
     *
     * @return JSONObject containing information
     */
    public JSONObject getGlobalDataJSON() {
        String json = "";
        JSONObject jsonObject;

        try {
            File f = new File(context.getFilesDir().getAbsolutePath() + "/patient_groups/global_data.json");    //Get the path of the global data json file
            FileInputStream is = new FileInputStream(f);    //Open a stream to the file and read it
            // The buffer is sized by available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8"); //Create a string with the data
        } catch (IOException ex) {
        }

        try {
            // A missing or unreadable file leaves json as "", which JSONObject rejects with a
            // JSONException, so the method then returns null.
            jsonObject = new JSONObject(json);  //Create a JSON object using the newly created string
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public String getGlobalDataString(String key) {
        String result = "";
        try {
            // A missing key is caught as JSONException and gives "".
            result = getGlobalDataJSON().getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<String> getGlobalDataStringArray(String key) {
        ArrayList<String> strings = new ArrayList<>();
        JSONArray array;
        try {
            array = getGlobalDataJSON().getJSONArray(key);
            for (int i = 0; i < array.length(); i++)
                strings.add(array.get(i).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }

    private JSONObject getAppConsentJSON() {
        JSONObject result = null;
        try {
            // Returns null when "app_consent" is absent, which the consent getters turn into their
            // defaults.
            result = getGlobalDataJSON().getJSONObject("app_consent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAppConsent() {
        String result = "";
        try {
            JSONObject consent = getAppConsentJSON();
            if (consent != null)
                result = consent.getString("consent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAppConsentDeclineNotification() {
        String result = "";
        try {
            JSONObject consent = getAppConsentJSON();
            if (consent != null)
                result = consent.getString("decline_notification");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Defaults to 0 when the consent object or its "version" is missing.
     */
    public int getAppConsentVersion() {
        int result = 0;
        try {
            JSONObject consent = getAppConsentJSON();
            if (consent != null)
                result = consent.getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<String> getIconUrls() {
        ArrayList<String> urls = new ArrayList<>();
        try {
            // This getter also catches NullPointerException, so a missing or unparseable global
            // file yields an empty list, and IconDownloader then downloads nothing.
            JSONArray array = getGlobalDataJSON().getJSONArray(
                    "images_to_cache");
            for (int i = 0; i < array.length(); i++)
                urls.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * Loads a json file from the /patient_groups folder
     *
     * @param courseCode the course code of the patient group index file
     * @return a string of the json file
     * @throws FileNotFoundException if there is no file for the patient group
     */
    public String loadJSONFromZip(String courseCode) throws FileNotFoundException {
        // For courseCode "ABC", this reads patient_groups/patient_groups_index_ABC.json. A missing
        // file throws, while a read error after opening returns "".
        String fileName = "patient_groups_index_" + courseCode + ".json";
        String json = "";
        File jsonFile = new File(context.getFilesDir().getAbsolutePath() + "/patient_groups/" + fileName);
        if (jsonFile.exists()) {
            try {
                FileInputStream is = new FileInputStream(jsonFile);

                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new FileNotFoundException();
        }
        return json;
    }

    /**
     * Loads the patient group file for a specific patient group
     *
     * @param patientGroupId the id of the patient group
     * @return the file as a string
     * @throws IOException if the file cannot be read
     */
    public String loadPatientGroupFile(long patientGroupId) throws IOException {
        // Unlike the other loaders, every IOException, including a missing file, propagates to the
        // caller.
        String fileName = "patient_group_" + patientGroupId + ".json";
        String json;
        File jsonFile = new File(context.getFilesDir().getAbsolutePath() + "/patient_groups/" + fileName);
        FileInputStream is = new FileInputStream(jsonFile);

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        json = new String(buffer, "UTF-8");
        return json;
    }

    /**
     * Loads the json file for the patient group
     *
     * @param patientGroupId the id of the patient group
     * @return returns the JSON object corresponding to the file
     */
    public JSONObject getPatientGroupJSONObject(String patientGroupId) {
        String json = "";
        JSONObject jsonObject;

        try {
            String fileName = "patient_group_" + patientGroupId + ".json";
            File f = new File(context.getFilesDir().getAbsolutePath() + "/patient_groups/" + fileName);
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
        }

        try {
            // A missing file again leaves json as "", so this parse fails and the method returns
            // null.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // The parse failure is sent to ACRA as a handled exception rather than crashing.
            ACRA.getErrorReporter().handleException(e);
            return null;
        }
        return jsonObject;
    }

    public String loadJSONFromZip(String zipName, String fileName) {
        String json = "";
        try {
            // The path is filesDir/<zipName>/file_cache/<fileName>.
            InputStream is = new FileInputStream(context.getFilesDir() + "/" + zipName + "/file_cache/" + fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            errCount++;
            Log.e("IOException JSON 2", ex.getMessage());

            // Only the first failure since the last dismissal shows a dialog. Further failures
            // while it is open only log and return "".
            if (errCount == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Artikel ikke fundet");
                builder.setMessage("Vi kunne desværre ikke finde den valgte artikel. Det kan skyldes at den er oprettet for nyligt, og endnu ikke er kommet ned på din telefon. Prøv eventuelt igen senere");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resetting the count lets the next failure show a dialog again. The back
                        // stack is then popped at once, with the stored context cast to
                        // FragmentActivity.
                        errCount = 0;
                        ((FragmentActivity) context).getSupportFragmentManager().popBackStackImmediate();
                    }
                });

                builder.create();

                try {
                    // A failure to show the dialog is caught and printed, so the method still
                    // returns "".
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ex.printStackTrace();
            return "";
        }
        return json;
    }
}
