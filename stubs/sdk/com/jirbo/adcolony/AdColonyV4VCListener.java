/*
 * Stand-in for the AdColony video ad SDK's reward listener (an ad service, not rebuilt here).
 */
package com.jirbo.adcolony;

/**
 * Callback receiving a reward.
 */
public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
