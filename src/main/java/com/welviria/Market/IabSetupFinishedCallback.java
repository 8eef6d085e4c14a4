/*
 * Callback interface that receives the billing result once setup finishes.
 */
package com.welviria.Market;

public interface IabSetupFinishedCallback 
{ 
	public void onIabSetupFinished( IabResult result ); 
}
