/*
 * Wraps the store's billing service for in-app items: startSetup binds it and sets mSetupDone only
 * once isBillingSupported answers OK, and every later call first runs checkSetupDone, turning its
 * IabException into an IabResult for the listener. Inventory queries and consumes make blocking
 * service calls on a new thread and post their answers through mHandler to the main thread.
 * launchPurchaseFlow stores one request code and listener, and handleActivityResult takes them
 * back exactly once when the store's activity returns. Purchases reach a listener only after
 * verifyPurchase accepts their signature; dispose unbinds and forgets all of this.
 */
package com.welviria.Market;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3). Setup binds the service; queries and
 * consumes run off the UI thread and answer on it; a purchase launches the store's buy intent and
 * ends in handleActivityResult. Every purchase must carry a signature that the store key verifies.
 */
public class IabHelper
{
	/**
	 * Listener names that add nothing to the callback interfaces; the methods take the callback
	 * types, so either works.
	 */
	public interface OnIabSetupFinishedListener extends IabSetupFinishedCallback {}
	public interface QueryInventoryFinishedListener extends QueryInventoryFinishedCallback {}
	public interface OnConsumeFinishedListener extends ConsumeFinishedCallback {}
	public interface OnIabPurchaseFinishedListener extends IabPurchaseFinishedCallback {}

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * The helper's own codes are negative so they never clash with the store's codes, which start
	 * at 0; getResponseDesc describes both.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	/**
	 * Passed to every service call, the setup support check included.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	String mSignatureBase64;
	/**
	 * Set on connect, nulled on disconnect and dispose; checkSetupDone needs it non-null as well
	 * as mSetupDone.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mSetupDone = false;
	/**
	 * Bound to the main looper, so async results reach listeners on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only one purchase is pending at a time: a new launch overwrites the previous code and
	 * listener.
	 */
	int mRequestCode;
	IabPurchaseFinishedCallback mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context, so the binding doesn't hold on to the activity that built the
		// helper.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Failure to bind answers the listener at once, on the calling thread; otherwise
	 * onServiceConnected answers it on the main thread, and again if the service reconnects.
	 */
	public void startSetup(final IabSetupFinishedCallback listener)
	{
		mServiceConn = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
				// mSetupDone stays true, but checkSetupDone fails every call with
				// IABHELPER_SETUP_NOT_DONE until the service connects again.
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service."));
					return;
				}
				try
				{
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Service intents must be explicit on newer Android versions; setting the package makes
		// this one explicit.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			// Nulling the connection keeps dispose from unbinding one that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		// A purchase still pending is dropped, so its later activity result makes
		// handleActivityResult return false.
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedCallback listener)
	{
		// getPurchases is a blocking call into another process, so it runs off the caller's
		// thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				// The inventory is handed back even on error; when a JSONException stops the loop,
				// purchases added before it remain.
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					checkSetupDone();
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					}
					else
					{
						ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// The two lists pair up by index; an entry that fails verification is
						// logged and left out without failing the whole result.
						for (int i = 0; i < dataList.size(); i++)
						{
							if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i)))
							{
								inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
							}
							else
							{
								Log.e("[MF_LOG]", "IAB owned purchase failed verification: " + dataList.get(i));
							}
						}
					}
				}
				catch (IabException e)
				{
					result = e.mResult;
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				Log.e("[MF_LOG]", "IAB inventory query: " + result + ", " + inventory.getAllPurchases().size() + " owned purchases");
				// A final copy so the posted Runnable can read it.
				final IabResult answer = result;
				mHandler.post(new Runnable()
				{
					public void run() { listener.onQueryInventoryFinished(answer, inventory); }
				});
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread, getBuyIntent included. Every error is answered before the store
	 * is shown; on success the answer comes later through handleActivityResult, which the
	 * activity's onActivityResult must call.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, IabPurchaseFinishedCallback listener, String extraData)
	{
		try
		{
			checkSetupDone();
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before sending so handleActivityResult can match the returning request code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IabException e)
		{
			listener.onIabPurchaseFinished(e.mResult, null);
		}
		catch (IntentSender.SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the store's answer to the buy intent; false when the request code isn't the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with another request code, or with no purchase pending, is left for other
		// handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		IabPurchaseFinishedCallback listener = mPurchaseListener;
		// Cleared before any answer so a second result for the same code returns false instead of
		// answering twice.
		mPurchaseListener = null;

		// Cancellation is checked before data because a canceled result may carry none.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		// Any result code other than OK and CANCELED is unknown, whatever the bundle's response
		// says.
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}

		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		try
		{
			// A missing signature or key also fails, inside verifyPurchase.
			if (purchaseData == null || !verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Like the inventory query, runs the service call on a new thread and answers on the main
	 * thread with the same Purchase it was given.
	 */
	public void consumeAsync(final Purchase purchase, final ConsumeFinishedCallback listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				try
				{
					checkSetupDone();
					// Purchase reads a missing purchaseToken as empty, so this catches it before
					// the service is called.
					if (TextUtils.isEmpty(purchase.getToken()))
					{
						throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
					}
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					// The service's own code is kept, so a refusal such as 8 (item not owned)
					// reaches the listener unchanged.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				}
				catch (IabException e)
				{
					result = e.mResult;
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult answer = result;
				mHandler.post(new Runnable()
				{
					public void run() { listener.onConsumeFinished(purchase, answer); }
				});
			}
		}).start();
	}

	/**
	 * Covers both store and helper codes; for example -1003 gives the verification message and an
	 * unlisted 42 gives "42:Unknown".
	 */
	public static String getResponseDesc(int code)
	{
		switch (code)
		{
			case BILLING_RESPONSE_RESULT_OK: return "OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
			case BILLING_RESPONSE_RESULT_ERROR: return "Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
			case IABHELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
			case IABHELPER_BAD_RESPONSE: return "Bad response received";
			case IABHELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
			case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
			case IABHELPER_USER_CANCELLED: return "User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
			case IABHELPER_MISSING_TOKEN: return "Missing token";
			case IABHELPER_SETUP_NOT_DONE: return "In-app billing is not set up";
			default: return code + ":Unknown";
		}
	}

	/**
	 * True only when the store key (base64 RSA) verifies the signature (base64, SHA1withRSA) of
	 * the purchase data. No key or no signature fails.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
		{
			Log.e("[MF_LOG]", "IAB purchase verification failed: missing key or signature.");
			return false;
		}
		// Any failure, from bad base64 or an unreadable key to a null signedData, is caught and
		// reads as unverified rather than thrown.
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform's default charset for the data that was signed.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e("[MF_LOG]", "IAB purchase verification failed: " + e);
			return false;
		}
	}

	void checkSetupDone() throws IabException
	{
		// Both are needed: a disconnect clears mService without clearing mSetupDone.
		if (!mSetupDone || mService == null)
		{
			throw new IabException(IABHELPER_SETUP_NOT_DONE, "IAB helper is not set up.");
		}
	}

	// The service answers its code as an Integer, or as a Long on some versions; none means OK.
	static int getResponseCode(Bundle b)
	{
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	/**
	 * Carries a ready IabResult so catch blocks can pass it straight to a listener.
	 */
	static class IabException extends Exception
	{
		IabResult mResult;

		IabException(int response, String message)
		{
			super(message);
			mResult = new IabResult(response, message);
		}
	}
}
