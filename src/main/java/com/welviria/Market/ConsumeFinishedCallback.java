/*
 * Callback interface that receives a consumed purchase together with its billing result.
 */
package com.welviria.Market;

public interface ConsumeFinishedCallback 
{
	public void onConsumeFinished( Purchase purchase, IabResult result );
}
