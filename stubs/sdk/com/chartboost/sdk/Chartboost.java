/*
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here): the members
 * ChartboostHandler calls. There is no ad network: asked to cache or show an interstitial, it asks
 * its delegate and, when allowed, reports that no ad loaded. Nothing ever shows.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost
{
	static final String DEFAULT_LOCATION = "Default";
	private static Chartboost sSharedChartboost;
	private ChartboostDefaultDelegate mDelegate;

	public static Chartboost sharedChartboost()
	{
		if (sSharedChartboost == null)
		{
			sSharedChartboost = new Chartboost();
		}
		return sSharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDefaultDelegate delegate)
	{
		mDelegate = delegate;
	}

	public void setImpressionsUseActivities(boolean useActivities) {}

	public void onStart(Activity activity) {}

	public void startSession() {}

	public void onStop(Activity activity) {}

	public void onDestroy(Activity activity) {}

	public void cacheInterstitial()
	{
		if (mDelegate.shouldRequestInterstitial(DEFAULT_LOCATION))
		{
			mDelegate.didFailToLoadInterstitial(DEFAULT_LOCATION);
		}
	}

	public void showInterstitial()
	{
		if (mDelegate.shouldDisplayInterstitial(DEFAULT_LOCATION))
		{
			mDelegate.didFailToLoadInterstitial(DEFAULT_LOCATION);
		}
	}

	// No interstitial is ever on screen to take the back key.
	public boolean onBackPressed()
	{
		return false;
	}
}
