/*
 * Stand-in for the native engine (libkong_engine, with bullet and openal), which is not rebuilt
 * here: Robolectric shadows for the four classes with native methods. Each native call is recorded
 * in order, with its arguments, in calls, and so is MFSocial.LinkClicked (empty in the game) so
 * that a test sees each link tap. Tests may fill config (MarketingManagerGetConfigString)
 * and mark ad providers in showingAds (MarketingManagerIsShowingAd).
 */
package org.welviria.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class Engine
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, String> config = new HashMap<String, String>();
	public static final Set<Integer> showingAds = new HashSet<Integer>();

	public static void reset()
	{
		calls.clear();
		config.clear();
		showingAds.clear();
	}

	static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			call.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(call.append(')').toString());
	}

	@Implements(className = "com.welviria.WelviRia")
	public static class ShadowWelviRia
	{
		@Implementation protected static void kongOnSurfaceCreated() { record("kongOnSurfaceCreated"); }
		@Implementation protected static void kongOnSurfaceLost() { record("kongOnSurfaceLost"); }
		@Implementation protected static void kongSetDeviceInfo(String model, String device, String osVersion) { record("kongSetDeviceInfo", model, device, osVersion); }
		@Implementation protected static void kongInit(int width, int height) { record("kongInit", width, height); }
		@Implementation protected static void kongSetBaseDir(String baseDir) { record("kongSetBaseDir", baseDir); }
		@Implementation protected static void kongOnTouch(float x, float y, int touchId, int actionType) { record("kongOnTouch", x, y, touchId, actionType); }
		@Implementation protected static void kongBackButton() { record("kongBackButton"); }
		@Implementation protected static boolean kongShouldExitOnBack() { record("kongShouldExitOnBack"); return true; }
		@Implementation protected static void kongStep() { record("kongStep"); }
		@Implementation protected static void kongOnPushNotification(String message) { record("kongOnPushNotification", message); }
		@Implementation protected static void kongSetPushToken(String token) { record("kongSetPushToken", token); }
		@Implementation protected static void kongOnPurchaseResultSuccess() { record("kongOnPurchaseResultSuccess"); }
		@Implementation protected static void kongOnPurchaseResultFailure() { record("kongOnPurchaseResultFailure"); }
		// No store key exists here, and none is made.
		@Implementation protected static String kongGetAppSetting_googlePlayStore() { record("kongGetAppSetting_googlePlayStore"); return ""; }
	}

	@Implements(className = "com.mf.welviria.Advertising.ChartboostHandler")
	public static class ShadowChartboostHandler
	{
		@Implementation protected static String MarketingManagerGetConfigString(String key)
		{
			record("MarketingManagerGetConfigString", key);
			String value = config.get(key);
			return value == null ? "" : value;
		}
		@Implementation protected static void MarketingManagerStopAd(int provider) { record("MarketingManagerStopAd", provider); showingAds.remove(provider); }
		@Implementation protected static boolean MarketingManagerIsShowingAd(int provider) { record("MarketingManagerIsShowingAd", provider); return showingAds.contains(provider); }
		@Implementation protected static void MarketingManagerProviderHasNoAd(int provider) { record("MarketingManagerProviderHasNoAd", provider); }
	}

	@Implements(className = "com.welviria.Market.MfVideoAds")
	public static class ShadowMfVideoAds
	{
		@Implementation protected static void NativeVideoAdCompleted(int amount) { record("NativeVideoAdCompleted", amount); }
	}

	@Implements(className = "com.welviria.Social.MFSocial")
	public static class ShadowMFSocial
	{
		@Implementation protected static boolean HandleGameURL(String url) { record("HandleGameURL", url); return false; }
		@Implementation protected static void LinkClicked(String url) { record("LinkClicked", url); }
	}
}
