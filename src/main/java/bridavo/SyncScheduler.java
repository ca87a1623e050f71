/*
 * Schedules a repeating wake-up alarm whose broadcast comes back to this receiver, which starts
 * SyncService. start and stop use the same cached PendingIntent, so cancel removes the alarm start
 * set.
 */
package bridavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SyncScheduler extends BroadcastReceiver {
    private static final int REQUEST_CODE = 2290;

    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;

    public static void start(Context context) {
        getAlarmManager(context)
                .setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                        60 * 1 * 1000, getPendingIntent(context));
    }

    public static void stop(Context context) {
        getAlarmManager(context).cancel(getPendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, SyncService.class));
        } catch (IllegalStateException e) {
            Log.e("SYNC SCHEDULER", e.getMessage());
        }
    }

    private static AlarmManager getAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    private static PendingIntent getPendingIntent(Context context) {
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                    new Intent(context, SyncScheduler.class), 0);
        }
        return pendingIntent;
    }
}
