/*
 * Stand-in for the AdColony video ad SDK's rewarded ad (an ad service, not rebuilt here).
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
	final String mZoneId;

	public AdColonyV4VCAd(String zoneId)
	{
		mZoneId = zoneId;
	}

	public AdColonyV4VCAd withResultsDialog()
	{
		return this;
	}
}
