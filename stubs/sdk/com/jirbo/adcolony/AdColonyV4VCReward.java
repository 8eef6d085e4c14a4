/*
 * Stand-in for the AdColony video ad SDK's reward (an ad service, not rebuilt here).
 */
package com.jirbo.adcolony;

/**
 * Stores a success flag and amount.
 */
public class AdColonyV4VCReward
{
	final boolean mSuccess;
	final int mAmount;

	public AdColonyV4VCReward(boolean success, int amount)
	{
		mSuccess = success;
		mAmount = amount;
	}

	public boolean success() { return mSuccess; }

	public int amount() { return mAmount; }
}
