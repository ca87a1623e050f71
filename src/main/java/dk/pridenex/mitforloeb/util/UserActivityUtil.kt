/*
 * Keeps the time of the last user activity in shared preferences as epoch milliseconds and tells
 * whether more than a given number of seconds have passed since then.
 */
package dk.pridenex.mitforloeb.util

import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import java.util.Date
import org.joda.time.DateTime

object UserActivityUtil {
    fun userHasBeenInactive(seconds: Int): Boolean {
        // With seconds = 300, this returns true once the stored time is more than five minutes
        // old.
        return DateTime.now().minusSeconds(seconds).toDate().after(lastUserActivity)
    }

    fun updateUserActivity() {
        lastUserActivity = Date()
    }

    fun forceUserInactivity() {
        // Backdating by one hour makes any check of under 3600 seconds report inactivity.
        lastUserActivity = DateTime.now().minusHours(1).toDate()
    }

    var lastUserActivity: Date
        get() = Date(SharedPreferencesManager.get().lastUserActivity)
        set(lastUserActivity) {
            SharedPreferencesManager.get().lastUserActivity = lastUserActivity.getTime()
        }
}
