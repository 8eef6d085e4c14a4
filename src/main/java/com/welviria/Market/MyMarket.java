/*
 * Drives in-app purchases through IabHelper and reports each outcome to the game as 1 or -1 via
 * MainActivity.NotifyMarketPurchase. Init starts an asynchronous setup, which on success queries
 * inventory and consumes every leftover purchase. BuyProduct allows one purchase at a time and
 * tags it with a developer payload built from the player ID and the SKU. The purchase callback
 * checks that payload and consumes the item, and the consume callback then ends the flow.
 * mPurchaseFlowActive, mPurchaseSku and mPurchaseFlowMustResume are shared by all these steps and
 * are reset whenever a flow ends.
 */
package com.welviria.Market;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welviria.MainActivity;

import java.util.List;
import java.util.Random;

public class MyMarket
{
	IabHelper mIabHelper;

	/**
	 * True from OnPurchaseBegin until OnPurchaseEnd, and while it is set BuyProduct refuses new
	 * purchases.
	 */
	private boolean mPurchaseFlowActive = false;
	private boolean mPurchaseFlowMustResume = false;
	private String  mPurchaseSku = "";
	/**
	 * Must be positive both for a purchase to start and for its payload to verify, and SetPlayerId
	 * sets it.
	 */
	private int mPlayerId = 0;

	// Called when the inventory query is complete
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.e("[MF-LOG]", "IAB Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) 
			{
				Log.e("[MF-LOG]", "IAB Failed to query inventory: " + result);
			}
			else
			{
				// Determine if they have dangling non-redeemed purchases
				List<Purchase> remainingPurchases = inventory.getAllPurchases();
				int numRemainingPurchases = remainingPurchases.size();
				if ( numRemainingPurchases > 0 )
				{
					Log.e("[MF-LOG]", "There are " + numRemainingPurchases + " unreedemed IAB purchases, proceeding to consume all");
					for ( int i = 0; i < numRemainingPurchases; i++ )
					{
						// Each leftover consume reports through mConsumeFinishedListener, so the
						// game is notified once per purchase even though no purchase flow was
						// started here.
						mIabHelper.consumeAsync( remainingPurchases.get(i), mConsumeFinishedListener );
					}
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			Log.e("[MF-LOG]", "IAB Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) 
			{ 
				Log.e("[MF-LOG]", "Consumption successful. Provisioning to game.");
				// Success reaches the game only after consumption completes, not when the purchase
				// itself returns.
				OnPurchaseEnd(true);
			} 
			else 
			{
				// handle error
				Log.e("[MF-LOG]", "IAB Error while consuming: " + result);

				OnPurchaseEnd(false);
			}
		}
	};


	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (result.isFailure()) 
			{
				Log.e("[MF-LOG]", "IAB Failure to purchase with result " + result);

				OnPurchaseEnd(false);
			}
			else
			{
				Log.e("[MF-LOG]", "IAB Purchase successful.");

				// The payload must decode back to the current mPlayerId plus the SKU's character
				// sum; otherwise the item is not consumed and the game gets a failure.
				if (! verifyDeveloperPayload(purchase)) 
				{
					Log.e("[MF-LOG]", "IAB Error purchasing. Authenticity verification failed.");

					OnPurchaseEnd(false);
				}
				else
				{
					//consume new item
					Log.e("[MF-LOG]", "IAB Consuming new purchase.");

					mIabHelper.consumeAsync( purchase, mConsumeFinishedListener );
				}
			}
		}
	};


	
	/**
	 * Request code given to launchPurchaseFlow for the purchase screen.
	 */
	final static int MARKET_REQUEST_CODE = 10001;

	public void Init( Context ctx, String storePublicKey ) {
		String base64EncodedPublicKey = storePublicKey;

		Log.e("[MF_LOG]", "Creating IAB helper.");

		mIabHelper = new IabHelper(ctx, base64EncodedPublicKey);

		Log.e("[MF_LOG]", "Starting IAB helper setup.");

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				Log.e("[MF_LOG]", "IAB Setup finished.");

				if (!result.isSuccess()) 
				{
					// Oh noes, there was a problem.
					Log.e("[MF_LOG]", "Problem setting up IAB: " + result);
				}
				else
				{
					// Clears any purchase state before the inventory query starts consuming
					// leftovers.
					mPurchaseFlowActive = false;
					mPurchaseFlowMustResume = false;
					mPurchaseSku = "";

					Log.e("[MF_LOG]", "IAB Setup successful. Querying inventory.");
					mIabHelper.queryInventoryAsync( mGotInventoryListener );
				}
			}
		});
	}

	private void OnPurchaseBegin( String skuName )
	{
		mPurchaseFlowActive = true;
		mPurchaseFlowMustResume = false;
		mPurchaseSku = skuName;
	}

	private void OnPurchaseEnd( boolean bSuccess )
	{
		mPurchaseFlowActive = false;
		mPurchaseFlowMustResume = false;
		mPurchaseSku = "";

		int iSuccess = bSuccess ? 1 : -1;

		Log.e("[MF_LOG]", "IAB Reporting purchase end to game with success code " + iSuccess);

		MainActivity.gGlobalActivity.NotifyMarketPurchase( iSuccess );
	}

	/**
	 * Static entry that routes to the activity's MyMarket instance for callers that hold no
	 * reference to it.
	 */
	public static void StaticBuyItem( String productName )
	{
		Log.e("[MF_LOG]", "IAB StaticBuyItem called with productName " + productName );

		MainActivity.gGlobalActivity.mMyMarket.BuyProduct( productName );
	}

	public static void StaticSetPlayerId( int playerId )
	{
		MainActivity.gGlobalActivity.mMyMarket.SetPlayerId( playerId );
	}

	public void SetPlayerId( int playerId )
	{
		Log.e("[MF_LOG]", "IAB Set player ID called with " + playerId );

		mPlayerId = playerId;
	}

	public void BuyProduct( String productName )
	{
		String skuName = ConvertProductNameToSku( productName );

		// Every rejection path below calls OnPurchaseEnd(false), so each rejected request is
		// answered with a failure.
		if ( !mPurchaseFlowActive )
		{
			if ( skuName != INVALID_PRODUCT_NAME )
			{
				Log.e("[MF_LOG]", "IAB initiated for product " + skuName);

				if ( mPlayerId > 0 )
				{
					// Randomize a payload string to add obfuscation: random characters are mixed into the digits of
					// the player ID + product hash to disguise the underlying value that makes up the final constraint.
					Random rnd = new Random();
					// As a worked example, player 7 and SKU "ab" give 7 + 97 + 98 = 202.
					int prodValue = mPlayerId;

					for ( int i = 0; i < skuName.length(); i++ ) {
						prodValue += skuName.charAt( i );
					}

					String payload = new String();
					String pTempString = new String( "" + prodValue );
					// Each pass appends either a random padding character or the next digit, and
					// it advances only on digits, so the digits keep their order and "202" might
					// become "A2~0@2".
					for ( int charsWritten = 0; charsWritten < pTempString.length(); ) {
						if ( rnd.nextBoolean() ) {
							// Math.random() * 63.0 truncates to 0..62, so padding spans codes
							// 64..126, '@' through '~', which is the exact range
							// verifyDeveloperPayload skips.
							char c = (char)( 64 + (int)( Math.random() * 63.0 ) );
							payload += c;
						}
						else {
							payload += pTempString.charAt( charsWritten );
							charsWritten++;
						}
					}

					Log.e("[MF_LOG]", "IAB launching purchase for sku " + skuName);

					// State is set before launching, so a second BuyProduct during the flow is
					// rejected.
					OnPurchaseBegin( skuName );

					mIabHelper.launchPurchaseFlow( MainActivity.gGlobalActivity, skuName, MARKET_REQUEST_CODE, mPurchaseFinishedListener, payload );
				}
				else
				{
					Log.e("[MF_LOG]", "IAB NOT initiated for product " + skuName + " because purchase verification could not be generated." );

					OnPurchaseEnd(false);
				}

			}
			else
			{
				Log.e("[MF_LOG]", "IAB NOT initiated for product " + skuName + " because the name cannot be converted to a valid google play store sku name." );

				OnPurchaseEnd( false );
			}
		}
		else
		{
			Log.e("[MF_LOG]", "IAB NOT initiated for product " + skuName + " because there is already an IAB in progress for product " + mPurchaseSku );

			OnPurchaseEnd( false );
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		boolean success = false;

		String payload = p.getDeveloperPayload( );

		if ( mPlayerId > 0 ) {
			int finalPayload = 0;

			// Recover the player ID + product hash from the digits of the payload
			int verifyNum = 0;
			int verifyCount = 0;
			// Walks from the end so each digit's place value grows with verifyCount, and for
			// "A2~0@2" the digits 2, 0, 2 give 2 + 0*10 + 2*100 = 202.
			for ( int c = payload.length() - 1; c >= 0; c-- ) {
				if ( (payload.charAt( c ) >= '@') && (payload.charAt( c ) <= '~') ) {
					// Random padding character
					finalPayload += payload.charAt( c );
				}
				else {
					int charVal = payload.charAt( c ) - '0';
					// The compound assignment narrows the double from Math.pow back to int.
					verifyNum += charVal * Math.pow( 10, verifyCount );
					verifyCount++;
				}
			}

			int expVal = 0;
			for ( int c = 0; c < p.getSku().length(); c++ ) {
				expVal += p.getSku().charAt( c );
			}

			// With player 7 and SKU "ab", 202 - 7 = 195 = 97 + 98, so verification passes, while a
			// player ID changed since the purchase began makes it fail.
			if ( verifyNum - mPlayerId == expVal ) {
				success = true;
			}
		}
		else { 
			Log.e("[MF_LOG]", "IAB Payment failed verification as required credentials are not present.");
		}

		return success;
	}

	public void onPause()
	{
		if ( mPurchaseFlowActive )
		{
			// Only flags the interruption, and onResume simply clears the flag again.
			mPurchaseFlowMustResume = true;
		}
	}

	public void onResume()
	{
		if ( mPurchaseFlowMustResume )
		{
			mPurchaseFlowMustResume = false;
		}
	}

	public void OnStop() 
	{
		Log.e("[MF_LOG]", "Destroying IAB (in app billing) helper.");

		// End a purchase that is still running so the game is told it failed.
		if ( mPurchaseFlowActive )
		{
			Log.e("[MF_LOG]", "App shutting down while IAB purchase flow active!");
			OnPurchaseEnd( false );
		}

		if (mIabHelper != null) 
		{
			mIabHelper.dispose();
		}
		// After this, handleActivityResult has no helper to forward to until Init runs again.
		mIabHelper = null;
	}

	static final String INVALID_PRODUCT_NAME = "INVALID_PRODUCT_NAME";

	private String ConvertProductNameToSku( String titleProductName )
	{
		//TODO this needs to map the sku to the publisher title of the product
		String skuName = titleProductName;

		// Returns the product name unchanged as the SKU.
		return skuName;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e("[MF-LOG]", "IAB handleActivityResult with requestCode: " + requestCode + ", resultCode: " + resultCode);

		//pass in-app billing result to the helper object
		return mIabHelper.handleActivityResult( requestCode, resultCode, data );
	}
}
