/*
 * Exercises MyMarket's purchase flow and IabHelper against UnpaidBillingService, which is bound in
 * setUp and where nothing is ever paid. Every outcome the tests reach is a failure, checked as the
 * exact list of calls in Engine.calls. The failures come from a cancel, a buy without a player, a
 * buy during another buy, an OK result with a bad signature, and a store that can't be bound. One
 * test rebuilds the developer payload MyMarket accepts for a player and SKU.
 */
package com.welviria.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welviria.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.welviria.host.Engine;
import org.welviria.host.UnpaidBillingService;

@RunWith(RobolectricTestRunner.class)
public class MyMarketTest
{
	static final String FAILURE = "kongOnPurchaseResultFailure()";
	MainActivity activity;

	@Before
	public void setUp()
	{
		Engine.reset();
		// Bound before the activity is built, so any billing bind made while the activity starts
		// reaches this service.
		UnpaidBillingService.bind(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls made during startup are dropped, so each test's list holds only the results it
		// causes.
		Engine.calls.clear();
	}

	@Test
	public void canceledPurchaseReachesTheEngineAsFailure()
	{
		MyMarket.StaticSetPlayerId(7);
		MyMarket.StaticBuyItem("gems");
		// The buy intent is started for a result under MARKET_REQUEST_CODE; no outcome reaches the
		// engine until that result comes back.
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(MyMarket.MARKET_REQUEST_CODE, buy.requestCode);
		assertTrue(Engine.calls.isEmpty());
		shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(FAILURE), Engine.calls);
	}

	@Test
	public void buyFailsAtOnceWithoutPlayerOrWhileAnotherIsActive()
	{
		// No player id is set yet, so the buy fails at once and nothing is launched.
		MyMarket.StaticBuyItem("gems");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(Arrays.asList(FAILURE), Engine.calls);

		MyMarket.StaticSetPlayerId(7);
		MyMarket.StaticBuyItem("gems");
		// The gems buy still waits for its result, so only the coins buy fails here; the two
		// failures in all come one from each step.
		MyMarket.StaticBuyItem("coins");
		assertEquals(Arrays.asList(FAILURE, FAILURE), Engine.calls);
	}

	@Test
	public void resultMarkedOkWithoutValidSignatureFails()
	{
		MyMarket.StaticSetPlayerId(7);
		MyMarket.StaticBuyItem("gems");
		// Response code 0 and purchase JSON for gems, but the signature can't be verified against
		// the app's key, so even a result marked OK must end as one failure.
		Intent data = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"gems\",\"purchaseToken\":\"t\"}")
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl");
		shadowOf(activity).callOnActivityResult(MyMarket.MARKET_REQUEST_CODE, Activity.RESULT_OK, data);
		assertEquals(Arrays.asList(FAILURE), Engine.calls);
	}

	@Test
	public void developerPayloadBelongsToThePlayerAndSku() throws Exception
	{
		// The payload is the player id plus the char codes of the SKU, with Q before the first
		// digit and z~ after it. For player 7 and gems, 7+103+101+109+115 = 435 gives Q4z~35.
		int value = 7;
		for (char c : "gems".toCharArray())
		{
			value += c;
		}
		String digits = "" + value;
		String payload = "Q" + digits.charAt(0) + "z~" + digits.substring(1);
		Purchase purchase = new Purchase("{\"productId\":\"gems\",\"developerPayload\":\"" + payload + "\"}", "");
		activity.mMyMarket.SetPlayerId(7);
		assertTrue(activity.mMyMarket.verifyDeveloperPayload(purchase));
		// Player 8 would need 436, that is Q4z~36, so the same payload is refused.
		activity.mMyMarket.SetPlayerId(8);
		assertFalse(activity.mMyMarket.verifyDeveloperPayload(purchase));
	}

	@Test
	public void setupWithoutBillingServiceFailsAndSoDoesAPurchase()
	{
		// Binding to the billing action now fails, as on a device without the store.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		final List<IabResult> results = new ArrayList<IabResult>();
		IabHelper helper = new IabHelper(activity, "");
		// Both listeners must be called before the size check, the setup with a failure and the
		// purchase tried after it with a failure instead of a launch.
		helper.startSetup(result -> results.add(result));
		helper.launchPurchaseFlow(activity, "gems", 1, (result, purchase) -> results.add(result), "");
		assertEquals(2, results.size());
		assertTrue(results.get(0).isFailure() && results.get(1).isFailure());
	}
}
