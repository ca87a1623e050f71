/*
 * Application class that installs MultiDex, initializes Joda time, turns on crash reporting
 * outside development and forces a Danish locale. Its companion object holds a shared context and
 * an activity-visibility flag. Activities update both through activityResumed and activityPaused,
 * and NotificationService reads them to choose between a system notification and in-app handling.
 */
package dk.pridenex

import android.content.Context
import android.os.StrictMode
import android.util.Log
import androidx.multidex.MultiDex
import dk.pridenex.mitforloeb.R
import dk.pridenex.sugarcipherlib.SugarApp
import java.util.Locale
import net.danlew.android.joda.JodaTimeAndroid
import org.acra.ACRA
import org.acra.annotation.ReportsCrashes
import org.acra.sender.HttpSender

@ReportsCrashes(formUri = "https://monitor.crashreports.example/api/v2/incidents/android",
        reportType = HttpSender.Type.JSON)
class MyApp : SugarApp() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this);
    }

    override fun onCreate() {
        super.onCreate()

        // This must be set before the development check below, because development reads a string
        // resource through context; with a null context it evaluates to false.
        context = baseContext

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                .build());

        JodaTimeAndroid.init(this)

        // Any environment value other than "development" turns on crash reporting.
        if (!development) {
            ACRA.init(this)
            ACRA.getErrorReporter().putCustomData("installation_id", "6")
        }

        setDefaultLocale()
    }

    /**
     * Sets Danish both as the JVM default and on the resources configuration, so both formatting
     * and resource lookup use it.
     */
    private fun setDefaultLocale() {
        val locale = Locale("da")
        Locale.setDefault(locale)
        resources.configuration.setLocale(locale)
    }

    companion object {

        var context: Context? = null

        var isActivityVisible: Boolean = false
            private set

        /**
         * This also replaces context with the resumed activity, so MyApp.context can afterwards be
         * an Activity rather than the base context.
         */
        fun activityResumed(context: Context) {
            Log.d("MyApp.active", "Resumed!")
            this.context = context
            isActivityVisible = true
        }

        fun activityPaused() {
            Log.d("MyApp.active", "Paused!")
            isActivityVisible = false
        }

        val development: Boolean
            get() = context?.getString(R.string.environment) == "development"
    }
}
