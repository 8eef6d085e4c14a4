/*
 * Callback interface that receives the query result and the retrieved inventory items.
 */
package com.welviria.Market;

public interface QueryInventoryFinishedCallback
{ 
	public void onQueryInventoryFinished( IabResult result, Inventory items ); 
}
