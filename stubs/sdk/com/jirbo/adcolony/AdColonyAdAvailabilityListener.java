/*
 * Stand-in for the AdColony video ad SDK's availability listener (an ad service, not rebuilt here).
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
