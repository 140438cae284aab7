/*
 * Drives the SDK's broadcast receivers. A push either notifies or is rescheduled according to the
 * age of "latest.open", installs are matched against stored ad clicks, and connectivity retries a
 * failed load. Each test seeds preferences or packages, delivers the broadcast, idles the main
 * looper and checks the outcome.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import adserver.StubAdServer;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.SdkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class ReceiverTest extends SdkTestBase {
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(game);
    }

    private void broadcast(Intent intent) {
        game.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so idling it runs the receivers before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushLongAfterOpenNotifiesAContentNotInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(game.getPackageManager()).installPackage(installed);
        // With puzzle installed and the last open three days back, the single notification is
        // expected to name racer, the content not installed.
        prefs().edit().putLong("latest.open", System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY).commit();
        broadcast(new Intent("com.cosplay.PUSH_ACTION"));
        ShadowNotificationManager notifications = shadowOf(game.getSystemService(NotificationManager.class));
        await(() -> notifications.size() == 1);
        assertEquals("com.example.racer", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushSoonAfterOpenIsRescheduled() {
        // Interval three days, last open one day back: 3 − 1 = 2 days remain, so the alarm is
        // expected two days from now, within a minute, and no notification is expected.
        prefs().edit().putInt("push.interval", 3)
                .putLong("latest.open", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY).commit();
        broadcast(new Intent("com.cosplay.PUSH_ACTION"));
        long at = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
        assertEquals(System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY, at, 60000);
        assertEquals(0, shadowOf(game.getSystemService(NotificationManager.class)).size());
    }

    // Robolectric registers manifest receivers without their <data>, so an install goes to the
    // receiver that the manifest resolves it to
    private void install(String pkg) throws Exception {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Instantiates the first resolved receiver by its no-arg constructor and calls onReceive
        // directly; get(0) throws if none resolves.
        String receiver = game.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(game, intent);
    }

    @Test
    public void installSoonAfterClickIsSavedALateOneOnlyReported() throws Exception {
        long now = System.currentTimeMillis();
        // Stores click times per package, plus an optional package_adtype: puzzle 300000 ms (five
        // minutes) ago with adtype 300, and racer 7200000 ms (two hours) ago with none.
        game.getSharedPreferences("interstitial_clik", 0).edit().putLong("com.example.puzzle", now - 300000)
                .putInt("com.example.puzzle_adtype", 300).putLong("com.example.racer", now - 7200000).commit();
        install("com.example.racer");
        // The two-hour-old click leaves install.count at 0 but is still reported; the five-minute
        // one raises it to 1.
        assertEquals(0, prefs().getInt("install.count", 0));
        install("com.example.puzzle");
        assertEquals(1, prefs().getInt("install.count", 0));
        // Racer, with no stored adtype, is reported with adtype 1; the prefix checks on since
        // allow for time passing after seeding.
        assertTrue(events.get(0).startsWith("install?adtype=1&pic=unknown&since=72"));
        assertTrue(events.get(1).startsWith("install?adtype=300&pic=unknown&since=30"));
    }

    @Test
    public void connectivityAfterFailedLoadLoadsAgain() throws Exception {
        // With the server down, the fresh start's interstitial.json request fails, which shows in
        // the log, before the server returns on the same port and connectivity is broadcast.
        StubAdServer.stop();
        AdPlugin.inst.start(game);
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("interstitial.json failed")));
        StubAdServer.start(StubAdServer.PORT);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> SdkInfo.configLoaded && OpAdapter.loaded);
    }
}
