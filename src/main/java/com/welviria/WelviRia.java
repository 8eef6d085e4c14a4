/*
 * Declares the Java-side bridge to the native engine. A static block loads the bullet, openal and
 * kong_engine libraries when the class is first initialized. Every method is a static native call
 * into them, covering surface lifecycle, setup, touch and back-button input, frame stepping, GPS
 * and compass updates, push and market notifications, ad-content events, profiling, app settings
 * and keyboard state.
 */
package com.welviria;

public class WelviRia
{
	static
	{
		// Libraries load in this order, so bullet and openal are already loaded before
		// kong_engine, and a missing library makes class initialization fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("bullet");
		System.loadLibrary("openal");
		System.loadLibrary("kong_engine");
	}
	
	//init
	public static native void kongOnSurfaceCreated();
	public static native void kongOnSurfaceLost();
	public static native void kongSetDeviceInfo(String sModel, String sDeviceName, String sOSVersion);
	public static native void kongLoadEncryptedAppSettings(byte[] aRawEncrypted, int iEncryptionSeed16Bit);
	public static native void kongInit(int screenWidth, int screenHeight);
	public static native void kongSetBaseDir(String sBaseDir);
	//touch inpuit methods
	public static native void kongOnTouch(float x, float y, int touchId, int actionType);
	public static native void kongBackButton();
	public static native boolean kongShouldExitOnBack();
	public static native boolean shouldExitOnBack();
	//app and engine lifecycle
	public static native void kongStep();
	//gps
	public static native void kongUpdateGPS(double fLatitude, double fLongitude, float fAltitude, double fSpeed, boolean hasSpeed, boolean hasAltitude);
	//compas
	public static native void kongUpdateCompass(float fHeading, float fPitch, float fRoll, float inclination);
	//push notifications
	public static native void kongOnPushNotification( String message );
	public static native void kongSetPushToken(String sPushToken);
	public static native void kongOnMarketNotification(String sProductName, String skuValue, String skuValueStripped, String sPurchaseToken);
	/**
	 * Purchase success and failure arrive as two separate calls rather than as one call with a
	 * flag.
	 */
	public static native void kongOnPurchaseResultSuccess();
	public static native void kongOnPurchaseResultFailure();
	//onScoresRetrieved
	public static native void onScoresRetrieved(String sScoresData);
	//performance monitoring
	public static native void kongStartProfileTimer();
	public static native void kongEndProfileTimer();
	
	public static native void AarkiContentReceived();
	public static native void AarkiContentDismissed();
	
	public static native void BurstlyContentReceived();
	public static native void BurstlyContentDismissed();
	
	public static native void ChartBoostContentReceived();
	public static native void ChartBoostContentDismissed();
	
    public static native void PlayHavenContentReceived();
    public static native void PlayHavenContentDismissed();
	
	public static native void kongSetStatusBarInfo(float fStatusBarHeight, float fStatusBarWidth);
	
	//app settings
	public static native String kongGetAppSetting_googlePlayStore();
	
	//on screen keyboard
	public static native void onKeyboardHiding();
}
