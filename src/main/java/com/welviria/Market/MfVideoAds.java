/*
 * Wraps AdColony rewarded-video ads for a single zone behind one static instance. setup creates
 * that instance, configures AdColony with the app version and store name, and registers the
 * instance for reward and availability callbacks. The static entry points all go through that
 * instance, so setup must run before them. Availability events update a flag, and an ad counts as
 * available only when that flag is set and the lazily built ad object reports ready. A successful
 * reward's amount is passed on to native code.
 */
package com.welviria.Market;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.welviria.MainActivity;

public class MfVideoAds implements AdColonyV4VCListener, 
                                   AdColonyAdListener, 
                                   AdColonyAdAvailabilityListener {
	//app and zone ids
	static final String gAdColonyAppID = "YOUR_ADCOLONY_APP_ID";
	static final String gAdColonyGemZoneID = "YOUR_ADCOLONY_ZONE_ID";

	//primary singleton object to access this class
	private static MfVideoAds gMfVideoAds;

	//ad colony ad object	
	private AdColonyV4VCAd mGemAdColonyV4VCAd;

	//zone availability status	
	boolean mGemZoneAvailable = false;

	public static void setup( ) {
		// Only the first call creates and configures the instance, and later calls do nothing.
		if( gMfVideoAds == null ) {
			gMfVideoAds = new MfVideoAds( );
			String version = MainActivity.gGlobalActivity.getVersionName( );
			// The options string has the form "version:<name>,store:amazon" or
			// "version:<name>,store:google", chosen by MainActivity.gbAmazonBuild.
			String options = "version:"+ version +",store:" + ( MainActivity.gbAmazonBuild ? "amazon" : "google" );
			AdColony.configure( MainActivity.gGlobalActivity , options, gAdColonyAppID, gAdColonyGemZoneID );
			AdColony.addV4VCListener( gMfVideoAds );
			AdColony.addAdAvailabilityListener( gMfVideoAds );
		}	    	
	}
	public static void onPause( ) {
		AdColony.pause( );
	}
	public static void onResume( ) {
		AdColony.resume( MainActivity.gGlobalActivity );
	}

	//static fallbacks for native calls into this object
	public static boolean videoAdHasReachedWatchLimit() {
		return gMfVideoAds.HasReachedWatchLimit( );

	}
	public static void showAd() {
	   if( !gMfVideoAds.HasReachedWatchLimit( ) ) {
				gMfVideoAds.GetMyAdColonyV4VCAd().show();
				// Dropping the shown ad makes the next availability check build a fresh ad object.
				gMfVideoAds.ClearMyAdColonyV4VCAd( );
		   }        			
	}
	public boolean HasReachedWatchLimit( ) {
	    return !AdColonyAdAvailable( );
	}
	public boolean AdColonyAdAvailable( ) {
		boolean available = false;
		// Skipping isReady while the zone is unavailable also avoids creating the ad object.
		if( mGemZoneAvailable ) {
			available = GetMyAdColonyV4VCAd().isReady( );
		}
		return available;
	}
	public AdColonyV4VCAd GetMyAdColonyV4VCAd( ) {
		if( mGemAdColonyV4VCAd == null ) {
			mGemAdColonyV4VCAd = new AdColonyV4VCAd( gAdColonyGemZoneID ).withResultsDialog();
		}
		return mGemAdColonyV4VCAd;
	}
	public void ClearMyAdColonyV4VCAd( ) {
		mGemAdColonyV4VCAd = null;
	}
	//callback for ad colony video reward
	public void onVideoCompleted( int amount ) {
		NativeVideoAdCompleted( amount );
	}
	public static final void LogDebug( String format, Object... args) {
		Log.d("[MF_VIDEO_ADS]:  ", String.format( format, args ));
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd arg0) {
	}
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {
	}	

	@Override
	public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) {
		if( reward.success() ) {
			gMfVideoAds.onVideoCompleted( reward.amount() );
		}

	}
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		if( zone_id != null && zone_id.length( ) > 0 ) {
			// Availability events for any other zone are ignored.
			if( zone_id.equals( gAdColonyGemZoneID ) ) {
				mGemZoneAvailable = available;
			}
		}
	}
	//JNI
	public static native void NativeVideoAdCompleted( int amount );
}
