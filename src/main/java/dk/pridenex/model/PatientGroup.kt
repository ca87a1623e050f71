/*
 * A persisted patient group record that keeps the group's identity and its contact, menu and
 * module settings, storing the structured parts as raw JSON text. The list getters re-parse that
 * text on every access and return new domain objects, so nothing is cached between calls. getMenu
 * takes a different route: it reads the group's JSON file from app storage and builds menu items
 * with module-specific options. It then filters them by implemented module, test-only flag and
 * login visibility, and appends a video meeting entry for relatives. Both getMenu and
 * enabledModules consult modulesJSON through hasVideoMeetingsModule, and findById rebuilds a group
 * from JSONParser output rather than from a database query.
 */
package dk.pridenex.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.enums.ImplementedModules
import dk.pridenex.mitforloeb.modules.contact.domain.Address
import dk.pridenex.mitforloeb.modules.contact.domain.Employee
import dk.pridenex.mitforloeb.modules.contact.domain.Location
import dk.pridenex.mitforloeb.modules.contact.domain.TelephoneNumber
import dk.pridenex.mitforloeb.modules.patient_group.domain.DepartmentItem
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem
import dk.pridenex.mitforloeb.modules.patient_group.domain.Options
import dk.pridenex.mitforloeb.modules.relatives.RelativeModule
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.FileUtil
import dk.pridenex.mitforloeb.util.PatientGroupsLoader
import dk.pridenex.sugarcipherlib.SugarRecord
import dk.pridenex.sugarcipherlib.query.Select

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PatientGroup : SugarRecord(), DepartmentItem {
    var code: String? = null
    var name: String? = null
    var hospital: String? = null
    var department: String? = null
    var apiUrl: String? = null
    var logoUrl: String? = null
    var myAccountEnabled = false
    var showContactRequests = false
    /**
     * Raw JSON text for contact data, menu and modules, parsed on demand by the getters below;
     * each getter throws JSONException if its field does not hold a valid array.
     */
    var telephoneNumbersJSON: String? = null
    var emailsJSON: String? = null
    var addressesJSON: String? = null
    var menuJSON: String? = null
    var employeesJSON: String? = null
    /**
     * Expected to be a JSON array whose string entries are compared with "Videomøder" in
     * hasVideoMeetingsModule.
     */
    var modulesJSON: String? = null
    var collaboratingPatientGroups = ""
    var qualifiedName = ""

    var primaryHospital: String? = null
    var primaryDepartment: String? = null

    /**
     * Returns null when a logo file exists but cannot be decoded, and returns the bundled drawable
     * when no logo URL is set.
     */
    fun getLogo(context: Context): Bitmap? {
        var bitmap: Bitmap? = null

        val options = BitmapFactory.Options()

        // Decoding treats the source as 160 dpi, the Android baseline, and scales it to the device
        // density, so the dimensions checked below are already scaled.
        options.inDensity = 160
        options.inTargetDensity = context.resources.displayMetrics.densityDpi
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inScaled = true
        options.inDither = true
        // The literal string "null" counts as missing, so a serialized null falls back to the
        // bundled drawable.
        if (logoUrl == null || logoUrl == "null") {
            try {
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.hvidlogo)
            } catch (e: OutOfMemoryError) {
                // On OutOfMemoryError the bundled drawable is replaced by a blank 100x100 bitmap,
                // so the caller still gets a non-null image.
                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            }

        } else {
            var f = FileUtil.getIconFile(context, logoUrl)
            bitmap = BitmapFactory.decodeFile(f.path, options)
            if (bitmap != null) {
                // Downsample logos larger than the screen in both dimensions
                if (bitmap.width > DeviceUtil.getScreenWidth(context) && bitmap.height > DeviceUtil.getScreenHeight(context)) {
                    // Sample size is the average of the height and width ratios. For example, a
                    // 2160x3840 bitmap on a 1080x1920 screen gives (3840/1920 + 2160/1080)/2 = 2,
                    // so the file is decoded again at half size.
                    options.inSampleSize = ((bitmap.height / DeviceUtil.getScreenHeight(context) + bitmap.width / DeviceUtil.getScreenWidth(context)) / 2).toInt()
                    f = FileUtil.getIconFile(context, logoUrl)
                    bitmap = BitmapFactory.decodeFile(f.path, options)
                }
            }
        }
        return bitmap
    }


    /**
     * Lists every stored PatientGroup row, not just this one. Each id is asserted non-null, which
     * holds for rows read back from storage.
     */
    val availablePatientGroupIds: List<Long> get() {
        val patientGroups = Select.from(PatientGroup::class.java)
                .list()
        return patientGroups.map { it.id!! }
    }

    /**
     * The menu comes from filesDir/patient_groups/patient_group_<id>.json, not from menuJSON. A
     * missing file, or a file without a "menu" array, throws before the guarded block and
     * propagates to the caller.
     */
    fun getMenu(context: Context, id: String, loggedIn: Boolean): List<MenuItem> {
        val menu = ArrayList<MenuItem>()
        val root = context.filesDir
        val fileName = root!!.absolutePath + "/patient_groups/patient_group_" + id + ".json"
        val file = File(fileName)
        val fis = FileInputStream(file)
        val size = fis.available()
        val buffer = ByteArray(size)
        fis.read(buffer)
        fis.close()

        val charset = Charset.forName("UTF-8")
        val text = String(buffer, charset)
        val json = JSONObject(text)

        // The array is serialized here and parsed again inside the try, so only errors in reading
        // individual items are caught below.
        val menuListJSON = json.getJSONArray("menu").toString()

        // An item that is not an object or lacks id, title, module_id or options is skipped.
        try {
            val menuList = JSONArray(menuListJSON)

            for (i in 0 until menuList.length()) {

                val menuObject = menuList.optJSONObject(i) ?: continue
                val id = if (menuObject.has("id")) menuObject.optLong("id") else continue
                val title = menuObject.optString("title", null) ?: continue
                // icon_url is optional; an empty string is passed to FileUtil.getIconFile when it
                // is absent.
                val iconUrl = try {
                    menuObject.getString("icon_url")
                } catch (e: JSONException) {
                    ""
                }

                // module_id and options are required. An item without them is skipped.
                val moduleId = menuObject.optString("module_id", null) ?: continue

                val icon = FileUtil.getIconFile(context, iconUrl)

                val menuItem = MenuItem(id, title, icon)
                menuItem.moduleId = moduleId

                val options = Options()

                val optionsObject = menuObject.optJSONObject("options") ?: continue
                try {
                    // Both flags are read before either is assigned. If require_login is present
                    // but test_only is missing, the exception skips both assignments and Options
                    // keeps its defaults for each.
                    val requireLogin = optionsObject.getBoolean("require_login")
                    val testOnly = optionsObject.getBoolean("test_only")
                    options.requireLogin = requireLogin
                    options.isTestOnly = testOnly
                } catch (e: JSONException) {
                    Log.e("JSON RequireLogin", e.message.toString())
                }

                // Module-specific options are each read in their own try, so a missing key leaves
                // that option at its default without dropping the item.
                when (moduleId) {
                    "Osteoporosis" -> try {
                        options.osteoporosisInformation = optionsObject.getString("information")
                    } catch (e: JSONException) {
                    }
                    "Reminder" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }
                    "Rehab" -> try {
                        // The Rehab badge comes from a new ExerciseProgram's badgeCount, not from
                        // the JSON options.
                        options.badge = ExerciseProgram().badgeCount()
                    } catch (e: JSONException) {
                    }
                    "AudioSessions" -> try {
                        options.requireLogin = true
                    } catch (e: JSONException) {
                    }
                    "KnowledgeBase" -> try {
                        options.file = optionsObject.getString("file")
                    } catch (e: JSONException) {
                        Log.e("JSON FileName", e.message.toString())
                    }

                    "MyData" -> {
                        // Measurements and signatures are read independently, so a missing
                        // measurements array does not prevent signatures from being set.
                        try {
                            val measurementsJsonArray = optionsObject.getJSONArray("measurements")
                            val measurements = ArrayList<String>()
                            for (j in 0 until measurementsJsonArray.length()) {
                                measurements.add(measurementsJsonArray.getString(j))
                            }
                            options.measurements = measurements
                        } catch (e: JSONException) {
                        }

                        try {
                            val signaturesJsonArray = optionsObject.getJSONArray("signatures")
                            val signatures = ArrayList<String>()
                            for (j in 0 until signaturesJsonArray.length()) {
                                signatures.add(signaturesJsonArray.getString(j))
                            }
                            options.signatures = signatures
                        } catch (e: JSONException) {
                        }

                    }
                    "Message" -> try {
                        // Each message option has its own try, so a missing disclaimer still lets
                        // subjects, video and patient-message flags be read.
                        try {
                            options.disclaimer = optionsObject.getString("disclaimer")
                        } catch (e: Exception) {
                        }

                        try {
                            options.messageSubjects = optionsObject.getString("message_subjects")
                        } catch (e: Exception) {
                        }

                        try {
                            options.messageHasVideo = optionsObject.getBoolean("message_video")
                        } catch (e: Exception) {
                        }

                        try {
                            options.allowPatientMessage = optionsObject.getBoolean("allow_patient_message")
                        } catch (e: Exception) {
                        }

                    } catch (e: JSONException) {
                    }
                    "SelfInitiatedQuestionnaire" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }

                    "JabberVideo" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }

                    "HandedArticle" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }

                    "PsychGoals" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }

                    "AleActivation" -> try {
                        options.aleURL = optionsObject.getString("url")
                    } catch (e: JSONException) {
                    }

                    "Health" -> try {
                        // Keys are read in order with no per-key guard. If d_vitamin is missing,
                        // calcium is already set, but information and disclaimer are not.
                        options.recommendedCalcium = optionsObject.getInt("calcium")
                        options.recommendedDVitamin = optionsObject.getInt("d_vitamin")
                        options.osteoporosisInformation = optionsObject.getString("information")
                        options.disclaimer = optionsObject.getString("disclaimer")
                    } catch (e: JSONException) {
                    }

                    "PatientReported" -> try {
                        options.disclaimer = optionsObject.getString("disclaimer")
                        val articleId = optionsObject.getString("patient_reported_article_id")
                        // A non-numeric article id falls back to 0 instead of throwing.
                        options.patientReportedArticleId = articleId.toLongOrNull() ?: 0L
                    } catch (e: JSONException) {
                    }
                }

                menuItem.options = options

                // Only implemented modules are shown. A test-only item (per MenuItem.isTestOnly)
                // is shown only when the current user is a test patient.
                if (ImplementedModules.contains(moduleId)) {
                    if (!menuItem.isTestOnly() || menuItem.isTestOnly() && User.Factory.getCurrent().testPatient) {
                        val loginCheck = User.Factory.getCurrent().isLoggedIn
                        try {
                            // A logged-in user sees the item unless hidden_logged_in is true, and
                            // a logged-out user sees it unless hidden_logged_out is true. If the
                            // relevant flag is absent, getBoolean throws and the item is added
                            // anyway.
                            if (loginCheck && !optionsObject.getBoolean("hidden_logged_in")) {
                                menu.add(menuItem)
                            } else if (!loginCheck && !optionsObject.getBoolean("hidden_logged_out")) {
                                menu.add(menuItem)
                            }
                        } catch (e: JSONException) {
                            menu.add(menuItem)
                        }

                    }
                }

            }
        } catch (e: JSONException) {
            // A JSONException or NullPointerException here ends processing of the remaining items,
            // but items already added stay in the returned menu.
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // For relatives, a synthetic entry with id 0 and module "VideoMeeting" is appended last
        // when modulesJSON lists video meetings. This entry bypasses the implemented-module and
        // visibility checks above.
        if (User.Factory.isRelative() && hasVideoMeetingsModule()) {
            val videoMeetingsMenuItem = MenuItem(0L, "Videomøder", R.drawable.videomoede)

            videoMeetingsMenuItem.moduleId = "VideoMeeting"

            val options = Options()

            options.requireLogin = true

            videoMeetingsMenuItem.options = options

            menu.add(videoMeetingsMenuItem)
        }

        return menu
    }

    /**
     * Every address needs address, location, coordinates, short_name and short_description; any
     * missing key throws out of the getter, so no partial list is returned.
     */
    val addresses: List<Address> get() {
        val addresses = ArrayList<Address>()
        val addressesArray = JSONArray(addressesJSON)
        for (i in 0 until addressesArray.length()) {
            val addressObject = addressesArray.getJSONObject(i)
            val address = addressObject.getString("address")
            val locationObject = addressObject.getJSONObject("location")
            val coordinatesArray = locationObject.getJSONArray("coordinates")
            // Coordinates are read as strings in [longitude, latitude] order, so index 0 is the
            // longitude.
            val longitude = coordinatesArray.getString(0)
            val latitude = coordinatesArray.getString(1)
            val locationName = locationObject.getString("short_name")
            val shortDescription = locationObject.getString("short_description")
            val location = Location(longitude, latitude)
            location.shortName = locationName
            location.shortDescription = shortDescription
            val addressRecord = Address()
            addressRecord.address = address
            addressRecord.location = location
            addresses.add(addressRecord)
        }
        return addresses
    }

    /**
     * Title, name and image_url are required, while emphasize defaults to false when absent.
     */
    val employees: List<Employee> get() {
        val employees = ArrayList<Employee>()
        val employeesArray = JSONArray(employeesJSON)
        for (i in 0 until employeesArray.length()) {
            val employeeObject = employeesArray.getJSONObject(i)
            val title = employeeObject.getString("title")
            val name = employeeObject.getString("name")
            val emphasize = try {
                employeeObject.getBoolean("emphasize")
            } catch (e: JSONException) {
                false
            }

            val imageUrl = employeeObject.getString("image_url")

            val employee = Employee(title, name)
            employee.emphasize = emphasize
            employee.imageUrl = imageUrl
            employees.add(employee)
        }
        return employees
    }

    /**
     * All three keys are required for every entry, so one incomplete number makes the whole getter
     * throw.
     */
    val telephoneNumbers: List<TelephoneNumber> get() {
        val telephoneNumbers = ArrayList<TelephoneNumber>()
        val telephoneNumbersArray = JSONArray(telephoneNumbersJSON)
        for (i in 0 until telephoneNumbersArray.length()) {
            val telephoneNumberObject = telephoneNumbersArray.getJSONObject(i)
            val description = telephoneNumberObject.getString("description")
            val number = telephoneNumberObject.getString("number")
            val title = telephoneNumberObject.getString("title")
            val telephoneNumber = TelephoneNumber(title, number)
            telephoneNumber.description = description
            telephoneNumbers.add(telephoneNumber)
        }
        return telephoneNumbers
    }

    /**
     * Parses menuJSON, not the file used by getMenu. Only modules whose options set require_login
     * to true are returned.
     */
    val enabledModules: ArrayList<RelativeModule> get() {
        val modules = ArrayList<RelativeModule>()
        val menuArray = JSONArray(menuJSON)
        for (i in 0 until menuArray.length()) {
            val moduleObject = menuArray.getJSONObject(i)
            // A missing module_id, title or options object throws out of the getter, whereas a
            // missing require_login is only logged and skips that module.
            val moduleId = moduleObject.getString("module_id")
            val title = moduleObject.getString("title")
            val module = RelativeModule(moduleId, title, false)
            val optionsObject = moduleObject.getJSONObject("options")
            try {
                if (optionsObject.getBoolean("require_login")) {
                    modules.add(module)
                }
            } catch (e: JSONException) {
                Log.e("JSON Exception", "Error: " + e.message + " Module: " + module.moduleId + '/'.toString() + module.title)
            }

        }
        // The video meeting module is appended after the menu modules, and only when modulesJSON
        // lists it.
        val videoMeetings = createVideoMeetingsModule()
        if (videoMeetings != null) {
            modules.add(videoMeetings)
        }
        return modules
    }

    private fun createVideoMeetingsModule(): RelativeModule? {
        return if (hasVideoMeetingsModule()) {
            RelativeModule("VideoMeeting", "Videomøder", false)
        } else null

    }

    /**
     * Matches on element equality with the string "Videomøder", so non-string entries never match,
     * and a single match is enough.
     */
    private fun hasVideoMeetingsModule(): Boolean {
        val modulesArray = JSONArray(modulesJSON)
        for (i in 0 until modulesArray.length()) {
            if (modulesArray.get(i) == "Videomøder") {
                return true
            }
        }
        return false
    }

    companion object {

        /**
         * Looks the group up through JSONParser by the id's string form and asserts that the
         * parsed result is non-null, so a failed parse surfaces as a NullPointerException.
         */
        fun findById(patientGroupId: Long): PatientGroup {
            val json = JSONParser.get().getPatientGroupJSONObject(patientGroupId.toString())
            return PatientGroupsLoader.parsePatientGroup(json)!!
        }
    }
}
