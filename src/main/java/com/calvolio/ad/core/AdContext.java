/*
 * Holds the game's activity, context and ad views in static fields, and turns each ad call into a
 * show of an OpAdapter content. start must have run before a show, since shows use the activity it
 * stores; start also records the open and loads the config through SdkInfo and the contents
 * through OpAdapter. Full-screen formats differ only in the style, duration and ad type handed to
 * OpAdapter.show, each gated by AppInfo switches. Banner, native, quit and more-apps views sit
 * over the activity's content, and detach returns null so each field is cleared in the same
 * statement.
 */
package com.calvolio.ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvolio.ad.AdPlugin;
import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.Logger;
import com.calvolio.ad.e.SdkInfo;
import com.calvolio.ad.e.UrlUtils;
import com.calvolio.ad.json.AppInfo;
import com.calvolio.ad.json.op.Interstitial;
import com.calvolio.ad.view.InterstitialView;

import java.util.Hashtable;
import java.util.Map;

/**
 * The work behind AdPlugin; every format shows own ads of OpAdapter.
 */
public class AdContext {
    public static Context context;
    public static Activity activity;
    public static String dataEyeKey;
    public static String dataEyeChannel;
    public static String tjKey;
    // AppInfo fields set by the game, kept over a config loaded later
    public static final Hashtable<String, Integer> controls = new Hashtable<>();
    /**
     * Kept so that a banner built later by showBanner takes the latest setBannerPosition values.
     */
    private static int bannerGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int bannerAlign = Gravity.CENTER;
    private static RelativeLayout banner;
    private static View nativeView;
    private static View quitView;
    private static View moreApps;

    public static void init(Application app, String appId, String permission) {
        context = app;
        SdkInfo.appId = appId;
        UrlUtils.init(app);
    }

    public static void start(Activity act) {
        activity = act;
        // Fills context from the activity when init was not given the application.
        if (context == null) {
            context = act.getApplicationContext();
        }
        if (UrlUtils.instance == null) {
            UrlUtils.init(context);
        }
        markOpen();
        SdkInfo.loadConfig();
        OpAdapter.load(null);
    }

    // the push alarm measures from the latest open
    private static void markOpen() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("latest.open", System.currentTimeMillis()).commit();
    }

    public static void setLogLevel(int level) {
        Logger.level = level;
    }

    public static void setControls(Hashtable<String, Integer> values) throws Exception {
        // The current config is changed first; if a key names no AppInfo field, getField throws
        // and nothing is added to controls, though earlier entries may already be set on the
        // config.
        applyControls(SdkInfo.appInfo, values);
        controls.putAll(values);
    }

    public static void applyControls(AppInfo info, Map<String, Integer> values) throws Exception {
        for (Map.Entry<String, Integer> control : values.entrySet()) {
            // Keys name public AppInfo fields that accept an int, e.g. interstitial_on mapped to 0
            // sets info.interstitial_on to 0.
            AppInfo.class.getField(control.getKey()).setInt(info, control.getValue());
        }
    }

    private static void show(int style, int duration, int adType, AdPlugin.adShowListener listener) {
        // Every full-screen format ends here; back_key is read from the config current at show
        // time.
        OpAdapter.show(activity, style, duration, SdkInfo.appInfo.back_key, adType, listener);
    }

    public static void showInterstitial(String location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // Shows only when interstitials are on and interstitial_span seconds have passed; e.g.
        // span 30, last show at 1000000 ms and now 1020000 ms gives 20000 < 30000, so nothing
        // shows.
        if (SdkInfo.appInfo.interstitial_on == 1
                && now - prefs.getLong("interstitial.last", 0) >= SdkInfo.appInfo.interstitial_span * 1000L) {
            show(2, 0, 300, null);
            // Stored after the show, so a pick that throws leaves the span unstarted.
            prefs.edit().putLong("interstitial.last", now).commit();
        }
    }

    public static void showSplashInterstitial() {
        if (SdkInfo.appInfo.splash_on == 1) {
            show(1, SdkInfo.appInfo.splash, 1, null);
        }
    }

    public static void showOwnInterstitial() {
        show(2, 0, 303, null);
    }

    public static boolean canShowRewardInterstitial() {
        // True once at least one content is loaded, which is what pick needs.
        return OpAdapter.contents().length > 0;
    }

    public static void showRewardInterstitial(AdPlugin.adShowListener listener) {
        show(2, 0, 301, listener);
    }

    public static boolean canShowVideo(boolean isReward) {
        // isReward does not change the answer: both kinds need vedio_on 1 and a loaded content.
        return SdkInfo.appInfo.vedio_on == 1 && canShowRewardInterstitial();
    }

    public static void showVideo(AdPlugin.adShowListener listener, boolean isReward) {
        if (canShowVideo(isReward)) {
            show(2, 0, 400, listener);
        }
    }

    public static boolean canShowShortVedio() {
        return canShowVideo(false);
    }

    public static void showShortVedio(AdPlugin.adShowListener listener) {
        if (canShowShortVedio()) {
            show(2, 0, 401, listener);
        }
    }

    public static void showBanner() {
        // Returns early when banners are off or one is already attached, so repeated calls attach
        // one banner at most.
        if (SdkInfo.appInfo.banner_on != 1 || banner != null) {
            return;
        }
        banner = new InterstitialView(activity, OpAdapter.pick(activity), 0).getView();
        activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBannerPosition(bannerGravity, bannerAlign);
    }

    public static void hideBanner() {
        banner = detach(banner);
    }

    public static void setBannerPosition(int gravityInParent, int align) {
        bannerGravity = gravityInParent;
        bannerAlign = align;
        if (banner != null) {
            ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = gravityInParent;
            banner.setGravity(align);
            banner.requestLayout();
        }
    }

    public static void showNative(Activity act, int width, int height, int x, int y) {
        // The previous native view is removed first, so only one is attached at a time.
        hideNative();
        nativeView = new InterstitialView(act, OpAdapter.pick(act), 0).getView();
        // x and y become pixel margins from the top left of the content area, e.g. x 20 and y 40
        // place the view 20 px right and 40 px down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        act.addContentView(nativeView, params);
    }

    public static void hideNative() {
        nativeView = detach(nativeView);
    }

    public static void switchQuitView() {
        // A second call removes the open quit view instead of building another.
        if (quitView != null) {
            quitView = detach(quitView);
            return;
        }
        // Captured so that Quit finishes the activity that showed the view, even if activity is
        // replaced later.
        final Activity act = activity;
        LinearLayout overlay = overlay();
        overlay.addView(new InterstitialView(act, OpAdapter.pick(act), 0).getView(), weighted());
        LinearLayout buttons = new LinearLayout(act);
        buttons.addView(InterstitialView.button(act, "Quit", Color.rgb(176, 32, 32), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        }));
        buttons.addView(InterstitialView.button(act, "Cancel", Color.DKGRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitView = detach(quitView);
            }
        }));
        overlay.addView(buttons);
        quitView = attach(overlay);
    }

    public static void showMoreApps() {
        // Any open list is removed before a new one is built, so repeated calls do not stack
        // overlays.
        moreApps = detach(moreApps);
        LinearLayout overlay = overlay();
        // One weighted row per content, so with three contents each takes a third of the height
        // left above Close.
        for (Interstitial.Content content : OpAdapter.contents()) {
            overlay.addView(new InterstitialView(activity, content, 0).getView(), weighted());
        }
        overlay.addView(InterstitialView.button(activity, "Close", Color.DKGRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreApps = detach(moreApps);
            }
        }));
        moreApps = attach(overlay);
    }

    public static boolean onBackPressed() {
        // Returns false when no overlay is open, so the caller handles back itself; otherwise both
        // overlays close and the press is consumed.
        if (quitView == null && moreApps == null) {
            return false;
        }
        quitView = detach(quitView);
        moreApps = detach(moreApps);
        return true;
    }

    private static LinearLayout overlay() {
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(0xCC000000);
        // Clickable so that taps on the dim area stop here instead of reaching the game beneath.
        overlay.setClickable(true);
        return overlay;
    }

    private static LinearLayout.LayoutParams weighted() {
        // Zero height with weight 1 splits the overlay's free height equally among such children.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
    }

    private static View attach(View overlay) {
        activity.addContentView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    // answers null for the field that held the view
    private static <T extends View> T detach(View view) {
        // Copes with null and with views never attached or already removed.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return null;
    }

    public static void onStart() {
        // Each start and resume counts as an open for the push timing.
        markOpen();
    }

    public static void onResume() {
        markOpen();
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        // Removes every attached ad view so that the fields do not keep views of a destroyed
        // activity.
        banner = detach(banner);
        nativeView = detach(nativeView);
        quitView = detach(quitView);
        moreApps = detach(moreApps);
    }
}
