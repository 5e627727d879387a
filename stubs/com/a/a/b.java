package com.a.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * Stand-in for a keep-alive library that no package registry serves; the code names it only by
 * this name (com.a.a.b). It keeps a service running by starting it again every given number of
 * seconds, through a repeating alarm.
 */
public class b {

    /**
     * Starts serviceClass again every intervalSeconds seconds. A later call for the same service
     * replaces the earlier alarm.
     */
    public static void a(Context context, Class<?> serviceClass, int intervalSeconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, serviceClass), flags);
        long intervalMillis = intervalSeconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, operation);
    }
}
