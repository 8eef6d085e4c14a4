/*
 * Stand-in for the Chartboost ad SDK's delegate (an ad service, not rebuilt here): the callbacks
 * ChartboostHandler overrides, each allowing or doing nothing by default.
 */
package com.chartboost.sdk;

public abstract class ChartboostDefaultDelegate
{
	public boolean shouldRequestInterstitial(String location) { return true; }

	public boolean shouldDisplayInterstitial(String location) { return true; }

	public void didDismissInterstitial(String location) {}

	public void didFailToLoadInterstitial(String location) {}
}
