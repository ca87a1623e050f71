/*
 * Hosts the app's single activity. On creation it opens the encrypted database, runs migrations,
 * loads or downloads patient-group data and starts syncing. After that it swaps feature fragments
 * into one container when the user picks from the drawer or from a two-tab bottom bar. The
 * companion object holds process-wide state: the latest instance, the toolbar and one inactivity
 * timer. Every touch and every back-stack change restarts that timer, and when it fires the
 * pincode screen is shown. Between onResume and onPause the activity listens for EventBus
 * sync-completion events and reacts to each synced model class by downloading attachments, showing
 * questionnaire confirmations, starting video meetings, or refreshing badges and the drawer.
 */
package dk.pridenex.mitforloeb

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import bridavo.BackendModel
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

import de.greenrobot.event.EventBus

import dk.pridenex.MyApp
import dk.pridenex.mitforloeb.analytics.AnalyticService
import dk.pridenex.mitforloeb.analytics.AppActivity
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.listeners.OnBackPressedListener
import dk.pridenex.mitforloeb.modules.account.AccountFragment
import dk.pridenex.mitforloeb.modules.account.authentication.AuthenticationFragment
import dk.pridenex.mitforloeb.modules.account.login.ChooseLoginFragment
import dk.pridenex.mitforloeb.modules.account.login.FragmentTarget
import dk.pridenex.mitforloeb.modules.account.login.LoginNemFragment
import dk.pridenex.mitforloeb.modules.account.login.PincodeFragment
import dk.pridenex.mitforloeb.modules.appointments.AppointmentFragment
import dk.pridenex.mitforloeb.modules.audio_sessions.index.AudioSessionsFragment
import dk.pridenex.mitforloeb.modules.bulletin_board.BulletinFragment
import dk.pridenex.mitforloeb.modules.contact.contact_information.ContactFragment
import dk.pridenex.mitforloeb.modules.courses.application.application_list.CourseApplicationSelectorFragment
import dk.pridenex.mitforloeb.modules.courses.course.CourseFragment
import dk.pridenex.mitforloeb.modules.courses.course_session.CourseSessionFragment
import dk.pridenex.mitforloeb.modules.decision_helper.DecisionHelpersFragment
import dk.pridenex.mitforloeb.modules.estimated_date_of_delivery.EstimatedDateOfDeliveryFragment
import dk.pridenex.mitforloeb.modules.graph.GraphFragment
import dk.pridenex.mitforloeb.modules.hae_episodes.overview.HaeOverviewFragment
import dk.pridenex.mitforloeb.modules.health.HealthFragment
import dk.pridenex.mitforloeb.modules.medicine_passport.MedicineTravelPassportFragment
import dk.pridenex.mitforloeb.modules.messages.inbox.InboxFragment
import dk.pridenex.mitforloeb.modules.motivation_messages.MotivationMessagesFragment
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.list.MeasurementEntriesFragment
import dk.pridenex.mitforloeb.modules.my_data.list.MenuFragment
import dk.pridenex.mitforloeb.modules.nutrition_scheme.NutritionSchemeFragment
import dk.pridenex.mitforloeb.modules.osteoporosis.OsteoporosisFragment
import dk.pridenex.mitforloeb.modules.osteoporosis_reminders.modify.ModifyOsteoporosisReminderFragment
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem
import dk.pridenex.mitforloeb.modules.patient_relations.PatientRelationsFragment
import dk.pridenex.mitforloeb.modules.patient_reported.SymptomRegistrationsFragment
import dk.pridenex.mitforloeb.modules.peakflow_scheme.PeakflowSchemeFragment
import dk.pridenex.mitforloeb.modules.psych.goals.index.GoalsFragment
import dk.pridenex.mitforloeb.modules.questionnaires.QuestionnairesFragment
import dk.pridenex.mitforloeb.modules.rehab.ExerciseProgramsFragment
import dk.pridenex.mitforloeb.modules.video_conferences.VideoConferencesFragment
import dk.pridenex.mitforloeb.modules.video_meeting.RelativeVideoMeetingsFragment
import dk.pridenex.mitforloeb.modules.video_meeting.VideoMeetingFragment
import dk.pridenex.mitforloeb.modules.wearables.devices.DevicesFragment
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment
import dk.pridenex.mitforloeb.persistence.images.AttachmentDownloader
import dk.pridenex.mitforloeb.persistence.images.IconDownloader
import dk.pridenex.mitforloeb.persistence.json.JSONParser
import dk.pridenex.mitforloeb.persistence.json.PatientGroupsDownloader
import dk.pridenex.mitforloeb.persistence.migrations.Migrations
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.persistence.zip.ZipDownloader
import dk.pridenex.mitforloeb.util.DbUtil
import dk.pridenex.mitforloeb.util.DiabetesCardUtil
import dk.pridenex.mitforloeb.util.IntervalUtil
import dk.pridenex.mitforloeb.util.PatientGroupsLoader
import dk.pridenex.mitforloeb.util.app_version.AppVersion
import dk.pridenex.model.AleActivation
import dk.pridenex.model.EducationCourse
import dk.pridenex.model.GlobalData
import dk.pridenex.model.Message
import dk.pridenex.model.Note
import dk.pridenex.model.Patient
import dk.pridenex.model.PatientResponsibleDoctorMessage
import dk.pridenex.model.Questionnaire
import dk.pridenex.model.RelativeNotification
import dk.pridenex.model.RelativeRelation
import dk.pridenex.model.ResearchConsent
import dk.pridenex.model.User
import dk.pridenex.model.VideoMeeting
import dk.pridenex.sugarcipherlib.Migration
import dk.pridenex.sugarcipherlib.SugarDb
import dk.pridenex.sugarcipherlib.SugarRecord

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import net.sqlcipher.database.SQLiteException

/**
 * Implements the drawer listener so that taps in NavigationDrawerFragment reach
 * onDrawerItemSelected, which clears the back stack and then routes the tapped item through
 * displayView.
 */
class MainActivity : AppCompatActivity(),
        NavigationDrawerFragment.FragmentDrawerListener {

    /**
     * State here is shared by the whole process, not by one activity. Each onCreate overwrites
     * instance, and requirePincode and newInactivityTimer dereference it with !!, so they may only
     * run after some MainActivity has been created.
     */
    companion object {
        /**
         * There is only ever one timer and one task here, because newInactivityTimer and
         * runTimerTask cancel the previous ones before replacing them. So at most one inactivity
         * deadline is pending in the process.
         */
        var timer: Timer? = null
        var timerTask: TimerTask? = null
        var toolbar: Toolbar? = null
        /**
         * Set by displayView when a "KnowledgeBase" menu item is opened, and kept here so other
         * screens can read the title after the toolbar changes.
         */
        var knowledgeBaseTitle = ""
        var instance: MainActivity? = null
        /**
         * The JVM names are changed because the instance and toolbar properties already generate
         * getInstance and getToolbar accessors. From Kotlin these functions return the same values
         * as the properties.
         */
        @JvmName("instanceOrNull") fun getInstance() = instance
        @JvmName("toolbarOrNull") fun getToolbar() = toolbar
        /**
         * Assigned in onCreate and read by updateLogoDrawable and loadAppData; until then it is
         * null.
         */
        private var backgroundLogo: ImageView? = null

        /**
         * A null bitmap is ignored. If no activity has assigned backgroundLogo yet, the
         * NullPointerException from !! is caught and printed, so the call changes nothing.
         */
        fun updateLogoDrawable(b: Bitmap?) {
            if (b == null) return
            try {
                backgroundLogo!!.setImageBitmap(b)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }

        /**
         * Locks the app only when the user has authentication enabled. It soft-logs-out the user,
         * hides the bottom bar, refreshes the drawer and shows AuthenticationFragment under the
         * tag "authentication_fragment", which setupBottomNav and onBackPressed check for. It
         * returns true when the lock was applied and false when nothing was done.
         */
        fun requirePincode(): Boolean {
            val user = User.getCurrent()
            if (user.authenticationEnabled) {
                user.softLogout()
                val view = instance!!.findViewById<AHBottomNavigation>(R.id.bottomNavigation)
                view.visibility = View.GONE
                NavigationDrawerFragment.updateDrawer()
                FragmentController.get().transactFragments(instance!!, AuthenticationFragment(),
                        "authentication_fragment")
                return true
            }
            return false
        }

        /**
         * A cancelled java.util.Timer cannot schedule again, so a fresh Timer and task are built
         * on every call. The delay is the inactivity_seconds resource times 1000; for example, 300
         * gives 300000 ms. Touches, back-stack changes, onResume and the task itself all call
         * this, so the deadline always counts from the latest of those.
         */
        fun newInactivityTimer() {
            timer?.cancel()
            timer = Timer()
            runTimerTask()
            timer!!.schedule(timerTask,
                    (instance!!.resources.getInteger(R.integer.inactivity_seconds) * 1000).toLong())
        }

        /**
         * A TimerTask can be scheduled only once, so a new one is made for each timer. run
         * executes on the Timer's background thread, which is why the work hops onto the UI thread
         * before touching views or fragments.
         */
        private fun runTimerTask() {
            timerTask?.cancel()
            timerTask = object : TimerTask() {
                override fun run() {
                    instance!!.runOnUiThread {
                        // While any stored VideoMeeting has status "call", the deadline is
                        // restarted instead of locking, so an active call is not covered by the
                        // pincode screen.
                        if (SugarRecord.find(VideoMeeting::class.java, "status = ?",
                                "call").any()) {
                            newInactivityTimer()
                        } else {
                            requirePincode()
                        }
                    }
                }
            }
        }

        /**
         * Null means not checked yet; after the first isTestEnvironment call it caches the answer
         * for the rest of the process.
         */
        private var isTest: Boolean? = null

        /**
         * Reports true only when the class dk.pridenex.mitforloeb.TestCase can be loaded. The
         * lookup runs once, and later calls return the cached result.
         */
        fun isTestEnvironment(): Boolean {
            if (isTest == null) {
                var result = false
                try {
                    Class.forName("dk.pridenex.mitforloeb.TestCase")
                    result = true
                } catch (e: ClassNotFoundException) {
                }

                isTest = result
            }

            return isTest!!
        }

    }

    /**
     * Stays non-null once set, so startAnalyticsService starts the service at most once per
     * activity instance, even though onCreate and every onResume call it.
     */
    private var analyticsServiceIntent: Intent? = null

    /**
     * When set, the listener replaces the default back handling entirely; see onBackPressed.
     */
    private var onBackPressedListener: OnBackPressedListener? = null

    /**
     * Time of the last onPause. onResume compares it with "now minus 30 seconds" to decide whether
     * the pause was short. Null means the activity has not been paused since it was created or
     * since destroyPausedOn.
     */
    private var pausedOn: Calendar? = null
    /**
     * Guards setupBottomNav so that the two tabs are added only once per activity instance.
     */
    var setupDone = false

    fun initPausedOn() {
        this.pausedOn = Calendar.getInstance()
    }

    fun destroyPausedOn() {
        this.pausedOn = null
    }

    /**
     * Order matters here. instance is set before anything that uses the companion helpers, and
     * initData opens the database and sets up the toolbar and drawer before setupBottomNav and the
     * user checks below read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_main)

        backgroundLogo = findViewById<ImageView>(R.id.activity_main_logo)

        // The bar starts hidden; initUser or showNavigation makes it visible once a logged-in user
        // with a pincode is present.
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).visibility = View.GONE

        initData()

        setupBottomNav()
        startAnalyticsService()
        // Every push or pop of the back stack counts as user activity and restarts the inactivity
        // deadline.
        supportFragmentManager.addOnBackStackChangedListener { newInactivityTimer() }

        // One-shot switch: while firstTimePincode is set, a logged-in user is logged out once, and
        // then the flag is cleared so later starts skip this.
        if (SharedPreferencesManager.get().firstTimePincode) {
            if (User.getCurrent().isLoggedIn) {
                User.getCurrent().logOut(this)
            }
            SharedPreferencesManager.get().firstTimePincode = false
        }

        // Pairs with onSaveInstanceState. A saved fragment is handed to FragmentTarget together
        // with its tag. When only a tag was saved, the tag "questionnaire" is the only one
        // recognized; it becomes a fresh QuestionnairesFragment under "questionnaires", and any
        // other tag is dropped.
        if (savedInstanceState != null) {
            val restoredFragment = supportFragmentManager.getFragment(savedInstanceState,
                    "restoredFragment")
            if (restoredFragment != null) {
                // The restored fragment must carry a tag; the !! throws if it has none.
                FragmentTarget.setFragmentTarget(restoredFragment, restoredFragment.tag!!)
            } else if (savedInstanceState.getString("tag") != null) {
                if (savedInstanceState.getString("tag") == "questionnaire") {
                    FragmentTarget.setFragmentTarget(QuestionnairesFragment(), "questionnaires")
                }
            }
        }
        MyApp.activityResumed(this)

    }

    /**
     * Records the pause time for the 30-second check in onResume and stores the current epoch
     * milliseconds as the last forced-out time. It also unregisters from EventBus, mirroring the
     * register call at the end of onResume.
     */
    override fun onPause() {
        super.onPause()
        initPausedOn()
        SharedPreferencesManager.get().setLastForcedOut(Date().time)
        EventBus.getDefault().unregister(this)
        MyApp.activityPaused()
        try {
            // UninitializedPropertyAccessException is what Kotlin throws when a lateinit property
            // is read before it is assigned. Swallowing it lets a pause happen before any video
            // meeting state exists.
            VideoMeeting.onPause()
        } catch (unused: UninitializedPropertyAccessException) {
        }

    }

    /**
     * c is the current time minus 30 seconds. For example, if pausedOn is 10:00:00 and the
     * activity resumes at 10:00:20, then c is 09:59:50 and pausedOn is after c, so the pause
     * counts as short. A resume at 10:00:45 gives c = 10:00:15, and the pause counts as long.
     */
    override fun onResume() {
        startAnalyticsService()
        val c = Calendar.getInstance()
        c.add(Calendar.SECOND, -30)
        super.onResume()
        // A short pause during a NemID login returns here at once. That skips the pincode check,
        // the timer, syncing, the EventBus registration and MyApp.activityResumed below.
        if (LoginNemFragment.loginInProgress && pausedOn != null && pausedOn!!.after(c)) return
        checkForPatientGroupsUpdate()
        // Runs on the first resume (pausedOn null) or after a pause longer than 30 seconds. A
        // single-time login ends with a full logout, and its flag is cleared. Otherwise the
        // pincode lock is applied if the user has one.
        if (pausedOn == null || pausedOn != null && pausedOn!!.before(c)) {
            if (SharedPreferencesManager.get().singleTimeLogin) {
                SharedPreferencesManager.get().singleTimeLogin = false
                User.getCurrent().logOut(this)
            } else {
                requirePincode()
            }
        }
        newInactivityTimer()
        initUser()
        val u = User.getCurrent()
        val patientGroup = u.currentPatientGroup
        // Log out when there is no patient, or the current patient group has an empty menu
        if (u.nullablePatient == null || patientGroup != null && patientGroup.getMenu(this, patientGroup.id.toString(), User.getCurrent().isLoggedIn)?.isEmpty() == true) {
            // A logout happens only when a non-blank session key exists, so a user who already has
            // no session is not logged out again.
            if (u.sessionKey != null && !u.sessionKey.isNullOrBlank()) {
                u.logOut(this)
            }
        }
        // Requests a sync of these three classes on every resume. Completion arrives later as a
        // SyncCompletedEvent in onEvent, which for these classes starts video meetings or
        // refreshes the account badge.
        Synchronizer.getSynchronizer(this, VideoMeeting::class.java).synchronize()
        Synchronizer.getSynchronizer(this, PatientResponsibleDoctorMessage::class.java).synchronize()
        Synchronizer.getSynchronizer(this, RelativeNotification::class.java).synchronize()
        // Registration happens after all checks. From here until onPause, onEvent receives
        // sync-completion events.
        EventBus.getDefault().register(this)
        MyApp.activityResumed(this)
    }

    override fun onStop() {
        super.onStop()
        // Syncing stops while the activity is not visible. onRestart starts it again.
        Synchronizer.stop(this)
        MyApp.activityPaused()
    }

    /**
     * Stops any synchronizer work before super.onRestart and then starts it again afterwards. It
     * reuses the session key and cpr last set by startSynchronizer.
     */
    override fun onRestart() {
        MyApp.activityPaused()
        Synchronizer.stop(this)
        super.onRestart()
        Synchronizer.start(this)
        MyApp.activityResumed(this)
    }

    override fun onDestroy() {
        onBackPressedListener = null
        // Only the activity currently held in instance tears down the shared timer. An older
        // instance being destroyed after a newer onCreate therefore leaves the newer instance's
        // deadline running.
        if (instance === this) {
            timer?.cancel()
            timerTask?.cancel()
            timer = null
            timerTask = null
        }
        // If MyApp.context still points at this activity, it is switched to the application
        // context, so the process-wide context does not refer to a destroyed activity.
        if (MyApp.context === this) MyApp.context = applicationContext
        MyApp.activityPaused()
        super.onDestroy()
    }

    /**
     * Saves only the top back-stack entry. If a fragment with that entry's name as its tag exists,
     * the FragmentManager stores a reference to it; otherwise only the name is saved under "tag".
     * onCreate reads both keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (supportFragmentManager.backStackEntryCount > 0) {
            val tag = supportFragmentManager.getBackStackEntryAt(
                    supportFragmentManager.backStackEntryCount - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(tag)

            if (fragment != null) {
                supportFragmentManager.putFragment(outState, "restoredFragment", fragment)
            } else {
                outState.putString("tag", tag)
            }
        }

    }

    /**
     * startService can throw IllegalStateException when the platform does not allow a background
     * service start; that is ignored. Because the intent is already assigned by then, later calls
     * do not retry.
     */
    private fun startAnalyticsService() {
        if (analyticsServiceIntent == null) {
            analyticsServiceIntent = Intent(this, AnalyticService::class.java)
            try {
                startService(analyticsServiceIntent)
            } catch (ignored: IllegalStateException) {
            }

        }
    }

    // region Startup functions
    private var lastlog = System.currentTimeMillis()

    /**
     * Logs the milliseconds since the previous dolog call, or since the activity was constructed.
     * For example, calls at times 1000 and 1250 log "250 - " followed by the text.
     */
    private fun dolog(txt: String) {
        val delta = System.currentTimeMillis() - lastlog
        lastlog = System.currentTimeMillis()
        Log.d("TimeLogger", delta.toString() + " - " + txt)
    }

    /**
     * The steps depend on each other in this order. Preferences and the JSON parser come first.
     * The database key is read from preferences and must be set before migrations open the
     * database. Migrations must run before loadAppData reads the current user. The toolbar and
     * drawer exist before syncing starts, and startSynchronizer only does anything when a session
     * key is stored.
     */
    private fun initData() {
        SharedPreferencesManager.init(this)
        JSONParser.init(this)
        setDatabaseKey()
        runMigrations()
        loadAppData()
        setDeviceUUID()
        PatientGroupsLoader.initializeStorage(this)
        initNavigation()
        startSynchronizer()
        AppVersion.checkForNewVersion(this)
    }

    /**
     * Adds the two tabs and their listener once. The setup is skipped when the top back-stack
     * entry is the video meeting, the choose-pincode or the authentication screen. Because
     * setupDone is already true at that point, a skip is final for this activity instance, and
     * later calls such as the one in updateHeader return at once.
     */
    fun setupBottomNav() {
        if (setupDone) return
        setupDone = true
        val stack = supportFragmentManager.backStackEntryCount - 1
        if (stack >= 0) {
            val stackEntry = supportFragmentManager.getBackStackEntryAt(stack)
            if (stackEntry.name in listOf("video_meeting_fragment",
                            "choose_pincode_fragment",
                            "authentication_fragment")) {
                return
            }
        }

        // The account tab is added first and so has index 0, and the dialog tab has index 1.
        // onTabSelected and updateAccountBadge rely on these positions.
        val accountItem = AHBottomNavigationItem("Min Konto", R.drawable.minkonto)
        val dialogItem = AHBottomNavigationItem("Dialog", R.drawable.meddelelser)

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(accountItem)
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).addItem(dialogItem)
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).defaultBackgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).setAccentColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).setInactiveColor(ContextCompat.getColor(this, android.R.color.white))

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        findViewById<AHBottomNavigation>(R.id.bottomNavigation).setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            // Tab 0 opens the login fragment chosen by loginFragmentType when logged out, or
            // AccountFragment when logged in. Tab 1 requires login; when logged out it shows a
            // toast and the login fragment and leaves fragmentComponent null. The value returned
            // is the wasSelected flag the library passed in.
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                var fragmentComponent: Fragment? = null
                when (position) {
                    0 -> {
                        try {
                            fragmentComponent = if (!User.getCurrent().isLoggedIn) loginFragmentType()
                            else {
                                toolbar?.title = "Min Konto"
                                AccountFragment()
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                    1 -> {
                        if (!User.getCurrent().isLoggedIn) {
                            Toast.makeText(this@MainActivity, "Du skal være logget ind", Toast.LENGTH_SHORT).show()
                            displayLoginFragment()
                        } else {
                            toolbar?.title = "Konsultationer"
                            fragmentComponent = AudioSessionsFragment()
                        }
                    }
                }
                // fragmentComponent can be null here: tab 1 while logged out, a
                // NullPointerException caught on tab 0, or any other position. The fragment is
                // added under the same tag for both tabs.
                FragmentController.get().transactFragments(
                        this@MainActivity,
                        fragmentComponent,
                        "account_or_dialog_fragment"
                )
                return wasSelected
            }

        })

    }

    /**
     * A missing or blank session key means no session exists, so the user must pick a login
     * method. With a stored key, only the local authentication screen is needed.
     */
    fun loginFragmentType(): Fragment {
        val key = User.getCurrent().sessionKey
        if (key == null || key.isBlank()) {
            return ChooseLoginFragment()
        }

        return AuthenticationFragment()
    }

    /**
     * Hides the toolbar and the bottom bar, and closes and locks the drawer so it cannot be swiped
     * open.
     */
    fun hideNavigation() {
        toolbar?.visibility = View.GONE
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).visibility = View.GONE
        NavigationDrawerFragment.closeDrawer()
        NavigationDrawerFragment.lockDrawer()
    }

    /**
     * Reverses hideNavigation. The drawer is unlocked in every case, but it is opened only when
     * openDrawer is true, which is the default.
     */
    fun showNavigation(openDrawer: Boolean = true) {
        toolbar?.visibility = View.VISIBLE
        findViewById<AHBottomNavigation>(R.id.bottomNavigation).visibility = View.VISIBLE
        NavigationDrawerFragment.unlockDrawer()
        if (openDrawer) {
            NavigationDrawerFragment.openDrawer()
        }
    }

    /**
     * A new key is generated when either the stored key or the stored IV is empty. The key is then
     * placed in SugarDb.DB_KEY before runMigrations opens the database.
     */
    private fun setDatabaseKey() {
        if (SharedPreferencesManager.get().dbKey.isEmpty() || SharedPreferencesManager.get().dbIv.isEmpty()) {
            DbUtil.setupNewKey("dbKey")
        }
        SugarDb.DB_KEY = DbUtil.getKey("dbKey")
    }

    /**
     * On a database error, the database named by the manifest meta-data "DATABASE" is deleted and
     * the migrations run once more against a fresh database.
     */
    private fun runMigrations() {
        try {
            Migration().migrate(Migrations().toMap())
        } catch (e: SQLiteException) {
            e.printStackTrace()
            deleteDatabase(packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                    .getString("DATABASE").toString())
            Migration().migrate(Migrations().toMap())
        }

    }

    private fun loadAppData() {
        // When the stored app version differs from the installed one, the files-directory path is
        // deleted, the new version is recorded and fresh patient-group JSON is downloaded.
        // Otherwise, for a user with a course, the stored API URL and logo are restored from the
        // current patient group.
        if (SharedPreferencesManager.get().currentVersion != versionName()) {
            val storage = applicationContext.filesDir
            val path = storage.absolutePath + "/"
            File(path).delete()
            SharedPreferencesManager.get().currentVersion = versionName()
            downloadJson()
        } else {
            if (User.getCurrent().hasCourse()) {
                SharedPreferencesManager.get().apiUrl = User.getCurrent().currentPatientGroup?.apiUrl
                try {
                    // A null patient group, logo or backgroundLogo ends in a NullPointerException
                    // that is ignored, leaving the logo unchanged.
                    backgroundLogo!!.setImageBitmap(User.getCurrent().currentPatientGroup!!.getLogo(this))
                } catch (ignored: NullPointerException) {
                }

            }
        }
    }

    private fun setDeviceUUID() {
        // The device UUID is generated once, when none is stored or the stored one is empty, and
        // is reused on every later start.
        if (SharedPreferencesManager.get().deviceUUID == null || SharedPreferencesManager.get().deviceUUID!!.isEmpty()) {
            SharedPreferencesManager.get().deviceUUID = UUID.randomUUID().toString()
        }
    }
    // endregion

    // region Initialize/Update functions
    private fun checkForPatientGroupsUpdate() {
        // A download runs when IntervalUtil allows one for the argument 5, or always when the user
        // has no course yet. Otherwise the drawer is only rebuilt from data already stored.
        if (IntervalUtil.canUpdateAppData(this, 5) || !User.getCurrent().hasCourse()) {
            downloadJson()
        } else {
            NavigationDrawerFragment.updateDrawer()
        }
    }

    private fun downloadJson() {
        // The source URL comes from the app_data_url string resource. PatientGroupsDownloader
        // handles fetching and parsing.
        PatientGroupsDownloader(this, resources.getString(R.string.app_data_url)).startDownload()
    }

    /**
     * Binds the drawer header to the current user and group, and wires the course selector.
     */
    fun updateHeader() {
        // The drawer is closed and locked first. A logged-in user with an active patient relation
        // and a current group goes to PatientRelationsFragment, with the drawer unlocked again
        // only when the group id is not 0. Everyone else gets HospitalSelectorFragment, committed
        // directly with the back-stack name "hospital_selector" instead of going through
        // FragmentController.
        findViewById<ImageView>(R.id.nav_drawer_select_course).setOnClickListener {
            NavigationDrawerFragment.closeDrawer()
            NavigationDrawerFragment.lockDrawer()
            if (User.getCurrent().isLoggedIn && User.getCurrent().hasActivePatientRelation() && User.getCurrent().currentPatientGroup != null) {
                if (User.getCurrent().currentPatientGroupId != 0L) {
                    NavigationDrawerFragment.unlockDrawer()
                }
                FragmentController.get().transactFragments(this, PatientRelationsFragment(), "patient_relations")
            } else {
                val fragmentComponent = HospitalSelectorFragment()
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.container_body, fragmentComponent).addToBackStack(
                        "hospital_selector")
                ft.commit()
            }
        }
        val hospitalTitle = findViewById<TextView>(R.id.hospital_title)
        val selectPatientName = findViewById<TextView>(R.id.nav_drawer_patient_name)
        val selectCourseName = findViewById<TextView>(R.id.nav_drawer_active_course)
        val u = User.getCurrent()
        val patientGroup = u.currentPatientGroup
        if (patientGroup != null) {
            Log.d("PRIMARY",patientGroup.primaryHospital.toString())
            hospitalTitle.text = patientGroup.primaryHospital
            selectCourseName.text = patientGroup.primaryDepartment + "\n" + patientGroup.name
        } else
            Log.d("UpdateDrawer", "Patient Group null")

        // When the authenticated patient differs from the patient in use, both are shown, as
        // "Authenticated Name (Patient Name)". Otherwise only the authenticated name is shown.
        // When logged out, the label becomes clickable and opens the fragment chosen by
        // loginFragmentType.
        if (User.getCurrent().isLoggedIn) {
            val loggedInName = u.patient.firstName + " " + u.patient.lastName
            val authenticatedName = u.authenticatedPatient.firstName + " " + u.authenticatedPatient.lastName
            if (loggedInName != authenticatedName) {
                selectPatientName.text = authenticatedName + " (" + loggedInName + ")"
            } else {
                selectPatientName.text = authenticatedName
            }
            selectPatientName.isClickable = false
            // Safe to call on every header refresh only in the sense that setupDone makes repeat
            // calls return immediately.
            setupBottomNav()
        } else {
            selectPatientName.text = "Du er ikke logget ind..."
            selectPatientName.isClickable = true
            selectPatientName.setOnClickListener {
                toolbar?.title = "Log Ind"

                val fragment = loginFragmentType()

                FragmentController.get().transactFragments(this, fragment,
                        "login_fragment")
            }
        }
        // Shows "v" plus the installed version name, with " (test)" appended for test patients.
        findViewById<TextView>(R.id.tvAppVersion).text = "v" + versionName() + if (User.getCurrent().testPatient) " (test)" else ""
    }

    /**
     * Never returns null. A NameNotFoundException is printed and then turned into a
     * NullPointerException.
     */
    private fun versionName(): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (pInfo == null) throw NullPointerException()

        return pInfo.versionName
    }
    // endregion

    // region Navigation and Views
    private fun initNavigation() {
        // The toolbar must be set before the drawer, because setUpNavigationDrawer passes the
        // companion toolbar into the drawer setup.
        setUpToolBar()
        setUpNavigationDrawer()
        setDisplayHomeEnabled()
        initIconDownloader()
    }

    private fun setUpToolBar() {
        // Stored in the companion so that fragments and static helpers can change the title
        // without a reference to this activity.
        toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
    }

    private fun setUpNavigationDrawer() {
        // The cast throws if the layout's fragment_navigation_drawer is not a
        // NavigationDrawerFragment. Registering this activity as listener is what routes item taps
        // to onDrawerItemSelected.
        val drawerFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_navigation_drawer) as NavigationDrawerFragment
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar)
        drawerFragment.setDrawerListener(this)
    }

    private fun setDisplayHomeEnabled() {
        try {
            // Without an action bar, the NullPointerException from !! is printed and the home
            // setting is skipped.
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    private fun initIconDownloader() {
        // Uses the same IntervalUtil check and argument as checkForPatientGroupsUpdate, so icons
        // are re-downloaded only when that interval allows.
        if (IntervalUtil.canUpdateAppData(this, 5)) {
            IconDownloader(this).startDownload()
        }
    }

    private fun accountBadgeCounter(): Int {
        // Sum of three counts: the relative-notification badge count, unread doctor messages, and
        // research consents whose registered_at is NULL. For example, 2 + 1 + 0 gives 3.
        return RelativeNotification().badgeCount() + RepositoryFactory.getRepository().find(PatientResponsibleDoctorMessage::class.java, "").filter { o: BackendModel -> (o as PatientResponsibleDoctorMessage).unread() }.size + RepositoryFactory.getRepository().find(ResearchConsent::class.java, "registered_at IS NULL").size
    }

    private fun updateAccountBadge() {
        // The badge is updated only when the bar is visible, has items and has a tab at index 0. A
        // count of 0 sets an empty string, which clears the badge on the account tab.
        if (!findViewById<AHBottomNavigation>(R.id.bottomNavigation).isHidden && findViewById<AHBottomNavigation>(R.id.bottomNavigation).itemsCount != 0 && findViewById<AHBottomNavigation>(R.id.bottomNavigation).getItem(0) != null) {
            val count = accountBadgeCounter()
            if (count > 0) {
                findViewById<AHBottomNavigation>(R.id.bottomNavigation).setNotification(count.toString(), 0)
            } else {
                findViewById<AHBottomNavigation>(R.id.bottomNavigation).setNotification("", 0)
            }

        }
    }
    // endregion

    fun initUser() {
        val u = User.getCurrent()
        // Only a logged-in user is handled. Without a pincode, and when this is not a single-time
        // login, the bottom bar is hidden and PincodeFragment is forced under
        // "choose_pincode_fragment", a tag setupBottomNav checks for. Otherwise the bar is shown,
        // and the drawer is unlocked and refreshed when a patient group exists.
        if (u.isLoggedIn) {
            if (!u.authenticationEnabled && !SharedPreferencesManager.get().singleTimeLogin) {
                findViewById<AHBottomNavigation>(R.id.bottomNavigation).visibility = View.GONE
                FragmentController.get().transactFragments(this, PincodeFragment(), "choose_pincode_fragment")
            } else {
                findViewById<AHBottomNavigation>(R.id.bottomNavigation).visibility = View.VISIBLE
                if (User.getCurrent().currentPatientGroup != null) {
                    NavigationDrawerFragment.unlockDrawer()
                    NavigationDrawerFragment.updateDrawer()
                }
            }
        }
    }

    fun startSynchronizer() {
        // Nothing happens without a session key. The synchronizer is stopped before the key and
        // cpr are set, so the start below runs with the new values.
        if (User.getCurrent().sessionKey != null) {
            Synchronizer.stop(this)
            Synchronizer.setSessionKey(User.getCurrent().sessionKey)
            Synchronizer.setParam("cpr", User.getCurrent().currentCpr)
            Synchronizer.start(this)
        }
    }

    /**
     * EventBus 2 delivers to methods named onEvent on the thread that posted the event, which is
     * why branches that touch views wrap their work in runOnUiThread. Only the listed subject
     * classes trigger work; events for any other class are ignored.
     */
    fun onEvent(syncEvent: SyncCompletedEvent) {
        if (syncEvent.subjectClass == Message::class.java || syncEvent.subjectClass == Note::class.java) {
            AttachmentDownloader(this).execute()
        } else if (syncEvent.subjectClass == Questionnaire::class.java) {
            checkConfirmedQuestionnaires()
        } else if (syncEvent.subjectClass == VideoMeeting::class.java) {
            // Video meetings are started only for a logged-in user; a sync while logged out leaves
            // them alone.
            if (User.getCurrent().isLoggedIn) VideoMeeting.initiateVideoMeeting(this)
        } else if (syncEvent.subjectClass == RelativeNotification::class.java || syncEvent.subjectClass == PatientResponsibleDoctorMessage::class.java || syncEvent.subjectClass == ResearchConsent::class.java) {
            runOnUiThread { updateAccountBadge() }
        } else if (syncEvent.subjectClass == Patient::class.java) {
            runOnUiThread { NavigationDrawerFragment.updateDrawer() }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // For the video-meeting request, the test run is created only when the first two results
        // are both granted. confirmingVideoMeeting is reset whatever the result, and the call
        // returns without calling super.
        when (requestCode) {
            // Permissions requested for the video meeting test run
            VideoMeetingFragment.PERMISSIONS_VIDEO_MEETING -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    VideoMeeting.createTestRunAndMarkReady(VideoMeeting.firstVideoMeetingPrepare, this)
                }
                VideoMeeting.confirmingVideoMeeting = false
                return
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun checkConfirmedQuestionnaires() {
        // Selects questionnaires for the current cpr that are completed, have confirmation text
        // and have never had that text shown. Each one gets its own dialog on the UI thread, and
        // several matches stack several dialogs.
        val questionnaires = SugarRecord.find(Questionnaire::class.java, "cpr = ? AND confirmation_text NOT NULL AND confirmation_read_at IS NULL AND completed_at NOT NULL", User.getCurrent().currentCpr)
        for (questionnaire in questionnaires) {
            runOnUiThread {
                showQuestionnaireConfirmedDialog(questionnaire.title, questionnaire.confirmationText!!)
                // Marking the confirmation as read, flagging the record dirty and requesting a
                // questionnaire sync takes it out of this query's criteria once the change is
                // stored.
                questionnaire.confirmationReadAt = Date()
                questionnaire.makeDirty()
                Synchronizer.getSynchronizer(this, Questionnaire::class.java).synchronize()
            }

        }
    }

    /**
     * Shows a plain dialog with the given title and text and a single "Ok" button that only
     * dismisses it.
     */
    fun showQuestionnaireConfirmedDialog(title: String, confirmationText: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(confirmationText)

        builder.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }

        builder.create()
        builder.show()
    }

    // region Navigation
    private fun getVersionName(): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (pInfo == null)
            throw NullPointerException()

        return pInfo.versionName
    }

    private fun hasAccess(moduleId: String): Boolean {
        // Access is granted when the user has relative custody or is not a relative at all.
        // Otherwise the module id must appear exactly in the comma-separated enabledModules of the
        // current relation. For example, "MyData,Message" allows "Message" but not "Notes", and a
        // token with a leading space would not match.
        return User.getCurrent().hasRelativeCustody() || !User.isRelative() || RelativeRelation.current != null && RelativeRelation.current!!.enabledModules.split(",").contains(moduleId)
    }

    /**
     * Opens the module behind the drawer item at position, which must be a valid index into
     * menuItems. The module id selects the toolbar title and fragment. Several branches first copy
     * module options into SharedPreferencesManager before the fragment is created. Branches that
     * start a download or an external action leave fragmentComponent null.
     */
    fun displayView(position: Int, menuItems: List<MenuItem>) {
        var fragmentComponent: Fragment? = null
        // moduleId and options must be present on the item; the !! throws otherwise. moduleId is a
        // var because it also serves as the back-stack tag and can change below.
        var moduleId = menuItems[position].moduleId!!
        val options = menuItems[position].options!!
        try {
            // The access check only blocks modules that require login; modules without
            // requireLogin skip both checks. A NullPointerException here is printed, and
            // navigation then continues.
            if (!hasAccess(moduleId) && menuItems[position].options!!.requireLogin) {
                Toast.makeText(this, "Du har ikke adgang til dette modul", Toast.LENGTH_SHORT).show()
                return
            } else if (menuItems[position].options!!.requireLogin && !User.getCurrent().isLoggedIn) {
                Toast.makeText(this, "Du skal være logget ind", Toast.LENGTH_SHORT).show()
                displayLoginFragment()
                return
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        val groupCode = User.getCurrent().currentPatientGroupCode
        when (moduleId) {
            "MyData" -> {
                toolbar?.title = "Mine Data"
                fragmentComponent = MenuFragment()
                (fragmentComponent as MenuFragment).typesToShow = options.measurements
            }
            "Reminder" -> {
                toolbar?.title = "Påmindelser"
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                fragmentComponent = ModifyOsteoporosisReminderFragment()
            }
            "EducationCourse" -> {
                toolbar?.title = "Hold"
                val ec = SugarRecord.find(EducationCourse::class.java, "patient_group_id = ? AND cpr = ?", User.getCurrent().currentPatientGroup?.id.toString(), User.getCurrent().currentCpr)
                // Exactly one course for the current group and cpr opens its sessions directly.
                // Zero or several courses open the course list.
                if (ec.size == 1) {
                    fragmentComponent = CourseSessionFragment.newInstance(ec[0].serverID)
                } else {
                    fragmentComponent = CourseFragment()
                }
            }
            "Questionnaire", "SelfInitiatedQuestionnaire" -> {
                toolbar?.title = "Spørgeskema"
                fragmentComponent = QuestionnairesFragment()
            }
            "VideoMeeting" -> {
                fragmentComponent = RelativeVideoMeetingsFragment()
            }
            "MyAppointments" -> {
                toolbar?.title = "Aftaler"
                fragmentComponent = AppointmentFragment()
            }
            "PeakflowSchemes" -> {
                toolbar?.title = "Peakflow Handleplan"
                fragmentComponent = PeakflowSchemeFragment()
            }
            "MedicinePassport" -> {
                toolbar?.title = "Medicinpas"
                fragmentComponent = MedicineTravelPassportFragment()
            }
            "HandedArticle" -> {
                toolbar?.title = "Udleverede Artikler"
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                // No fragment is built here. The content is fetched as a zip for the current group
                // code and module id.
                ZipDownloader(this, groupCode, moduleId).startDownload()
            }
            "KidneyTransplants" -> {
                toolbar?.title = "Nyregraf"
                fragmentComponent = GraphFragment.newInstance("KidneyGraph")
            }
            "BulletinBoard" -> {
                toolbar?.title = "Opslagstavle"
                fragmentComponent = BulletinFragment()
            }
            "PatientReported" -> {
                toolbar?.title = "Mine registreringer"
                SharedPreferencesManager.get().patientReportedArticleId = options.patientReportedArticleId
                fragmentComponent = SymptomRegistrationsFragment()
            }
            "Contact" -> {
                toolbar?.setTitle(R.string.fragment_contact_title)
                fragmentComponent = ContactFragment()
            }
            "EducationApply" -> {
                toolbar?.title = "Tilmelding"
                fragmentComponent = CourseApplicationSelectorFragment()
            }
            "NutritionScheme" -> {
                toolbar?.title = "Ernæringsskema"
                fragmentComponent = NutritionSchemeFragment()
            }
            "MyAccount" -> {
                if (User.getCurrent().isLoggedIn) {
                    toolbar?.title = "Min Konto"
                    fragmentComponent = AccountFragment()
                } else {
                    toolbar?.title = "Log Ind"

                    fragmentComponent = loginFragmentType()
                    // The back-stack tag becomes "login_fragment" so the login screen is tagged
                    // the same as from displayLoginFragment.
                    moduleId = "login_fragment"
                }
            }
            "Notes" -> {
                toolbar?.title = "Dagbog"
                fragmentComponent = MeasurementEntriesFragment.newInstance(Measurement("Notes", GlobalData.myDataObject("Notes")))
            }
            "Wearables" -> {
                toolbar?.title = "Måleudstyr"
                fragmentComponent = DevicesFragment()
            }
            "Osteoporosis" -> {
                toolbar?.title = "Osteoporose"
                // osteoporosisInformation must be present in the options for this module; the !!
                // throws otherwise.
                SharedPreferencesManager.get().osteoporosisInformation = options.osteoporosisInformation!!
                fragmentComponent = OsteoporosisFragment()
            }
            "JabberVideo" -> {
                toolbar?.title = "Video Konferencer"
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                fragmentComponent = VideoConferencesFragment()
            }
            "SharedDecisions" -> {
            }
            "Message" -> {
                toolbar?.setTitle(R.string.fragment_messages_title)
                SharedPreferencesManager.get().messageSubjects = options.messageSubjects
                SharedPreferencesManager.get().setMessagesHasVideo(options.messageHasVideo)
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                SharedPreferencesManager.get().setAllowPatientMessage(options.allowPatientMessage)
                fragmentComponent = InboxFragment()
            }
            "Health" -> {
                toolbar?.title = "Min knoglekonto"
                SharedPreferencesManager.get().recommendedCalcium = options.recommendedCalcium
                SharedPreferencesManager.get().recommendedDVitamin = options.recommendedDVitamin
                SharedPreferencesManager.get().osteoporosisInformation = options.osteoporosisInformation!!
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                fragmentComponent = HealthFragment()
            }
            "DiabetesCards" -> {
                // Opens the stored diabetes card when one exists, or shows a toast when none is
                // found. No fragment is pushed in either case.
                if (DiabetesCardUtil.hasCurrentDiabetesCard(this)) {
                    DiabetesCardUtil.openCurrentDiabetesCard(this)
                } else {
                    Toast.makeText(this, "Diabeteskort ikke fundet", Toast.LENGTH_SHORT).show()
                }
            }
            "DecisionHelper" -> fragmentComponent = DecisionHelpersFragment()
            "MotivationMessages" -> {
                toolbar?.title = "Motivations Beskeder"
                fragmentComponent = MotivationMessagesFragment()
            }
            "AleActivation" -> {
                // aleURL must be present; the !! throws otherwise. The activation runs directly,
                // and no fragment is pushed.
                AleActivation(this, options.aleURL!!).call()
            }
            "Rehab" -> fragmentComponent = ExerciseProgramsFragment()
            "EstimatedDateOfDelivery" -> {
                toolbar?.title = "Terminsdato"
                fragmentComponent = EstimatedDateOfDeliveryFragment()
            }
            "InformedConcent" -> {
                toolbar?.title = "Information / accept"
                ZipDownloader(this, groupCode, moduleId).startDownload()
            }
            "HAE" -> {
                toolbar?.title = "HAE Anfaldskalender"
                fragmentComponent = HaeOverviewFragment()
            }
            "PsychGoals" -> {
                toolbar?.title = "Målsætninger"
                SharedPreferencesManager.get().disclaimer = options.disclaimer
                fragmentComponent = GoalsFragment()
            }
            "AudioSessions" -> {
                toolbar?.title = "Konsultationer"
                fragmentComponent = AudioSessionsFragment()
            }
            "KnowledgeBase" -> {
                val filename = options.file
                // The title is kept in the companion, and the file name is handed to
                // FragmentController before the zip download starts.
                knowledgeBaseTitle = menuItems[position].title
                toolbar?.title = knowledgeBaseTitle
                FragmentController.get().setCurrentKnowledgeBaseFilename(filename)
                ZipDownloader(this, groupCode, moduleId).startDownload()
            }
        }
        // The activity is reported for every item that passes the checks above, including items
        // that only start a download or leave the fragment null.
        sendAppActivity("Menupunkt: " + menuItems[position].title)
        // moduleId doubles as the back-stack entry name, which onSaveInstanceState later uses as
        // the tag to restore.
        FragmentController.get().transactFragments(this, fragmentComponent, moduleId)
    }

    fun sendAppActivity(appLocation: String) {
        // Test patients are never reported. For everyone else, a current patient group with a
        // non-null id is required, because both !! throw otherwise.
        if (!User.getCurrent().testPatient) {
            val appActivity = AppActivity()
            sendBroadcast(
                    appActivity.build(User.getCurrent().currentPatientGroup!!.id!!, appLocation).buildIntent()
            )
        }
    }

    private fun displayLoginFragment() {
        // Uses the same choice as loginFragmentType, under the tag "login_fragment".
        val fragment = loginFragmentType()

        FragmentController.get().transactFragments(this, fragment, "login_fragment")
    }

    @JvmOverloads
    fun goToHome(showDrawer: Boolean, isSwitchCourse: Boolean = false) {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the base layout.
            // An IllegalStateException, for example after the state has been saved, is printed,
            // and in that case the title stays unchanged.
            supportFragmentManager.popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            toolbar?.title = getString(R.string.app_name)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onDrawerItemSelected(view: View, position: Int) {
        // Clearing the back stack first means the chosen module becomes the only entry on it.
        val menuItems = NavigationDrawerFragment.menuItems
        goToHome(false)
        displayView(position, menuItems)
    }
    // endregion

    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener?) {
        // A fragment can take over the back button with this. Passing null restores the default,
        // and onDestroy clears the listener.
        this.onBackPressedListener = onBackPressedListener
    }

    /**
     * The listener, when set, replaces the default pop. Afterwards the title is reset to the app
     * name only when the back stack is empty. When the top entry is the authentication screen, the
     * method returns early and leaves the title as it is.
     */
    override fun onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
        val stack = supportFragmentManager.backStackEntryCount
        if (stack > 0) {
            val component = supportFragmentManager.getBackStackEntryAt(stack - 1)
            if (component.name == "authentication_fragment") {
                return
            }
        }

        if (stack == 0) {
            toolbar?.title = getString(R.string.app_name)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch event, including each move event, replaces the Timer and restarts the full
        // inactivity delay before normal dispatch.
        newInactivityTimer()
        return super.dispatchTouchEvent(ev)
    }
}
