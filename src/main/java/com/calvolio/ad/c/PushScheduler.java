/*
 * Sets a wall-clock wakeup alarm that broadcasts PUSH_ACTION to AdPluginReceiver some days ahead.
 * startNow sends OP_PUSH_ACTION at once, then schedules the next alarm from push.interval.
 */
package com.calvolio.ad.c;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calvolio.ad.AdPluginReceiver;

/**
 * Alarms that bring AdPluginReceiver the push actions.
 */
public class PushScheduler {
    public static void scheduleAfter(Context context, int days) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same request code and intent each time, plus FLAG_UPDATE_CURRENT, so a new schedule
        // reuses the one PendingIntent and replaces the pending alarm instead of adding another.
        PendingIntent push = PendingIntent.getBroadcast(context, 0, toReceiver(context, "com.cosplay.PUSH_ACTION"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // INTERVAL_DAY is a long, so the product is long; e.g. days 2 gives now plus 172800000 ms.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + days * AlarmManager.INTERVAL_DAY, push);
    }

    public static void startNow(Context context) {
        context.sendBroadcast(toReceiver(context, "com.cosplay.OP_PUSH_ACTION"));
        scheduleNext(context);
    }

    // after push.interval days, 1 unless set
    public static void scheduleNext(Context context) {
        scheduleAfter(context, PreferenceManager.getDefaultSharedPreferences(context).getInt("push.interval", 1));
    }

    private static Intent toReceiver(Context context, String action) {
        return new Intent(action).setClass(context, AdPluginReceiver.class);
    }
}
