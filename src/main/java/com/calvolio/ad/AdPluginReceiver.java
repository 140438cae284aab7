/*
 * Handles broadcasts for the SDK: two push actions, package installs, and any other action as a
 * connectivity change. Push alarms either start pushing or reschedule, based on whole days since
 * the app was last opened. Installs are matched against ad clicks stored in the interstitial_clik
 * preferences and reported, and a restored connection is passed to SdkInfo. UrlUtils is
 * initialised on first use, and exceptions from every handler stop at onReceive, where they are
 * logged.
 */
package com.calvolio.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.stats.AdEventReporter;
import com.calvolio.ad.c.OpPushHelper;
import com.calvolio.ad.c.PushScheduler;
import com.calvolio.ad.stats.DefaultStatsReporter;
import com.calvolio.ad.e.ClickTracker;
import com.calvolio.ad.e.Logger;
import com.calvolio.ad.e.SdkInfo;
import com.calvolio.ad.e.UrlUtils;

import java.util.Map;

public class AdPluginReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AdPluginReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo(TAG,"received action:" + intent.getAction());
		try{
			// Initialised here because a broadcast may arrive before any other SDK code has run.
			if(UrlUtils.instance==null){
				UrlUtils.init(context);
			}
			if("com.cosplay.PUSH_ACTION".equals(intent.getAction())||
					"com.cosplay.OP_PUSH_ACTION".equals(intent.getAction())	){
				handlePushAction(context, intent);
			}else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
				handleInstallEvent(context,intent);
			}else{
				// Every action that is neither a push action nor ACTION_PACKAGE_ADDED lands here.
				handleConnectivityChange(context,intent);
			}
		}catch(Exception e){
			Logger.logDebug(TAG, e.getMessage());
		}
	}

	private void handlePushAction(Context context, Intent intent) {
		if("com.cosplay.PUSH_ACTION".equals(intent.getAction())){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing latest.open reads as 0, so the day count is huge and pushing starts at
			// once; push.interval defaults to 1 day.
			long latestOpen = pref.getLong("latest.open", 0);
			int pushInterval= pref.getInt("push.interval", 1);
			
			long diff = System.currentTimeMillis() - latestOpen;
			// Integer division truncates, so 47 hours counts as 1 day; with an interval of 3 that
			// reschedules after 2 days.
			int daysFromLastOpen = (int) (diff / DateUtils.DAY_IN_MILLIS);
			if(daysFromLastOpen < pushInterval){
				PushScheduler.scheduleAfter(context, pushInterval-daysFromLastOpen);
				Logger.logDebug(TAG, "schedule again, daysFromLastOpen:" + daysFromLastOpen );
			}else{
				PushScheduler.startNow(context);
				Logger.logDebug(TAG, "start push, daysFromLastOpen:" + daysFromLastOpen );
			}
		}else if("com.cosplay.OP_PUSH_ACTION".equals(intent.getAction())){
			OpPushHelper.handleOpPush(context);
		}
	}

	private void handleInstallEvent(Context context, Intent intent) {
		int adType = 1;
		SharedPreferences sp = context.getSharedPreferences("interstitial_clik"
				,Context.MODE_PRIVATE);

		Map<String, ?> clickMap = sp.getAll();

		// The data string has the form package:name, so the part after the colon is the installed
		// package.
		String clickPkg=intent.getDataString().split(":")[1];
		// Called for every added package, whether or not a click was stored for it.
		ClickTracker.trackClick(clickPkg);
		if(clickMap.containsKey(clickPkg)){
			// The stored value must be a Long; another type throws ClassCastException, which
			// onReceive catches, skipping the rest.
			long clickTime = (Long) clickMap.get(clickPkg);
			long delta = (System.currentTimeMillis() - clickTime) ;
			if(clickMap.containsKey(clickPkg+"_adtype")){
				// Without an _adtype entry the ad type stays 1, and without _adpic the picture
				// stays unknown.
				adType = (Integer) clickMap.get(clickPkg+"_adtype");
			}
			String picPath = "unknown";
			if(clickMap.containsKey(clickPkg+"_adpic")){
				picPath = (String) clickMap.get(clickPkg+"_adpic");
			}
			// Reported before the age check, so every tracked install is reported whatever its
			// age.
			AdEventReporter.reportInstall(adType,picPath,delta,0);

			// only installs within 30 minutes of the click are reported
			if(delta > 30 * DateUtils.MINUTE_IN_MILLIS)
				return;
			// Reached only when delta is at most 1,800,000 ms.
			SdkInfo.saveInstall(context);
			new DefaultStatsReporter().report(SdkInfo.getAppId(),
					"install", clickPkg, context.getPackageName());
			Logger.logDebug(TAG, "onInstall event is triggered, after click:" + delta);
		}
	}

	private void handleConnectivityChange(Context context, Intent intent) {
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (noConnectivity) {
			 Logger.logDebug(TAG,"netWork has lost");
		} else {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the exception that
			// follows is caught and logged in onReceive.
			NetworkInfo currentInfo = manager.getActiveNetworkInfo();
			Logger.logDebug(TAG,currentInfo.toString()+" {isConnected = "+currentInfo.isConnected()+"}");
			if(currentInfo.isConnected()){
				SdkInfo.onNetworkConnected();
			}
		}
	}

}
