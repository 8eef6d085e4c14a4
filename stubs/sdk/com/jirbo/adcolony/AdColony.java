/*
 * Stand-in for the AdColony video ad SDK (an ad service, not rebuilt here): the members MfVideoAds
 * calls. There is no ad network: configure tells the availability listeners that no zone has an ad.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;

public class AdColony
{
	static final ArrayList<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		for (String zoneId : zoneIds)
		{
			for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners)
			{
				listener.onAdColonyAdAvailabilityChange(false, zoneId);
			}
		}
	}

	// No ad plays, so no reward is ever sent to it.
	public static void addV4VCListener(AdColonyV4VCListener listener) {}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		sAvailabilityListeners.add(listener);
	}

	public static void pause() {}

	public static void resume(Activity activity) {}
}
