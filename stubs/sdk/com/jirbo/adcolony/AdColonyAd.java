/*
 * Stand-in for the AdColony video ad SDK's ad (an ad service, not rebuilt here): no zone ever has
 * an ad, so none is ready and show does nothing.
 */
package com.jirbo.adcolony;

public class AdColonyAd
{
	public boolean isReady()
	{
		return false;
	}

	// No ad is ever ready, so nothing shows.
	public void show() {}
}
