/*
 * Robolectric tests of the ad bridges, run against Engine, whose calls list the assertions read.
 * They check which calls reach it from the interstitial and video ad helpers, and when none do.
 */
package com.welviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jirbo.adcolony.AdColonyV4VCReward;
import com.welviria.Market.MfVideoAds;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welviria.host.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Before
	public void setUp()
	{
		// Engine's state is static, so each test starts from reset; only the app id is set here,
		// and a test adds the signature when it wants the handler set up.
		Engine.reset();
		Engine.config.put("chartboostAppIdAndroid", "app");
	}

	@Test
	public void interstitialAsksTheEngineAndReportsNoAd()
	{
		Engine.config.put("chartboostSignatureAndroid", "signature");
		// Ad 2 starts as showing, so the test can see dismissal take it out.
		Engine.showingAds.add(2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared after setup so only the interstitial's calls are compared.
		Engine.calls.clear();
		activity.mChartboostHandler.showInterstitial();
		assertEquals(Arrays.asList("MarketingManagerIsShowingAd(2)", "MarketingManagerProviderHasNoAd(2)"), Engine.calls);
		activity.mChartboostHandler.didDismissInterstitial("Default");
		assertTrue(Engine.calls.contains("MarketingManagerStopAd(2)"));
		assertFalse(Engine.showingAds.contains(2));
	}

	@Test
	public void withoutBothConfigStringsNothingIsSetUp()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Engine.calls.clear();
		activity.mChartboostHandler.showInterstitial();
		assertTrue(Engine.calls.isEmpty());
		// With no handler set up the back press still reaches kongBackButton.
		activity.onBackPressed();
		assertTrue(Engine.calls.contains("kongBackButton()"));
	}

	@Test
	public void videoAdsHaveNoneToShowAndRewardOnlySuccess()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(MfVideoAds.videoAdHasReachedWatchLimit());
		MfVideoAds.showAd();
		Engine.calls.clear();
		// The reward with false makes no call; the same reward with true reports
		// NativeVideoAdCompleted with its 5.
		new MfVideoAds().onAdColonyV4VCReward(new AdColonyV4VCReward(false, 5));
		assertTrue(Engine.calls.isEmpty());
		new MfVideoAds().onAdColonyV4VCReward(new AdColonyV4VCReward(true, 5));
		assertEquals(Arrays.asList("NativeVideoAdCompleted(5)"), Engine.calls);
	}
}
