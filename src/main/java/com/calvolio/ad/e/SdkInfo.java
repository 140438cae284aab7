/*
 * Holds the app ids, the ad keys and the server config that the other classes read. loadConfig
 * fetches config.json, lays the game's controls on top, swaps in the whole object and, when
 * push_on is 1, schedules the next push. configLoaded marks success. onNetworkConnected retries
 * whichever of the config and the contents has not loaded.
 */
package com.calvolio.ad.e;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.c.PushScheduler;
import com.calvolio.ad.core.AdContext;
import com.calvolio.ad.json.AppInfo;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class SdkInfo {
    private static final String VERSION = "1.0";
    // 0: the app id given to initXmedia wins, the default config fills in; 1: the default wins
    public static int configOrder = 0;
    public static String appId;
    public static String defaultAppId, publisherKey, interKey, nativeKey;
    // the server's config.json once loaded
    public static AppInfo appInfo = new AppInfo();
    public static boolean configLoaded;

    public static void setDefaultConfig(Activity activity, String appId, String publisherKey, String interKey, String nativeKey) {
        defaultAppId = appId;
        SdkInfo.publisherKey = publisherKey;
        SdkInfo.interKey = interKey;
        SdkInfo.nativeKey = nativeKey;
    }

    public static String getAppId() {
        // configOrder picks the id tried first, and the other fills in when it is null; e.g.
        // configOrder 0, a null appId and a set defaultAppId give defaultAppId.
        String first = configOrder == 1 ? defaultAppId : appId;
        return first != null ? first : (configOrder == 1 ? appId : defaultAppId);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void loadConfig() {
        configLoaded = false;
        UrlUtils.fetch("config.json", new UrlUtils.Answer() {
            @Override
            public void onAnswer(byte[] body) throws Exception {
                AppInfo loaded = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), AppInfo.class);
                // Controls go onto the new object before it replaces appInfo, so the config that
                // readers get already carries the game's own values.
                AdContext.applyControls(loaded, AdContext.controls);
                appInfo = loaded;
                if (loaded.push_on == 1) {
                    PushScheduler.scheduleNext(UrlUtils.instance.context);
                }
                // Set last: a parse or control failure leaves it false, so onNetworkConnected
                // fetches again.
                configLoaded = true;
            }
        });
    }

    // counts the installs attributed to a click
    public static void saveInstall(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("install.count", pref.getInt("install.count", 0) + 1).commit();
    }

    public static void onNetworkConnected() {
        if (!configLoaded) {
            loadConfig();
        }
        if (!OpAdapter.loaded) {
            OpAdapter.load(null);
        }
    }
}
