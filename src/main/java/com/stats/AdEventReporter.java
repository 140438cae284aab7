/*
 * Builds event query strings, fires each at the server without reading the answer and passes the
 * same string to the plugin's AdEventListener. Every path gets the Tj key (or the app id when
 * TjConfig.useXmediaId is set) and the Tj channel after its own pairs. getRank is the one request
 * here whose answer is read, and its body goes to the listener on the main thread.
 */
package com.stats;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.TjConfig;
import com.calvolio.ad.AdManager;
import com.calvolio.ad.AdPlugin;
import com.calvolio.ad.core.AdContext;
import com.calvolio.ad.e.SdkInfo;
import com.calvolio.ad.e.UrlUtils;

import java.nio.charset.StandardCharsets;

/**
 * Sends each event to the server with the Tj key and channel, and hands it to AdEventListener.
 */
public class AdEventReporter {
    public static void reportEvent(int adType, int action, int place) {
        send("event", "adtype", adType, "action", action, "place", place);
    }

    /**
     * An ad shown.
     */
    public static void report(int adType, int code1, int code2, String pic) {
        send("show", "adtype", adType, "code1", code1, "code2", code2, "pic", pic);
    }

    /**
     * An ad clicked.
     */
    public static void report(int adType, int code1, int code2, int code3, String pic) {
        send("click", "adtype", adType, "code1", code1, "code2", code2, "code3", code3, "pic", pic);
    }

    public static void reportInstall(int adType, String pic, long sinceClick, int code) {
        send("install", "adtype", adType, "pic", pic, "since", sinceClick, "code", code);
    }

    // the player is this device
    public static void postRank(String rankingId, double score) {
        send("rank/post", "ranking", rankingId, "player", player(), "score", score);
    }

    // the server's page of ranks, best first, reaches the listener
    public static void getRank(String rankingId, int approximately, int pageIndex, int pageSize) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Shares UrlUtils' single network thread, so a postRank sent just before is requested
        // first.
        UrlUtils.fetch(event("rank/get", "ranking", rankingId, "approximately", approximately,
                "page", pageIndex, "size", pageSize), new UrlUtils.Answer() {
            @Override
            public void onAnswer(final byte[] body) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        hand(new String(body, StandardCharsets.UTF_8));
                    }
                });
            }
        });
    }

    private static String player() {
        return Settings.Secure.getString(AdContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String event(String path, Object... pairs) {
        // e.g. event("show", "adtype", 301) with key k and channel c gives
        // show?adtype=301&tjkey=k&channel=c; a null key or channel becomes the text null.
        return path + "?" + UrlUtils.query(pairs) + "&" + UrlUtils.query("tjkey",
                TjConfig.useXmediaId ? SdkInfo.getAppId() : AdContext.tjKey, "channel", AdManager.tjChannel);
    }

    private static void send(String path, Object... pairs) {
        String event = event(path, pairs);
        UrlUtils.fetch(event, null);
        // The listener gets the sent path and query, not a server answer, on the calling thread.
        hand(event);
    }

    private static void hand(String event) {
        if (AdPlugin.inst.mAdEventListener != null) {
            AdPlugin.inst.mAdEventListener.onEvent(event);
        }
    }
}
