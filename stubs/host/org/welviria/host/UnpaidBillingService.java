/*
 * Stand-in for Google Play's in-app billing service (a billing service, not rebuilt here). It
 * answers as a store where nobody pays: billing is supported, nothing is owned, a buy intent leads
 * to a purchase that is never paid, and consuming an unknown token answers "item not owned".
 * Bound only by a test's own call, or by the start as an installed store app.
 */
package org.welviria.host;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.robolectric.Shadows;

public class UnpaidBillingService extends IInAppBillingService.Stub
{
	final Context mContext;

	public UnpaidBillingService(Context context)
	{
		mContext = context;
	}

	// Makes this stand-in the service that binding to the store's billing intent reaches.
	public static void bind(Application application)
	{
		Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new UnpaidBillingService(application));
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Any API version and type answers 0 here; the store answers 3 for an unsupported version.
		return 0;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return owned;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle buy = new Bundle();
		buy.putInt("RESPONSE_CODE", 0);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, checkout, 0));
		return buy;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 8;
	}
}
