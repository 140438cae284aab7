/*
 * Shows one interstitial ad whose id, style, duration, back-key mode and ad type arrive as intent
 * extras read in showInterstitial. If that setup throws, or the optional one-second Handler timer
 * reaches the duration, the activity finishes and passes 2 to OpAdapter.showListener. Any other
 * pause finishes it and passes 1. The view listener counts shows and clicks in the default
 * preferences, stores click details in the "interstitial_clik" file and sends events to both stats
 * reporters.
 */
package com.calvolio.ad.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.stats.AdEventReporter;
import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.core.AdContext;
import com.calvolio.ad.stats.DefaultStatsReporter;
import com.calvolio.ad.stats.StatsReporter;
import com.calvolio.ad.e.Logger;
import com.calvolio.ad.e.SdkInfo;
import com.calvolio.ad.e.UrlUtils;
import com.calvolio.ad.json.op.Interstitial;

public class PluginActivity extends Activity {
    InterstitialView adView;
    Interstitial.Content content;
    int viewStyle;
    String picPath;
    int duration;
    StatsReporter statsReporter;
    int elapsedSeconds;
    int backKeyMode;
    int adType;

    /**
     * Each message adds one to elapsedSeconds and queues the next one a second later. The first
     * message is handled at once, so with a duration of 3 the third message, about two seconds in,
     * finishes the activity.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            elapsedSeconds++;
            if (elapsedSeconds < duration) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                PluginActivity.this.finish();
                if (OpAdapter.showListener != null) {
                    Logger.logInfo("PluginActivity", "plugin activity exception finish");
                    OpAdapter.showListener.onShowFinish(2);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup ends the activity and reports 2, the same value the timer
        // sends when it ends the ad.
        try {
            super.onCreate(savedInstanceState);
            showInterstitial();
        } catch (Exception e) {
            finish();
            if (OpAdapter.showListener != null) {
                Logger.logInfo("PluginActivity", "plugin activity exception finish");
                OpAdapter.showListener.onShowFinish(2);
            }
        }
    }

    private void showInterstitial() {
        statsReporter = new DefaultStatsReporter();
        // Missing extras fall back to style 2, duration 0 (no timer), back-key mode 0 and ad type
        // 0.
        viewStyle = getIntent().getIntExtra("view.style", 2);
        final String contentId = getIntent().getStringExtra("content.id");
        duration = getIntent().getIntExtra("view.duration", 0);
        backKeyMode = getIntent().getIntExtra("view.back.key", 0);
        adType = getIntent().getIntExtra("adtype", 0);
        Logger.logDebug("PluginActivity","insterstial[" + contentId + "] will show " + (duration == 0 ? " only closed by user" : duration + " seconds"));
        // The timer runs only for a positive duration. With 0, the ad stays until the activity is
        // paused.
        if(duration > 0){
            timerHandler.sendEmptyMessage(0);
        }
        this.content = new Interstitial.Content();
        this.content.id = contentId;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences clickPrefs = getSharedPreferences("interstitial_clik", MODE_PRIVATE);
        final String packageName = getPackageName();
        adView = new InterstitialView(this, content, viewStyle);
        adView.setListener(new InterstitialView.Listener() {
            @Override
            public void onShow() {
                // picPath is chosen from the orientation at the first show or click and then kept.
                // A later rotation changes only the displayed image, not this value.
                if(picPath==null){
                    int orientation = AdContext.context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        picPath = content.getCreative().portrait;
                    } else {
                        picPath = content.getCreative().landscape;
                    }
                }
                // The show-count key passes through UrlUtils.encode, while the click key in
                // onClick is used raw.
                final String key = UrlUtils.encode(contentId + "_s");
                int count = prefs.getInt(key, 0);
                Logger.logDebug("PluginActivity",key+":"+count);
                // "pic" is overwritten on every show, so it holds only the most recently shown
                // picture.
                prefs.edit().putString("pic", picPath).commit();
                prefs.edit().putInt(key,count+1).commit();
                statsReporter.report(SdkInfo.getVersion(), "show", contentId, packageName);

                AdEventReporter.report(adType, 0, 0, picPath);
            }

            @Override
            public void onDismiss() {
                Logger.logDebug("PluginActivity","onDismissAd");
            }

            @Override
            public void onClick() {
                // The click count is a read-then-increment under contentId + "_c", kept apart from
                // the show count.
                final String key = contentId + "_c";
                //点击插屏广告统计
                int count = prefs.getInt(key, 0);
                Logger.logDebug("PluginActivity",key+":"+count);
                prefs.edit().putInt(key,count+1).commit();
                statsReporter.report(SdkInfo.getVersion(), "click", contentId, packageName);

                //插屏广告点击统计
                if(picPath==null){
                    int orientation = AdContext.context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        picPath = content.getCreative().portrait;
                    } else {
                        picPath = content.getCreative().landscape;
                    }
                }

                AdEventReporter.report(adType, 0, 0, 0, picPath);

                //记录频率
                // Per content id, clickPrefs keeps the ad type, picture path and the last click
                // time in milliseconds under the bare id.
                clickPrefs.edit().putInt(contentId + "_adtype", adType).commit();
                clickPrefs.edit().putString(contentId+"_adpic", picPath).commit();
                clickPrefs.edit().putLong(contentId, System.currentTimeMillis()).commit();
            }
        });

        // The ad view fills the whole window in both directions.
        addContentView(adView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onPause() {

        // Any pause, such as leaving the app or a click that opens another screen, ends the ad, its
        // timer too, and reports 1, unless the timer has ended it and reported 2.
        finish();
        super.onPause();
        // Pending timer messages are dropped so that no later tick calls finish again and reports
        // 2 after this pause.
        timerHandler.removeMessages(0);
        // When the timer reached the duration it has already reported 2, so the report of 1 is
        // skipped.
        if (duration > 0 && elapsedSeconds >= duration) {
            return;
        }

        if (OpAdapter.showListener != null) {
            Logger.logInfo("PluginActivity", "OpAdapter showListener call success");
            OpAdapter.showListener.onShowFinish(1);
        } else {
            Logger.logInfo("PluginActivity", "OpAdapter showListener is null");
        }
    }

    @Override
    protected void onResume() {
        // resumer is optional and is resumed only when the view has set one.
        if(adView.resumer!=null){
            adView.resumer.resume();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation swaps in the matching creative image. Orientations other than portrait and
        // landscape leave the image unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adView.setImage(UrlUtils.resolve(content.getCreative().portrait));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView.setImage(UrlUtils.resolve(content.getCreative().landscape));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With mode 0, every key press is consumed, the back key included, so the user cannot
        // leave with it.
        return backKeyMode == 0 ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();

        // Only style 1 gets the fade transition. Every other style keeps the default animation.
        switch (viewStyle){
            case 1:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }
}
