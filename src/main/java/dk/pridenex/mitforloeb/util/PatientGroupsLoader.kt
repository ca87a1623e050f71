package dk.pridenex.mitforloeb.util

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.patient_group.domain.DepartmentItem
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.persistence.json.PatientGroupsDownloader
import dk.pridenex.model.Department
import dk.pridenex.model.Hospital
import dk.pridenex.model.PatientGroup
import dk.pridenex.model.Specialty
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads hospital, department and patient group JSON from a zip and stores patient groups through
 * SugarRecord.
 */
object PatientGroupsLoader {
    // Hospitals
    const val TAG_HOSPITAL = "hospital"
    const val TAG_PATIENT_GROUPS = "patient_groups"
    const val TAG_DEPARTMENT = "department"
    const val TAG_DEPARTMENTS = "departments"
    const val TAG_PRIMARY_DEPARTMENT = "primary_department"
    const val TAG_PRIMARY_HOSPITAL = "primary_hospital"

    // PG module
    const val TAG_TITLE = "title"
    const val TAG_OPTIONS = "options"
    const val TAG_MODULE_ID = "module_id"
    const val TAG_PATIENT_REPORTED_ARTCILE_ID = "patient_reported_article_id"
    const val TAG_FILE = "file"
    const val TAG_DISCLAIMER = "disclaimer"

    // Patient group
    const val TAG_ID = "id"
    const val TAG_NAME = "name"
    const val TAG_CODE = "code"
    const val TAG_API_URL = "api_url"
    const val TAG_SPECIALTIES = "specialties"

    /**
     * Name of the zip entry to read: "test" for test patients, otherwise "production".
     */
    private val environment: String
        get() = if (User.getCurrent().testPatient) "test" else "production"

    /**
     * The spinner is shown on the UI thread before the background work starts.
     */
    class StorePatientGroupsAsync(val context: Context) : AsyncTask<Unit, Unit, Unit>() {
        private var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog?.setMessage("Henter data...")
            mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            mProgressDialog?.setCancelable(true)
            mProgressDialog?.show()
        }

        override fun doInBackground(vararg params: Unit) {
            // All stored patient groups are deleted before parsing, so the table stays empty if
            // loading fails here.
            SugarRecord.deleteAll(PatientGroup::class.java)
            try {
                // throws a FileNotFoundException if the zip file doesn't exist.
                val json = JSONParser.get().loadJSONFromZip(environment)
                val hospitalArray = JSONArray(json)
                storeThroughHospitals(hospitalArray)
            } catch (e: FileNotFoundException) {
                mProgressDialog?.dismiss()
                mProgressDialog = null

                // When the zip is missing, a download starts instead of a local import.
                PatientGroupsDownloader(context, context.resources.getString(R.string.app_data_url)).startDownload()
            }
        }

        override fun onPostExecute(result: Unit) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. That case is caught here.
                mProgressDialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Initializes data storage from locally stored JSON file "patient_groups.json".
     *
     * @param context The context which should be used in order to load this file.
     */
    fun initializeStorage(context: Context) {
        StorePatientGroupsAsync(context).execute()
    }

    /**
     * Stores JSON data from input array into the data store.
     *
     * @param hospitalsArray An array of JSONObjects, corresponding to a hospital.
     */
    fun storeThroughHospitals(hospitalsArray: JSONArray) {
        // Each hospital needs "hospital" and "departments". A JSONException skips only that
        // hospital, and the others are still stored.
        for (i in 0..hospitalsArray.length() - 1) {
            try {
                val hospital = hospitalsArray.getJSONObject(i).getString(TAG_HOSPITAL)
                val departments = hospitalsArray.getJSONObject(i).getJSONArray(TAG_DEPARTMENTS)

                storeThroughDepartments(departments, hospital)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Stores all JSON department data from input array into the data store.
     *
     * @param departmentsArray A JSONArray of departments.
     * @param hospitalTitle    The title of the parent hospital.
     */
    private fun storeThroughDepartments(departmentsArray: JSONArray, hospitalTitle: String) {
        // The department's own groups are saved before "specialties" is read. If that array is
        // missing, the saved groups remain stored.
        for (i in 0..departmentsArray.length() - 1) {
            try {
                val department = departmentsArray.getJSONObject(i).getString(TAG_DEPARTMENT)
                val patientGroupsArray = departmentsArray.getJSONObject(i).getJSONArray(TAG_PATIENT_GROUPS)
                storeAllPatientGroups(patientGroupsArray, hospitalTitle, department)

                val specialtiesArray = departmentsArray.getJSONObject(i).getJSONArray(TAG_SPECIALTIES)
                storeThroughSpecialties(specialtiesArray, hospitalTitle, department)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Stores the JSON data from an array of specialties into the data store.
     *
     * @param specialtiesArray An array containing specialties for a given department.
     * @param hospitalTitle    The title of the parent hospital.
     * @param departmentName   The name of the parent department.
     */
    private fun storeThroughSpecialties(specialtiesArray: JSONArray, hospitalTitle: String, departmentName: String) {

        // A specialty's groups are stored under the department. The specialty title is not kept.
        for (j in 0..specialtiesArray.length() - 1) {
            try {
                val specialtyTitle = specialtiesArray.getJSONObject(j).getJSONArray(TAG_PATIENT_GROUPS)
                storeAllPatientGroups(specialtyTitle, hospitalTitle, departmentName)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Stores all JSON patient group data from input array into the data store.
     *
     * @param patientGroupsArray A JSONArray of patient groups.
     * @param hospitalTitle      The title of the parent hospital.
     * @param department         The name of the patient group's department.
     */
    private fun storeAllPatientGroups(patientGroupsArray: JSONArray, hospitalTitle: String, department: String) {
        // A JSONException here propagates and ends the caller's current entry. A group without id
        // or name makes parsePatientGroup return null, and !! then throws NullPointerException,
        // which no JSONException handler catches.
        for (i in 0..patientGroupsArray.length() - 1) {
            val patientGroupObject = patientGroupsArray.getJSONObject(i)
            val patientGroup = PatientGroupsLoader.parsePatientGroup(patientGroupObject)
            // The enclosing hospital and department titles overwrite the values parsed from the
            // group's JSON.
            patientGroup!!.hospital = hospitalTitle
            patientGroup.department = department
            patientGroup.save()
        }
    }

    /**
     * Stores a patient group.
     *
     * @param hospitalIndex   Index of hospital of the patient group which should be stored.
     * @param departmentIndex Index of department of the patient group which should be stored.
     * @param patientGroup    Patient group which should be stored.
     * @return a new patient group.
     */
    private fun storePatientGroup(hospitalIndex: Int, departmentIndex: Int, patientGroup: JSONObject): PatientGroup {
        // Hospital and department are looked up by index in the environment's JSON. Each
        // getHospitalJson call reads the zip again.
        val newPatientGroup = PatientGroupsLoader.parsePatientGroup(patientGroup)
        newPatientGroup!!.hospital = getHospitalJson(hospitalIndex).getString(TAG_HOSPITAL)
        newPatientGroup.department = getHospitalJson(hospitalIndex).getJSONArray(TAG_DEPARTMENTS).getJSONObject(departmentIndex).getString(TAG_DEPARTMENT)
        return newPatientGroup
    }

    /**
     * Parses Patient Group JSON into a new PatientGroup object.
     *
     * @param json The patient group which should be parsed.
     * @return A patient group.
     */
    fun parsePatientGroup(json: JSONObject): PatientGroup? {

        // id and name are required. Missing either returns null.
        val newPatientGroup = PatientGroup()
        try {
            newPatientGroup.id = json.getLong(TAG_ID)
            newPatientGroup.name = json.getString(TAG_NAME)
        } catch (e: JSONException) {
            return null
        }

        // The fields are set in order, and the first missing key ends the block. For example,
        // without "code", every field from hospital through primaryHospital stays unset.
        try {
            newPatientGroup.code = json.getString(TAG_CODE)
            newPatientGroup.hospital = json.getString(TAG_HOSPITAL)
            newPatientGroup.department = json.getString(TAG_DEPARTMENT)
            newPatientGroup.apiUrl = json.getString(TAG_API_URL)
            newPatientGroup.logoUrl = json.getString("logo_url")
            newPatientGroup.myAccountEnabled = json.getBoolean("my_account_enabled")
            newPatientGroup.showContactRequests = json.getBoolean("show_contact_requests")
            newPatientGroup.qualifiedName = json.getString("qualified_name")
            newPatientGroup.primaryDepartment = json.getString(TAG_PRIMARY_DEPARTMENT)
            newPatientGroup.primaryHospital = json.getString(TAG_PRIMARY_HOSPITAL)
        } catch (e: JSONException) {
        }

        // Each array is kept as its JSON text. A missing key leaves the field at its default.
        try {
            newPatientGroup.telephoneNumbersJSON = json.getJSONArray("telephonenumbers").toString()
        } catch (e: JSONException) {
        }

        try {
            newPatientGroup.emailsJSON = json.getJSONArray("email").toString()
        } catch (e: JSONException) {
        }

        try {
            newPatientGroup.addressesJSON = json.getJSONArray("addresses").toString()
        } catch (e: JSONException) {
        }

        try {
            newPatientGroup.menuJSON = json.getJSONArray("menu").toString()
        } catch (e: JSONException) {
        }

        try {
            newPatientGroup.employeesJSON = json.getJSONArray("employees").toString()
        } catch (e: JSONException) {
        }

        try {
            newPatientGroup.modulesJSON = json.getJSONArray("modules").toString()
        } catch (e: JSONException) {
        }

        try {
            val patientGroupCodes = ArrayList<String>()
            val patientGroupCodesJson = json.getJSONArray("collaborating_patient_groups")
            for (i in 0..patientGroupCodesJson.length() - 1) {
                patientGroupCodes.add(patientGroupCodesJson.get(i).toString())
            }
            // Codes are joined with "#", so ["A","B"] gives "A#B" and an empty array gives "".
            newPatientGroup.collaboratingPatientGroups = patientGroupCodes.joinToString("#")
        } catch (e: JSONException) {
        }

        return newPatientGroup
    }

    /**
     * Builds the list of patient groups and specialties for a department.
     *
     * @param hospitalIndex   Index of the hospital.
     * @param departmentIndex Index of the department within the hospital.
     * @return The patient groups and specialties of the department.
     */
    fun departmentItems(hospitalIndex: Int, departmentIndex: Int): ArrayList<DepartmentItem> {
        // Items are ordered with the department's own groups first. Then, for each specialty, a
        // Specialty header is followed by its groups. A missing "patient_groups" or "specialties"
        // throws to the caller.
        val items = ArrayList<DepartmentItem>()
        val department = getHospitalJson(hospitalIndex).getJSONArray(TAG_DEPARTMENTS).getJSONObject(departmentIndex)
        val patientGroupsJson = department.getJSONArray(TAG_PATIENT_GROUPS)
        items.addAll(patientGroupsFromJson(hospitalIndex, departmentIndex, patientGroupsJson))
        //Specialties
        val specialtiesJson = department.getJSONArray(TAG_SPECIALTIES)
        // A malformed specialty ends the loop. Items added before it are kept.
        try {
            for (i in 0..specialtiesJson.length() - 1) {
                val specialty = specialtiesJson.getJSONObject(i)
                val specialtyTitle = specialty.getString(TAG_TITLE)
                items.add(Specialty(specialtyTitle))
                val specialtyPatientGroupsJson = specialty.getJSONArray(TAG_PATIENT_GROUPS)
                items.addAll(patientGroupsFromJson(hospitalIndex, departmentIndex, specialtyPatientGroupsJson))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return items
    }

    /**
     * Reads patient group IDs from any JSON and gets each patient group from the database with Sugar,
     * storing it first if it is missing.
     *
     * @param patientGroupsJson The JSON which should be read.
     * @return An array of all patient groups in search result
     */
    private fun patientGroupsFromJson(hospitalIndex: Int, departmentIndex: Int, patientGroupsJson: JSONArray): ArrayList<PatientGroup> {
        //Patient groups from this department
        val patientGroups = ArrayList<PatientGroup>()
        for (j in 0..patientGroupsJson.length() - 1) {

            val pgJson = patientGroupsJson.getJSONObject(j)
            val id = pgJson.getLong(TAG_ID)
            // A group missing from the store is built from the JSON and returned.
            // storePatientGroup does not call save().
            var patientGroup = SugarRecord.findById(PatientGroup::class.java, id)

            if (patientGroup == null) {
                patientGroup = storePatientGroup(hospitalIndex, departmentIndex, pgJson)
            }

            patientGroups.add(patientGroup)
        }

        return patientGroups
    }

    /**
     * Extracts the patient groups json from the zip file for the current environment.
     *
     * @return The patient groups inside a JSONArray.
     */
    private val allHospitalsJson: JSONArray
        get() {
            // A parse error yields an empty array. getHospitalJson then throws on any index.
            var patientGroupsJSON = JSONArray()
            try {
                val jsonString: String
                jsonString = JSONParser.get().loadJSONFromZip(environment)
                patientGroupsJSON = JSONArray(jsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return patientGroupsJSON
        }

    /**
     * Returns the hospital at the given index in the json as JSONObject
     *
     * @return A JSONObject.
     */
    private fun getHospitalJson(index: Int): JSONObject {
        // The whole zip entry is read and parsed on every call. An index out of range throws
        // JSONException.
        val hospitals = allHospitalsJson
        return hospitals.getJSONObject(index)
    }

    /**
     * Returns a list of all hospitals
     */
    val allHospitals: List<Hospital>
        get() {
            // Hospitals keep their JSON order. A malformed entry ends the list, and the earlier
            // hospitals are kept.
            val hospitalsList = ArrayList<Hospital>()
            val hospitals = allHospitalsJson
            try {
                for (i in 0..hospitals.length() - 1) {
                    val hospitalName = hospitals.getJSONObject(i).getString(TAG_HOSPITAL)
                    hospitalsList.add(Hospital(hospitalName))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return hospitalsList
        }

    /**
     * Return all departments for hospital with index
     *
     * @param hospitalIndex The index off the hospital
     * @return list of Departments
     */
    fun departmentsForHospital(hospitalIndex: Int): List<Department> {
        // Returns an empty or partial list when the index is out of range or a department is
        // malformed.
        val departmentsList = ArrayList<Department>()

        try {
            val hospitalJson = getHospitalJson(hospitalIndex)
            val departments = hospitalJson.getJSONArray(TAG_DEPARTMENTS)
            for (i in 0..departments.length() - 1) {
                val departmentTitle = departments.getJSONObject(i).getString(TAG_DEPARTMENT)
                departmentsList.add(Department(departmentTitle))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return departmentsList
    }
}
