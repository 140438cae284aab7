/*
 * Posts one notification that opens the market page of the first loaded content whose package is
 * not installed. handleOpPush uses the contents OpAdapter already holds, or else loads them and
 * checks from the load's network thread. A content counts as installed when PackageManager finds
 * its id as a package.
 */
package com.calvolio.ad.c;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.Navigator;
import com.calvolio.ad.json.op.Interstitial;

/**
 * The push itself: a notification promoting a loaded content whose app is not installed.
 */
public class OpPushHelper {
    private static final String CHANNEL = "op_push";

    public static void handleOpPush(final Context context) {
        if (OpAdapter.loaded) {
            notifyContent(context);
        } else {
            OpAdapter.load(new Runnable() {
                @Override
                public void run() {
                    notifyContent(context);
                }
            });
        }
    }

    private static void notifyContent(Context context) {
        for (Interstitial.Content content : OpAdapter.contents()) {
            try {
                // The lookup is only for its exception; an installed package moves the loop to the
                // next content.
                context.getPackageManager().getPackageInfo(content.id, 0);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel that already exists with the same id is allowed, so each push
                // can do this before notifying.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Apps", NotificationManager.IMPORTANCE_DEFAULT));
                Intent market = Navigator.intentFor(content.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tag and id are fixed, so a new push replaces an earlier unread one rather than
                // adding a second.
                manager.notify(CHANNEL, 1, new Notification.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(content.id)
                        .setContentText("Get it on the market")
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, 0, market, PendingIntent.FLAG_IMMUTABLE))
                        .build());
                // Stops at the first uninstalled content, so one app at most is promoted per push.
                return;
            }
        }
    }
}
