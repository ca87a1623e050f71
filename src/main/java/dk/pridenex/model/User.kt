/*
 * Keeps a single persisted user record, which the companion Factory loads lazily and caches as the
 * current user. The record separates cpr, the logged-in identity, from currentCpr, the patient
 * being viewed; when the two differ, Factory.isRelative reports true. It also tracks the selected
 * patient group by id, rebuilding it from parsed JSON and caching it. Other state comes from
 * SugarRecord queries and SharedPreferencesManager. logOut tears the session down in a fixed
 * order: backend logout, stopping the Synchronizer, clearing fields and stored tables, and then
 * navigating the UI.
 */
package dk.pridenex.model

import android.content.Context
import android.util.Log
import android.view.View
import bridavo.BackendModel
import bridavo.Synchronizer
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.account.login.LoginActivationCode
import dk.pridenex.mitforloeb.modules.account.login.Logout
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.PatientGroupsLoader
import dk.pridenex.sugarcipherlib.SugarRecord
import dk.pridenex.sugarcipherlib.annotation.Ignore
import dk.pridenex.sugarcipherlib.util.ReflectionUtil
import kotlin.KotlinNullPointerException
import net.sqlcipher.database.SQLiteException
import java.util.Date

class User : SugarRecord() {

    var cpr: String = ""
        get() {
            return field
        }

    var currentCpr: String = ""

    var sessionKey: String? = null

    /**
     * The token is not a column of this record. It is read from and written to
     * SharedPreferencesManager, and the log records only whether a token is present.
     */
    var gcmToken: String?
        get() {
            Log.d("DEVICE_TOKEN", "device token present: ${SharedPreferencesManager.get().deviceToken != null}")
            return SharedPreferencesManager.get().deviceToken
        }
        set(deviceToken) {
            Log.d("DEVICE_TOKEN", "device token present: ${deviceToken != null}")
            SharedPreferencesManager.get().deviceToken = deviceToken
        }

    var isLoggedIn: Boolean = false

    var currentPatientGroupId: Long = 0L

    /**
     * Queries the database only while the cache is empty. A cached group therefore keeps this true
     * until getCurrentPatientGroup or setCurrentPatientGroup replaces the cache.
     */
    fun hasCourse(): Boolean {
        if (cachedPatientGroup == null) {
            cachedPatientGroup = SugarRecord.find(PatientGroup::class.java, "id = ?", currentPatientGroupId.toString()).firstOrNull()
        }

        return cachedPatientGroup != null
    }

    val currentPatientGroupCode: String
        get() {
            try {
                return Factory.getCurrent().getCurrentPatientGroup()!!.code!!
            } catch (e: KotlinNullPointerException) {
                return ""
            }
        }

    var currentPatientGroupTitle: String = ""

    var testPatient: Boolean = false

    /**
     * Authentication counts as enabled whenever the stored app pincode is not blank.
     */
    val authenticationEnabled: Boolean
        get() {
            val pin = SharedPreferencesManager.get().appPincode
            return !pin.isBlank()
        }

    @Ignore
    private var currentPatient: Patient? = null

    @Ignore
    private var cachedPatientGroup: PatientGroup? = null

    /**
     * Delegates to the get and set functions below, and JvmName keeps the Java accessor names.
     * Assigning null throws at the non-null assertion.
     */
    var currentPatientGroup: PatientGroup?
        @JvmName("currentPatientGroup") get() = getCurrentPatientGroup()
        @JvmName("currentPatientGroup") set(value) = setCurrentPatientGroup(value!!)

    /**
     * Looks up the patient by currentCpr, while authenticatedPatient uses cpr. When no row
     * matches, both return a new unsaved Patient instead of null; nullablePatient returns null in
     * that case.
     */
    val patient: Patient
        get() = getCurrentPatient(currentCpr)

    val nullablePatient: Patient?
        get() {
            return SugarRecord.find(Patient::class.java, "cpr = ?", cpr).firstOrNull()
        }

    val authenticatedPatient: Patient
        get() = getCurrentPatient(cpr)

    /**
     * Is null when no group is selected; otherwise it is the first relation matching both the
     * group id and currentCpr.
     */
    val currentPatientRelation: PatientRelation?
        get() = getCurrentPatientGroup()?.let {
            val records = SugarRecord.find(PatientRelation::class.java, "patient_group_id = ? AND cpr = ?", it.id.toString(), currentCpr)
            if (records.isNotEmpty()) records.first() else null
        }

    private fun getCurrentPatient(cpr: String): Patient {
        val patient = SugarRecord.find(Patient::class.java, "cpr = ?", cpr).firstOrNull()

        if (patient != null) {
            return patient
        } else {
            return Patient()
        }
    }

    fun logIn(
        context: Context,
        loginListener: LoginActivationCode.OnLoginListener,
        cpr: String,
        activationCode: String
    ) {
        // The login outcome is delivered through loginListener and not returned from this method.
        val loginRequestTask = LoginActivationCode(context, loginListener).doLogin(
            cpr,
            activationCode
        )
    }

    /**
     * The backend logout is posted before the Synchronizer session key and cpr parameter are
     * blanked. When goToHome is true, context must be a MainActivity.
     */
    fun logOut(context: Context, goToHome: Boolean = true, postToBackend: Boolean = true) {
        if (postToBackend) {
            val logout = Logout(context)
            logout.doLogout()
        }

        Synchronizer.stop(context)
        Synchronizer.setSessionKey("") //set key to empty string.
        Synchronizer.setParam("cpr", "")

        // Captured before clearData resets testPatient to false, so the hospital-selector step
        // below still sees the original value.
        val wasTestPatient = testPatient
        clearData()
        clearStoredData()

        if (goToHome) {
            NavigationDrawerFragment.updateDrawer()

            val bottomNavigation = (context as MainActivity).findViewById<AHBottomNavigation>(R.id.bottomNavigation)
            bottomNavigation.visibility = View.GONE

            try {
                (context as MainActivity).goToHome(true)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }

        if(wasTestPatient) {
            // This assignment comes after clearData has saved the record, so it stays in memory
            // until the next save.
            currentPatientGroupId = 0L
            FragmentController.get().displayHospitalSelectorFragment(context)
        }
    }

    /**
     * Only the logged-in flag is cleared and saved; the session key, both cpr values and stored
     * tables are kept.
     */
    fun softLogout() {
        isLoggedIn = false
        this.save()
    }

    fun hasActivePatientRelation(): Boolean {
        return getActivePatientRelations().isNotEmpty()
    }

    fun getActivePatientRelations(): List<PatientRelation> {
        // ended_at is compared against the current epoch milliseconds as text. This query has no
        // cpr filter, so it covers every stored relation.
        val currentDate = Date().time.toString()

        return SugarRecord.find(
            PatientRelation::class.java,
            "ended_at IS NULL OR ended_at > ?",
            currentDate
        )
    }

    fun getCurrentActivePatientRelations(): List<PatientRelation> {
        val currentDate = Date().time.toString()

        // Filters by the cpr of Factory's current user, not by this instance's currentCpr.
        return SugarRecord.find(
            PatientRelation::class.java,
            "cpr = ? AND (ended_at IS NULL OR ended_at > ?)",
            getCurrent().cpr,
            currentDate
        )
    }

    /**
     * Active means a relation for currentCpr in the selected group whose ended_at is null or later
     * than now.
     */
    fun isActiveOnCurrentPatientGroup(): Boolean {
        val currentDate = Date().time.toString()

        val activeRelations = SugarRecord.find(
            PatientRelation::class.java,
            "cpr = ? AND patient_group_id = ? AND (ended_at IS NULL OR ended_at > ?)",
            currentCpr,
            currentPatientGroupId.toString(),
            currentDate
        )
        return activeRelations.any()
    }

    /**
     * A custody flag can only come back true while viewing another patient's cpr. The first
     * RelativeRelation stored for currentCpr decides it, and no row gives false.
     */
    fun hasRelativeCustody(): Boolean {
        val isRelative = Factory.isRelative()

        if (isRelative) {
            val relations = RepositoryFactory.getRepository()
                .find(RelativeRelation::class.java, "cpr = ?", arrayOf(currentCpr)) as List<RelativeRelation>
            val result = relations.firstOrNull()

            if (result != null) {
                return result.custody
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * The passed group supplies only its id. The group is re-parsed from JSONParser data, and a
     * null parse result throws. The parsed copy is saved before its id and cache are stored.
     */
    fun setCurrentPatientGroup(newPatientGroup: PatientGroup) {
        val patientGroupJSONObject = JSONParser.get()
            .getPatientGroupJSONObject(newPatientGroup.id.toString())
        val patientGroup = PatientGroupsLoader.parsePatientGroup(patientGroupJSONObject)!!

        patientGroup.save()

        currentPatientGroupId = patientGroup.id
        cachedPatientGroup = patientGroup
    }

    /**
     * An id of 0 means no group and returns null without touching the cache. Otherwise the group
     * is re-parsed on every call, and any exception empties the cache, which hasCourse reads.
     */
    fun getCurrentPatientGroup(): PatientGroup? {
        if (currentPatientGroupId != 0L) {
            try {
                val patientGroupJSONObject = JSONParser.get()
                    .getPatientGroupJSONObject(currentPatientGroupId.toString())
                cachedPatientGroup =
                    PatientGroupsLoader.parsePatientGroup(patientGroupJSONObject)
            } catch (ex: Exception) {
                cachedPatientGroup = null
            }
        } else {
            return null
        }

        return cachedPatientGroup
    }

    /**
     * Resets the identity and session fields, removes the login preference and deletes all
     * relative data. It then saves, so the cleared state persists.
     */
    private fun clearData() {
        isLoggedIn = false
        sessionKey = null
        cpr = ""
        currentCpr = ""
        testPatient = false
        SharedPreferencesManager.get().removeUserLoginPref()

        //Delete relatives data
        SugarRecord.deleteAll(RelativeRelation::class.java)
        SugarRecord.deleteAll(RelativeInvitation::class.java)
        this.save()
    }

    /**
     * Only BackendModel domain classes that are also education course types are deleted. With
     * deletePatient false, Patient and PatientRelation are skipped, because && binds tighter than
     * ||. A failure on one class is logged and the loop continues. Attachments are deleted in
     * every case.
     */
    fun clearStoredData(deletePatient: Boolean = true) {
        try {
            val collection = ReflectionUtil.getDomainClasses()
                .filter { BackendModel::class.java.isAssignableFrom(it) }

            for (c in collection) {
                try {
                    if (c.toString() != Patient::class.java.toString() && c.toString() != PatientRelation::class.java.toString() || deletePatient) {
                        if (isCourseObject(c)) {
                            SugarRecord.deleteAll(c)
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            //clear all attachments
            SugarRecord.deleteAll(Attachment::class.java)
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts either a Class or an instance and checks it against the four education model types.
     */
    private fun isCourseObject(item: Any): Boolean {
        val c = if (item is Class<*>) item else item.javaClass
        return EducationCourse::class.java.isAssignableFrom(c) || EducationCourseSession::class.java.isAssignableFrom(c) || EducationCourseTemplate::class.java.isAssignableFrom(c) || EducationFamily::class.java.isAssignableFrom(c)
    }

    /**
     * The first call loads the first stored User, or creates and saves one when the table is
     * empty, and caches it. On SQLiteException it returns a fresh unsaved User without caching it,
     * so the next call tries again.
     */
    companion object Factory {
        private var currentUser: User? = null
        val current: User
            @JvmName("current") get() = getCurrent()
        fun getCurrent(): User {
            try {
                if (currentUser == null) {
                    if (SugarRecord.count(User::class.java) == 0.toLong()) {
                        currentUser = User()
                        currentUser?.save()
                    } else {
                        currentUser = SugarRecord.first(User::class.java)
                    }
                }
                return currentUser!!
            } catch (e: SQLiteException) {
                return User()
            }
        }

        /**
         * For example, cpr "A" with currentCpr "B" gives true. After logout both values are "",
         * which gives false.
         */
        fun isRelative(): Boolean {
                val current = getCurrent()
                return current.cpr != current.currentCpr
        }
    }
}
