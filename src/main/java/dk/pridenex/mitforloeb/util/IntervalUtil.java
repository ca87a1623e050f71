/*
 * Throttles repeated actions by comparing the time since a timestamp stored in
 * SharedPreferencesManager with an interval given in minutes and converted to milliseconds. For
 * example, 5 minutes is 300000 ms, and a check passes only when strictly more than that has
 * elapsed.
 */
package dk.pridenex.mitforloeb.util;

import android.content.Context;

import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager;
import dk.pridenex.model.User;

import java.util.Date;

public class IntervalUtil {
    public static boolean canUpdateAppData(Context context, int intervalInMinutes) {
        return ((new Date().getTime() - SharedPreferencesManager.Companion.get().getLastUpdatedAppData()) > (intervalInMinutes*60*1000) && DeviceUtil.isNetworkAvailable(context));
    }

    public static boolean canForceOut(int intervalInMinutes) {
        return ((new Date().getTime() - SharedPreferencesManager.Companion.get().lastForcedOut()) > (intervalInMinutes*60*1000));
    }

    public static boolean canAskForFingerprint(int intervalInMinutes) {
        return ((new Date().getTime() - SharedPreferencesManager.Companion.get().lastUsedFingerprint()) > (intervalInMinutes*60*1000));
    }

    /**
     * Returns false at once when there is no session key. Otherwise, like canUpdateAppData, it
     * also requires network access.
     */
    public static boolean canDoLogin(Context context, int intervalInMinutes) {
        if(User.Factory.getCurrent().getSessionKey() == null) { return false; }
        return ((new Date().getTime() - SharedPreferencesManager.Companion.get().getLastLogin()) > (intervalInMinutes*60*1000) && DeviceUtil.isNetworkAvailable(context));
    }
}
