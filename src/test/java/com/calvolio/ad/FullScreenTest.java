/*
 * Robolectric tests that each full-screen call starts PluginActivity with the expected extras, and
 * that the ad screen counts shows, reports and returns results. game, events and await come from
 * SdkTestBase. started() pops the next activity the game started, and null means nothing started.
 * screen() builds PluginActivity from that intent and waits for the image download.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.view.PluginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FullScreenTest extends SdkTestBase {
    private final List<Integer> results = new ArrayList<>();

    private Intent started() {
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * PluginActivity built from the started intent, once its image is shown.
     */
    private ActivityController<PluginActivity> screen(Intent intent) throws Exception {
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        // Child 0 is the image InterstitialView adds first; the download lands later, so the test
        // waits for a drawable.
        ImageView image = (ImageView) ((ViewGroup) adView(controller)).getChildAt(0);
        await(() -> image.getDrawable() != null);
        return controller;
    }

    private static View adView(ActivityController<PluginActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The ad view is the last child of the content frame, the one added most recently.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void showInterstitialStartsAdScreenOnlyWhenOnAndOutsideSpan() {
        AdPlugin.inst.showInterstitial();
        Intent intent = started();
        assertEquals(PluginActivity.class.getName(), intent.getComponent().getClassName());
        // pick keeps the first of equal counters, so puzzle is expected as the first content with
        // no shows.
        assertEquals("com.example.puzzle", intent.getStringExtra("content.id"));
        assertEquals(2, intent.getIntExtra("view.style", 0));
        assertEquals(1, intent.getIntExtra("view.back.key", 0));
        assertEquals(300, intent.getIntExtra("adtype", 0));

        AdPlugin.inst.showInterstitial("level_end");
        // The first show stored interstitial.last, so a second one within interstitial_span starts
        // nothing.
        assertNull("inside interstitial_span", started());

        // Clearing prefs removes interstitial.last, so only the interstitial_on control can block
        // the third call.
        PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit();
        Hashtable<String, Integer> off = new Hashtable<>();
        off.put("interstitial_on", 0);
        AdPlugin.inst.setControls(off);
        AdPlugin.inst.showInterstitial();
        assertNull("interstitial_on 0", started());
    }

    @Test
    public void everyFullScreenShowStartsAdScreen() {
        assertTrue(AdPlugin.inst.canShowRewardInterstitial() && AdPlugin.inst.canShowVideo(true) && AdPlugin.inst.canShowShortVedio());
        AdPlugin.inst.showSplashInterstitial();
        Intent splash = started();
        // Splash is ad type 1 and style 1, with the config's splash value 5 as its duration.
        assertEquals(List.of(1, 1, 5), List.of(splash.getIntExtra("adtype", 0), splash.getIntExtra("view.style", 0), splash.getIntExtra("view.duration", 0)));
        AdPlugin.inst.showOwnInterstitial();
        assertEquals(303, started().getIntExtra("adtype", 0));
        AdPlugin.inst.showRewardInterstitial(results::add);
        assertEquals(301, started().getIntExtra("adtype", 0));
        AdPlugin.inst.showVideoAd(results::add, true);
        assertEquals(400, started().getIntExtra("adtype", 0));
        AdPlugin.inst.showShortVedioAd(results::add);
        assertEquals(401, started().getIntExtra("adtype", 0));
    }

    @Test
    public void rewardWithoutContentGivesTwo() {
        // contents() is now empty, so no content can be picked; the test expects no start and a
        // single result of 2.
        OpAdapter.interstitial = null;
        AdPlugin.inst.showRewardInterstitial(results::add);
        assertNull(started());
        assertEquals(List.of(2), results);
    }

    @Test
    public void adScreenShowsCountsClicksAndReportsTheResult() throws Exception {
        AdPlugin.inst.showRewardInterstitial(results::add);
        ActivityController<PluginActivity> controller = screen(started());
        ViewGroup view = (ViewGroup) adView(controller);
        Button close = (Button) view.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        // PluginActivity counts the show under the encoded id plus _s, the key that pick reads.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("com.example.puzzle_s", 0));
        // pic is URL-encoded in the query, so img/puzzle_p.png appears as img%2Fpuzzle_p.png.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("show?adtype=301") && e.contains("pic=img%2Fpuzzle_p.png")));

        view.getChildAt(0).performClick();
        assertTrue(game.getSharedPreferences("interstitial_clik", 0).getLong("com.example.puzzle", 0) > 0);
        assertEquals("market://details?id=com.example.puzzle",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());

        close.performClick();
        assertTrue(controller.get().isFinishing());
        // Pausing after Close delivers the result; 1 is expected for an ad that was shown and
        // closed.
        controller.pause();
        assertEquals(List.of(1), results);
    }

    @Test
    public void leftSplashTimerDoesNotEndTheNextAd() throws Exception {
        AdPlugin.inst.showSplashInterstitial();
        screen(started()).pause();
        AdPlugin.inst.showRewardInterstitial(results::add);
        // Idling five seconds lets any timer left by the paused splash screen fire; the reward
        // listener must still have heard nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(), results);
    }

    @Test
    public void showCountersRotateThePick() throws Exception {
        AdPlugin.inst.showOwnInterstitial();
        // One shown screen raises puzzle's counter to 1, so the next pick takes racer.
        screen(started());
        AdPlugin.inst.showOwnInterstitial();
        assertEquals("com.example.racer", started().getStringExtra("content.id"));
    }
}
