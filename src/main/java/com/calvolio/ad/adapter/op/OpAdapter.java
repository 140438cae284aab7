/*
 * Fetches interstitial.json into the shared interstitial field and starts PluginActivity for the
 * content shown least often. load clears loaded, and the network-thread answer then parses the
 * body and sets loaded before running the optional follow-up. Until then contents() answers an
 * empty array. show stores the caller's listener in showListener and lets pick choose from
 * per-content show counters kept in default shared preferences. It then passes the choice and the
 * view settings to PluginActivity as intent extras.
 */
package com.calvolio.ad.adapter.op;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvolio.ad.AdPlugin;
import com.calvolio.ad.e.UrlUtils;
import com.calvolio.ad.json.op.Interstitial;
import com.calvolio.ad.view.PluginActivity;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The own ads: loads their contents and shows one in PluginActivity.
 */
public class OpAdapter {
    // the latest show's; PluginActivity hands it the result
    public static AdPlugin.adShowListener showListener;
    public static Interstitial interstitial;
    public static boolean loaded;

    // then, if given, runs off the UI thread once loaded
    public static void load(final Runnable then) {
        // Cleared first so that SdkInfo.onNetworkConnected sees the fetch as pending; a failed
        // fetch never reaches the answer, so this stays false.
        loaded = false;
        UrlUtils.fetch("interstitial.json", new UrlUtils.Answer() {
            @Override
            public void onAnswer(byte[] body) {
                interstitial = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Interstitial.class);
                loaded = true;
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    public static Interstitial.Content[] contents() {
        return interstitial == null ? new Interstitial.Content[0] : interstitial.contents;
    }

    // the fewest shows by PluginActivity's counters
    public static Interstitial.Content pick(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Interstitial.Content fewest = null;
        int fewestShows = Integer.MAX_VALUE;
        for (Interstitial.Content content : contents()) {
            // The key is the URL-encoded id plus _s, e.g. com.example.puzzle_s; an id never shown
            // reads 0.
            int shows = prefs.getInt(UrlUtils.encode(content.id + "_s"), 0);
            // Strict less-than keeps the earlier content on ties, so with counters 1 and 1 the
            // first in contents() wins.
            if (shows < fewestShows) {
                fewest = content;
                fewestShows = shows;
            }
        }
        // Reached when contents() is empty, e.g. before load answers or after a failed fetch.
        if (fewest == null) {
            throw new IllegalStateException("no content loaded");
        }
        return fewest;
    }

    public static void show(Activity activity, int style, int duration, int backKey, int adType, AdPlugin.adShowListener listener) {
        showListener = listener;
        Interstitial.Content content = pick(activity);
        activity.startActivity(new Intent(activity, PluginActivity.class)
                .putExtra("content.id", content.id)
                .putExtra("view.style", style)
                .putExtra("view.duration", duration)
                .putExtra("view.back.key", backKey)
                .putExtra("adtype", adType));
    }
}
