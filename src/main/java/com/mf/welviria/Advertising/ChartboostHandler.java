/*
 * Wraps the Chartboost SDK around the app's main activity. The constructor sets it up only when
 * the activity exists and both config strings read from native code are non-empty. After that, the
 * lifecycle methods pass straight through to the SDK. The delegate callbacks hand the provider
 * code to native marketing functions, which decide whether interstitials are requested or shown
 * and hear when one is dismissed or fails to load.
 */
package com.mf.welviria.Advertising;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.welviria.MainActivity;

public class ChartboostHandler extends ChartboostDefaultDelegate {
	/**
	 * Stays null when the activity or either config value is missing; every method checks it, so
	 * the handler then does nothing.
	 */
	Chartboost mChartboost = null;	
	/**
	 * Provider code passed to each native marketing call.
	 */
	private static final int eChartboost = 2;
	
	public ChartboostHandler() {
		
		Activity activity = MainActivity.getInstance();
		
		if (activity != null) {
			String chartboostAppID = MarketingManagerGetConfigString("chartboostAppIdAndroid");
			String chartboostSignature = MarketingManagerGetConfigString("chartboostSignatureAndroid");
			
			if (chartboostAppID != null && chartboostAppID.length() > 0 &&
				chartboostSignature != null && chartboostSignature.length() > 0) {
				mChartboost = Chartboost.sharedChartboost();
				mChartboost.onCreate(activity, chartboostAppID, chartboostSignature, this);
				mChartboost.setImpressionsUseActivities(true);
			}
		}
	}
	
	public void onStart() {
		if (mChartboost != null) {
			Activity activity = MainActivity.getInstance();
			if (activity != null) {
				mChartboost.onStart(activity);
				mChartboost.startSession();
				// Caches an interstitial right after the session starts so a later
				// showInterstitial has one ready.
				mChartboost.cacheInterstitial();
			}
		}
	}
	
	public void onStop() {
		if (mChartboost != null) {
			Activity activity = MainActivity.getInstance();
			if (activity != null) {
				mChartboost.onStop(activity);
			}
		}
	}
	
	public void onDestroy() {
		if (mChartboost != null) {
			Activity activity = MainActivity.getInstance();
			if (activity != null) {
				mChartboost.onDestroy(activity);
			}
		}
	}
	
	public boolean onBackPressed() {
		// Returns false when the SDK was never set up, so the caller handles the back press
		// itself.
		return mChartboost != null && mChartboost.onBackPressed();
	}
	
	public void showInterstitial() {
		if (mChartboost != null) {
			mChartboost.showInterstitial();
		}
	}

	/**
	 * Requesting and displaying are both allowed only while native code reports this provider as
	 * showing an ad.
	 */
	@Override public boolean shouldRequestInterstitial(String location) { return MarketingManagerIsShowingAd(eChartboost); }
	@Override public boolean shouldDisplayInterstitial(String location) { return MarketingManagerIsShowingAd(eChartboost); }
	@Override public void didDismissInterstitial(String location) { MarketingManagerStopAd(eChartboost); }
	@Override public void didFailToLoadInterstitial(String location) { MarketingManagerProviderHasNoAd(eChartboost); }
	
	static native String MarketingManagerGetConfigString(String key);
	private static native void MarketingManagerStopAd(int provider);
	private static native boolean MarketingManagerIsShowingAd(int provider);
	private static native void MarketingManagerProviderHasNoAd(int provider);
}
