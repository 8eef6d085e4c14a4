/*
 * Callback interface invoked with the billing result and the purchase information.
 */
package com.welviria.Market;

public interface IabPurchaseFinishedCallback 
{
	public void onIabPurchaseFinished( IabResult result, Purchase info);
}
