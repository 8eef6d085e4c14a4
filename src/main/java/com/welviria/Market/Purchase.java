/*
 * Keeps a purchase's raw JSON and signature and reads productId, purchaseToken and
 * developerPayload from it. optString gives an empty string for a missing field, so only JSON that
 * doesn't parse makes the constructor throw.
 */
package com.welviria.Market;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the store's signature of it.
 */
public class Purchase
{
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getDeveloperPayload() { return mDeveloperPayload; }

	@Override
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
