/*
 * Exposes a single shared facade that an app or game layer calls to drive the ad SDK.
 * Configuration setters write straight into SdkInfo, AdManager.AdContext, AdManager and TjConfig,
 * while display calls report an event through AdEventReporter and then forward to
 * AdManager.AdContext. start(Activity) must run first, because it stores the activity that most
 * other methods use to post work onto the UI thread. Posted calls return at once; their outcome
 * reaches the caller only through adShowListener callbacks, and exceptions inside them are logged,
 * not rethrown. Lifecycle and back-press hooks forward synchronously on the caller's thread.
 */
package com.calvolio.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.TjConfig;
import com.stats.AdEventReporter;
import com.calvolio.ad.e.Logger;
import com.calvolio.ad.e.Navigator;
import com.calvolio.ad.e.SdkInfo;

import java.security.MessageDigest;
import java.util.Hashtable;

public class AdPlugin {
    private static final String TAG = "AdPlugin";
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance,
     * so every field below is shared by all callers.
     */
    public static AdPlugin inst = new AdPlugin();
    /**
     * Null until start() sets it. Until then the posting methods, getLanguage and hideSystemUI
     * throw NullPointerException, toWeb returns false and getHashKey returns null.
     */
    public Activity mActivity;
    public AdEventListener mAdEventListener;

    /**
     * @brief The ad event listener.
     *
     */
    public interface AdEventListener {
        /**
         * @brief Callback for ad event.
         * @param event:
         *          The event data.
         */
        void onEvent(String event);
    }
    /**
     * Receives a result code when a reward, video or short-video show ends; this class itself only
     * passes 2, when the show call throws.
     */
    public interface adShowListener {
        void onShowFinish(int resultNumber);
    }

    /**
     * Private so that inst stays the sole instance.
     */
    private AdPlugin(){
    }

    /**
     * 播放插屏控制类
     */
    public interface InterstitialShowLogic {
        /**
         * 是否到播放时机
         * @param  clickTime click time
         * @return 到时机返回true，否则返回false
         */
        boolean isShowTime(String clickTime);
    }

    /**
     * Runs synchronously on the caller's thread and does not use mActivity, so it can be called
     * before start().
     */
    public void initXmedia( final Application application,String appId, String permission){
        AdManager.AdContext.init(application, appId, permission);
    }
    /**
     * setAdEventListener: Set ad-event callback listener.
     * @param evtListener
     *      Refs @ref AdEventListener.
     */
    public void setAdEventListener(AdEventListener evtListener) {
        mAdEventListener = evtListener;
    }

    /**
     * @brief 设置配置优先级
     */
    public void setConfigOrder(int order) {
        // Written straight into the static field, with no check on the value.
        SdkInfo.configOrder = order;
    }

    /**
     * @brief 设置默认的配置
     */
    public void setDefaultConfig(Activity activity, String appId, String publisherKey, String interKey, String nativeKey) {
        SdkInfo.setDefaultConfig(activity, appId, publisherKey, interKey, nativeKey);
    }

    public void setLogLevel(int level) {
        AdManager.AdContext.setLogLevel(level);
    }

    /**
     * The map reference is read later on the UI thread, so any change the caller makes to it
     * before the runnable runs is what AdManager sees.
     */
    public void setControls(final Hashtable<String, Integer> controls){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.setControls(controls);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " setControls exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Plain field writes on the caller's thread; nothing is validated here.
     */
    public void setDataEye(String dataEyeKey, String dataEyeChannel) {
        AdManager.AdContext.dataEyeKey = dataEyeKey;
        AdManager.AdContext.dataEyeChannel = dataEyeChannel;
    }

    /**
     * Unlike tjChannel, a null or empty tjKey is stored exactly as given.
     */
    public void setTj(String tjKey, String tjChannel, boolean isXmediaId) {
        AdManager.AdContext.tjKey = tjKey;
        // fall back to the channel already set when none is given
        if (tjChannel == null || tjChannel.isEmpty()) {
            tjChannel = AdManager.tjChannel;
        }
        AdManager.tjChannel = tjChannel;
        TjConfig.useXmediaId = isXmediaId;
    }

    /**
     * Must be called before the other display methods, since it saves act as the activity they
     * post to; it then starts the context on the UI thread. Calling it again replaces the activity
     * for all later calls.
     */
    public void start(Activity act) {
        mActivity = act;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.start(mActivity);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " start exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * @param bannerGravityInParent banner相对容器的位置
     * @param bannerAlign banner相对(x,y)位置
     */
    public void setBannerPos(final int bannerGravityInParent, final int bannerAlign) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.setBannerPosition(bannerGravityInParent, bannerAlign);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " setBannerPos exception:" + e.getMessage());
                }
            }
        });
    }

    public void hideBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.hideBanner();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " hideBanner exception:" + e.getMessage());
                }
            }
        });
    }

    public void showBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.showBanner();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showBanner exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike showNativeRect, the ad is attached to the given activity, although the work is still
     * posted through mActivity.
     */
    public void showNative(final Activity activity, final int width, final int height, final int x, final int y) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The event is reported before the show call, so it is counted even when
                    // showNative then throws.
                    AdEventReporter.reportEvent(200, 10, 0);
                    AdManager.AdContext.showNative(activity, width, height, x, y);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " show native exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the native ad at the rectangle's place and size, with mActivity as the activity.
     */
    public void showNativeRect(final int left, final int top, final int right, final int bottom) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(203, 10, 0);
                    // For left 10, top 20, right 110, bottom 70, this shows a 100 by 50 ad at x
                    // 10, y 20; a right edge left of the left edge yields a negative width that is
                    // passed on unchanged.
                    AdManager.AdContext.showNative(mActivity, right - left, bottom - top, left, top);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " show native exception:" + e.getMessage());
                }
            }
        });
    }

    public void hideNative() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.AdContext.hideNative();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " hide native exception:" + e.getMessage());
                }
            }
        });
    }

    public void showSplashInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(1, 10, 9);
                    AdManager.AdContext.showSplashInterstitial();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showSplashInterstitial exception:" + e.getMessage());
                }
            }
        });
    }

    public void showOwnInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(303, 10, 0);
                    AdManager.AdContext.showOwnInterstitial();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showOwnInterstitial exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Passes a null location to the overload below.
     */
    public int showInterstitial() {
        return showInterstitial(null);
    }

    /**
     * location is captured by the posted runnable, so it has to stay effectively final in this
     * method.
     */
    public int showInterstitial(String location) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(300, 10, 0);
                    AdManager.AdContext.showInterstitial(location);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showInterstitial exception:" + e.getMessage());
                }
            }
        });
        // Always 0 and returned before the posted show has run, so it says nothing about whether
        // an ad appeared.
        return 0;
    }

    /**
     * Runs on the caller's thread without a try block, so an exception from the context reaches
     * the caller, unlike canShowShortVedio.
     */
    public boolean canShowRewardInterstitial() {
        return AdManager.AdContext.canShowRewardInterstitial();
    }

    public boolean showRewardInterstitial(final adShowListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(301, 10, 0);
                    AdManager.AdContext.showRewardInterstitial(listener);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showRewardInterstitial exception:" + e.getMessage());
                    if(listener!=null){
                        listener.onShowFinish(2);
                    }
                }

            }
        });
        // true only means the show was posted; the real outcome arrives through listener.
        return true;
    }

    /**
     * Not guarded like canShowShortVedio: exceptions propagate to the caller.
     */
    public boolean canShowVideo(boolean isReward) {
        return AdManager.AdContext.canShowVideo(isReward);
    }

    /**
     * Always returns true. If the show call throws, the listener gets 2.
     */
    public boolean showVideoAd(final adShowListener listener, boolean isReward) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(400, 10, 0);
                    AdManager.AdContext.showVideo(listener, isReward);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showVideoAd exception:" + e.getMessage());
                    if(listener!=null){
                        listener.onShowFinish(2);
                    }
                }
            }
        });
        return true;
    }


    /**
     * Any exception from the context is logged and read as false.
     */
    public boolean canShowShortVedio(){
        try {
            return AdManager.AdContext.canShowShortVedio();
        } catch (Exception e) {
            Logger.logInfo(TAG, " canShowShortVedio exception:" + e.getMessage());
        }
        return false;
    }

    public boolean showShortVedioAd(final adShowListener listener){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(401, 10, 0);
                    AdManager.AdContext.showShortVedio(listener);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showShortVedio exception:" + e.getMessage());
                    if(listener!=null){
                        listener.onShowFinish(2);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Unlike the other display methods this does not post through mActivity; it runs on the
     * calling thread and needs no stored activity.
     */
    public void switchQuitViewInUIThread() {
        try {
            AdEventReporter.reportEvent(2, 10, 8);
            AdManager.AdContext.switchQuitView();
        } catch (Exception e) {
            Logger.logInfo(TAG, " switchQuitViewInUIThread exception:" + e.getMessage());
        }
    }

    public void showMoreApps(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdEventReporter.reportEvent(500, 10, 8);
                    AdManager.AdContext.showMoreApps();
                } catch (Exception e) {
                    Logger.logInfo(TAG, " showMoreApps exception:" + e.getMessage());
                }
            }
        });
    }

    public void share(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // url is handed to Navigator as is; nothing here checks its form.
                    Navigator.openTarget(mActivity, url);
                } catch (Exception e) {
                    Logger.logInfo(TAG, " share exception:" + e.getMessage());
                }
            }
        });
    }

    public void rate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens the app id from SdkInfo through the same Navigator path that share
                    // uses.
                    Navigator.openTarget(mActivity, SdkInfo.getAppId());
                } catch (Exception e) {
                    Logger.logInfo(TAG, " rate exception:" + e.getMessage());
                }
            }
        });
    }

    public void viewAppInMarket(final String name) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Navigator.viewAppInMarket(mActivity,name, SdkInfo.getAppId());
                } catch (Exception e) {
                    Logger.logInfo(TAG, " viewAppInMarket exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs synchronously and reports its result: false when no activity is stored yet or when
     * building or starting the intent throws, for example when no installed app handles the URI.
     */
    public boolean toWeb(final String url) {
        boolean ret = false;
        if (mActivity == null) {
            return ret;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            mActivity.startActivity(intent);
            ret = true;
        }catch (Exception e){
            Log.e(TAG, " toWeb  exception:" + e.getMessage());
        }
        return ret;
    }

    /**
     * The annotation only affects lint; the runtime check below is what skips the call on older
     * versions, where the method does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUI() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Digests each signing certificate with SHA-1 and Base64-encodes it with DEFAULT flags, which
     * end the string with a line break. With several signatures only the last hash is returned,
     * and null comes back if the lookup or hashing throws.
     */
    public String getHashKey() {
        String ret = null;
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                ret = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(TAG, "keyHash:" + ret);
            }
        } catch (Exception e) {
            Log.e(TAG, "getKeyHash:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Both ranking calls are forwarded unchanged on the caller's thread; no result is returned
     * here.
     */
    public void postRank(String rankingId, double score) {
        AdEventReporter.postRank(rankingId, score);
    }

    public void getRank(String rankingId,int approximately,int pageIndex,int pageSize) {
        AdEventReporter.getRank(rankingId,approximately,pageIndex,pageSize);
    }

    /**
     * The lifecycle hooks below forward on the caller's thread with no try block, so exceptions
     * reach the host.
     */
    public void onStart() {
        AdManager.AdContext.onStart();
    }

    public void onResume() {
        AdManager.AdContext.onResume();
    }

    public void onPause() {
        AdManager.AdContext.onPause();
    }

    public void onStop() {
        AdManager.AdContext.onStop();
    }

    public void onDestroy() {
        AdManager.AdContext.onDestroy();
    }

    /**
     * Returns the context's answer unchanged, on the caller's thread.
     */
    public boolean onBackPressed() {
        return AdManager.AdContext.onBackPressed();
    }

    public String getLanguage(){
        // Gives the language name as shown in the default locale, taken from the activity's
        // current configuration, not a language code.
        return mActivity.getResources().getConfiguration().locale.getDisplayLanguage();
    }
}
