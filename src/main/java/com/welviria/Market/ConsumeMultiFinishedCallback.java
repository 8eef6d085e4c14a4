/*
 * Callback interface for a batch consume, receiving a list of purchases and a list of results.
 */
package com.welviria.Market;

import java.util.List;

	public interface ConsumeMultiFinishedCallback 
	{ public void onConsumeMultiFinished( List<Purchase> purchases, List<IabResult> results ); }
