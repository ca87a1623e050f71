/*
 * Stores app settings and session state on Android in two places: a private plain
 * SharedPreferences file, and a SecurePreferences store that holds the app pincode and the device
 * UUID. The companion creates one shared instance in init(context), and get() returns it. Each
 * store has one editor, created once and reused by every setter. Most setters write with commit(),
 * which is synchronous; a few use apply(), which is asynchronous. Getters fall back to defaults
 * such as 0, false, "" or a symptom-key list, and allowPatientMessage also checks the current User
 * before returning the stored flag.
 */
package dk.pridenex.mitforloeb.persistence.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.securepreferences.SecurePreferences
import dk.pridenex.model.GlobalData
import dk.pridenex.model.MyDataSettings
import dk.pridenex.model.User

/**
 * The constructor is private, so the only way to get an instance is init() followed by get().
 */
class SharedPreferencesManager private constructor(context: Context) {

    private val API_URL = "api_url"
    private val LAST_UPDATED_APPDATA = "last_updated_appdata"
    private val LAST_DID_LOGIN = "last_did_login"
    private val KNOWLEDGEBASE_VERSION_CODE = "knowledgebase_versioncode"
    private val MESSAGE_SUBJECTS = "message_subjects"
    private val DISCLAIMER = "disclaimer"
    private val SUGAR_PW = "sugar_pw"
    private val CURRENT_VERSION = "current_version"
    private val LAST_USED_FINGERPRINT = "last_used_fp"
    private val LAST_FORCED_OUT = "last_forced_out"
    private val ALLOW_PATIENT_MESSAGE = "allow_patient_message"
    private val OSTEOPOROSIS_INFORMATION = "osteoporosis_information"
    private val RECOMMENDED_CALCIUM = "recommended_calcium"
    private val RECOMMENDED_D_VITAMIN = "recommended_d_vitamin"
    private val HEALTH_INFO = "health_info"
    private val SELECTED_SYMPTOM_FILTER = "selected_symptom_filter"
    private val MANDATORY_SYMPTOM_FILTER = "mandatory_symptom_filter"
    private val FINGERPRING_AUTH_ENABLED = "fingerpring_auth_enabled"
    private val APP_PINCODE = "app_pincode"
    private val USER_ACTIVITY_AT = "user_activity_at"
    private val SINGLE_TIME_LOGIN = "single_time_login"
    private val FIRST_TIME_PINCODE = "first_time"
    private val DB_KEY = "db_key"
    private val DB_IV = "db_iv"
    private val PINCODE_TRIES = "pincode_tries"
    private val PATIENT_REPORTED_ARTICLE_ID = "patient_reported_article_id"
    private val VIDEO_MEETING_PHONE = "video_meeting_phone"
    /**
     * This key is public, unlike the others, and getGcmToken/setGcmToken use it in the plain
     * store.
     */
    val TAG_TOKEN = "gcm_token"
    private val DEVICE_UUID = "device_uuid"
    /**
     * The two stores are separate: a key written to securePrefs is never visible through
     * sharedPreferences, and the reverse holds too.
     */
    private val securePrefs : SharedPreferences = SecurePreferences(context)
    /**
     * Both editors live for the lifetime of the singleton, so every edit made through one of them
     * is flushed by the next commit() or apply() on that same editor.
     */
    private val securePrefsEditor: SharedPreferences.Editor = securePrefs.edit()
    private val sharedPreferences = context.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE)
    private val editor = sharedPreferences.edit()

    companion object {
        //get singleton instance
        private var instance: SharedPreferencesManager? = null

        // Only the first call creates the instance; a context passed in a later call is ignored.
        fun init(context: Context) {
            if (instance == null)
                instance = SharedPreferencesManager(context)

        }

        // If init() has not been called yet, the !! throws a NullPointerException.
        fun get() = instance!!
    }

    var pincodeTries: Int get() {
        return sharedPreferences.getInt(PINCODE_TRIES, 0)
    }

    set(pincodeTries) {
        // Every write logs the new count.
        Log.d("PINCODETRIES", pincodeTries.toString())
        editor.putInt(PINCODE_TRIES, pincodeTries).commit()
    }

    var singleTimeLogin: Boolean set(value) {
        editor.putBoolean(SINGLE_TIME_LOGIN, value).commit()
    }

    get() {
        return sharedPreferences.getBoolean(SINGLE_TIME_LOGIN, false)
    }

    var firstTimePincode: Boolean set(firstTimeLogin) {
        editor.putBoolean(FIRST_TIME_PINCODE, firstTimeLogin).commit()
    }

    get() {
        // This defaults to true until the first write, so a fresh install counts as the first
        // time.
        return sharedPreferences.getBoolean(FIRST_TIME_PINCODE, true)
    }

    var apiUrl: String? set(apiUrl) {
        // Android's putString treats a null value like remove(), so setting null makes the getter
        // return "" again.
        editor.putString(API_URL, apiUrl).commit()
    }

    get() {
        return sharedPreferences.getString(API_URL, "")
    }

    fun setLastUpdatedAppData(time: Long) {
        editor.putLong(LAST_UPDATED_APPDATA, time).commit()
    }

    fun getLastUpdatedAppData(): Long {
        return sharedPreferences.getLong(LAST_UPDATED_APPDATA, 0)
    }

    fun setLastLogin(time: Long) {
        editor.putLong(LAST_DID_LOGIN, time).commit()
    }

    fun getLastLogin(): Long {
        return sharedPreferences.getLong(LAST_DID_LOGIN, 0)
    }

    fun getKnowledgeBaseVersionCode(key: String): String {
        // The stored key is the prefix plus the caller's key; for example, "faq" gives
        // "knowledgebase_versioncode_faq". If nothing is stored, the result is "0".
        val res = sharedPreferences.getString("${KNOWLEDGEBASE_VERSION_CODE}_$key", "0")
        return res!!
    }

    fun setKnowledgeBaseVersionCode(key: String, value: String) {
        editor.putString("${KNOWLEDGEBASE_VERSION_CODE}_$key", value).commit()
    }

    var messageSubjects: String? set(subjects) {
        editor.putString(MESSAGE_SUBJECTS, subjects).commit()
    }

    get() {
        return sharedPreferences.getString(MESSAGE_SUBJECTS, "")
    }

    fun setMessagesHasVideo(hasVideo: Boolean) {
        // This key is a literal string and is not one of the constants above.
        editor.putBoolean("has_video", hasVideo).commit()
    }

    fun messagesHasVideo(): Boolean {
        return sharedPreferences.getBoolean("has_video", false)
    }

    var disclaimer: String set(disclaimer) {
        editor.putString(DISCLAIMER, disclaimer).commit()
    }

    get() {
        val res: String? = sharedPreferences.getString(DISCLAIMER, "")
        // A stored literal text "null" comes back as "", the same as a missing value.
        if(res == "null") {
            return ""
        }
        return res ?: ""
    }

    var patientReportedArticleId: Long set(articleId) {
        editor.putLong(PATIENT_REPORTED_ARTICLE_ID, articleId).apply()
    }

    get() {
        return sharedPreferences.getLong(PATIENT_REPORTED_ARTICLE_ID, 0)
    }

    var currentVersion: String set(version) {
        editor.putString(CURRENT_VERSION, version).commit()
    }

    get() {
        return sharedPreferences.getString(CURRENT_VERSION, "")!!
    }

    var fingerPrintAuthEnabled: Boolean set(value) {
        editor.putBoolean(FINGERPRING_AUTH_ENABLED, value).apply()
    }

    get() {
        return sharedPreferences.getBoolean(FINGERPRING_AUTH_ENABLED, false)
    }

    var appPincode: String set(value) {
        // The pincode goes to the secure store and is written with apply(), so the write finishes
        // after this setter returns.
        securePrefsEditor.putString(APP_PINCODE, value).apply()
    }

    get() {
        return securePrefs.getString(APP_PINCODE, "") ?: ""
    }

    var lastUserActivity: Long set(value) {
        editor.putLong(USER_ACTIVITY_AT, value).apply()
    }

    get() {
        return sharedPreferences.getLong(USER_ACTIVITY_AT, 0)
    }

    fun putLong(tag: String, l: Long) {
        editor.putLong(tag, l).commit()
    }

    fun getLong(tag: String): Long {
        return sharedPreferences.getLong(tag, 0)
    }

    var deviceUUID: String? get() {
        return securePrefs.getString(DEVICE_UUID, "")
    }

    set(uuid) {
        // The UUID lives only in the secure store and is written synchronously with commit().
        securePrefsEditor.putString(DEVICE_UUID, uuid).commit()
    }

    fun setLastUsedFingerprint(lastUsed: Long?) {
        // Passing null fails at the !! with a NullPointerException before anything is written.
        editor.putLong(LAST_USED_FINGERPRINT, lastUsed!!).commit()
    }

    fun lastUsedFingerprint(): Long {
        return sharedPreferences.getLong(LAST_USED_FINGERPRINT, 0)
    }

    /**
     * Passing null throws here as well, just like setLastUsedFingerprint.
     */
    fun setLastForcedOut(lastForcedOut: Long?) {
        editor.putLong(LAST_FORCED_OUT, lastForcedOut!!).commit()
    }

    fun lastForcedOut(): Long {
        return sharedPreferences.getLong(LAST_FORCED_OUT, 0)
    }

    fun setAllowPatientMessage(allowPatientMessage: Boolean) {
        editor.putBoolean(ALLOW_PATIENT_MESSAGE, allowPatientMessage).commit()
    }

    // Only honoured when one of the active relations belongs to the current patient group
    fun allowPatientMessage(): Boolean {
        // Walks the current user's active patient relations. The stored flag is returned only if
        // some relation's patientGroupId equals currentPatientGroup's id; with no active
        // relations, or no match, the result is false. The !! throws if relations exist but
        // currentPatientGroup is null.
        val user = User.Factory.getCurrent()
        if (!user.hasActivePatientRelation()) return false
        var hasMatch = false
        for (patientRelation in user.getActivePatientRelations()) {
            if (patientRelation.patientGroupId == user.currentPatientGroup!!.id) {
                hasMatch = true
                break
            }
        }
        return if (!hasMatch) false else sharedPreferences.getBoolean(ALLOW_PATIENT_MESSAGE, false)
    }

    var osteoporosisInformation: String set(information) {
        editor.putString(OSTEOPOROSIS_INFORMATION, information).commit()
    }

    get() {
        return sharedPreferences.getString(OSTEOPOROSIS_INFORMATION, "")!!
    }

    fun removeUserLoginPref(){
        // These four keys are cleared together. APP_PINCODE lives in the secure store and the
        // others live in the plain store, so removePref deletes each key from both stores.
        removePref(FINGERPRING_AUTH_ENABLED)
        removePref(APP_PINCODE)
        removePref(USER_ACTIVITY_AT)
        removePref(SINGLE_TIME_LOGIN)
    }

    private fun removePref(key:String){
        // Removing a key that a store does not hold does nothing, so clearing both stores for
        // every key is harmless.
        editor.remove(key)
        editor.apply()

        securePrefsEditor.remove(key)
        securePrefsEditor.apply()
    }

    var recommendedCalcium: Int set(calcium) {
        editor.putInt(RECOMMENDED_CALCIUM, calcium).commit()
    }

    get() {
        return sharedPreferences.getInt(RECOMMENDED_CALCIUM, 0)
    }

    var recommendedDVitamin: Int set(dVitamin) {
        editor.putInt(RECOMMENDED_D_VITAMIN, dVitamin).commit()
    }

    get() {
        return sharedPreferences.getInt(RECOMMENDED_D_VITAMIN, 0)
    }

    fun setHealthInfo(info: String) {
        editor.putString(HEALTH_INFO, info).commit()
    }

    fun getHealthInfo(): String {
        return sharedPreferences.getString(HEALTH_INFO, "")!!
    }

    fun getGcmToken(): String? {
        return sharedPreferences.getString(TAG_TOKEN, "")
    }

    fun setGcmToken(gcmToken: String?) {
        editor.putString(TAG_TOKEN, gcmToken).commit()
    }

    var deviceToken: String? get() {
        val instanceId:FirebaseInstanceId = FirebaseInstanceId.getInstance()
        // When no token is stored, the Firebase instance-id token is the default. getToken() is
        // called on every read, even when a stored value is returned.
        return sharedPreferences.getString("device_token", instanceId.getToken())
    }

    set(token) {
        editor.putString("device_token", token).commit()
    }

    fun setSelectedSymptomFilter(filter: String) {
        editor.putString(SELECTED_SYMPTOM_FILTER, filter).commit()
        // MyDataSettings.post() runs after the commit, so it runs once the new filter is already
        // stored.
        MyDataSettings.post()
    }

    fun getSelectedSymptomFilter(): String {
        // The default is every GlobalData symptom key with the list brackets stripped; for
        // example, keys a and b give "[a, b]", which becomes "a, b", with a space after the comma.
        return sharedPreferences.getString(SELECTED_SYMPTOM_FILTER, GlobalData.symptoms().map { it.key }.toString().replace("[", "").replace("]", ""))!!
    }

    fun setMandatorySymptomFilter(filter: String) {
        editor.putString(MANDATORY_SYMPTOM_FILTER, filter).commit()
    }

    fun getMandatorySymptomFilter(): String {
        // Uses the same default as the selected filter, so with nothing stored both filters
        // contain all symptom keys.
        return sharedPreferences.getString(MANDATORY_SYMPTOM_FILTER, GlobalData.symptoms().map { it.key }.toString().replace("[", "").replace("]", ""))!!
    }

    val allSelectedSymptoms: String get() {
        // The two filters are joined with a bare comma; for example, "a, b" and "c" give "a, b,c".
        // With neither filter stored, every key appears twice.
        return "${getMandatorySymptomFilter()},${getSelectedSymptomFilter()}"
    }

    var dbKey: ByteArray set(value) {
        // The key bytes are stored as single-line Base64 in the plain store; the getter decodes
        // with DEFAULT, which accepts that single-line form.
        val keyString = Base64.encodeToString(value, Base64.NO_WRAP)
        editor.putString(DB_KEY, keyString).commit()
    }

    get() {
        val encrypted = sharedPreferences.getString(DB_KEY, "")
        return Base64.decode(encrypted, Base64.DEFAULT)
    }

    var dbIv: ByteArray set(value) {
        // Uses the same Base64 round trip as dbKey, under its own key.
        val keyString = Base64.encodeToString(value, Base64.NO_WRAP)
        editor.putString(DB_IV, keyString).commit()
    }

    get() {
        val encrypted = sharedPreferences.getString(DB_IV, "")
        return Base64.decode(encrypted, Base64.DEFAULT)
    }


    fun setVideoMeetingPhone(value: String) {
        // The write uses apply() rather than commit(), so it is asynchronous.
        editor.putString(VIDEO_MEETING_PHONE, value).apply()
    }

    fun getVideoMeetingPhone(): String {
        return sharedPreferences.getString(VIDEO_MEETING_PHONE, "")!!
    }
}
