/*
 * Schedules and posts local notifications and handles C2DM push intents through one broadcast
 * receiver. SendLocalNotification packs the notification fields into a Bundle and sets an
 * RTC_WAKEUP alarm whose PendingIntent targets this receiver. When the alarm fires, onReceive sees
 * no action, rebuilds mfLocalNotificationData and posts it through CreateLocalNotification. Every
 * static method dereferences the shared mContext, so it must be set before they are called. Push
 * registration stores the token in shared preferences, and push messages are parsed as JSON and
 * shown as a notification.
 */
package com.welviria.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welviria.MainActivity;
import com.welviria.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class mfLocalNotificationManager extends BroadcastReceiver {
	
	private static final String BUNDLE_ID = "NOTIFICATION_DATA";
	
	public static Context mContext = null;
	
	public static String PUSH_TOKEN_KEY	= "c2dmPref";
	public static String REGISTRATION_KEY = "registrationKey";
	
	/**
	 * The request code is the notification id, so the same id gives back the same PendingIntent,
	 * and FLAG_UPDATE_CURRENT swaps in the new extras. CancelNotification relies on this to find
	 * an alarm while passing a null bundle, because extras take no part in PendingIntent matching.
	 */
	static PendingIntent makePendingIntent(int id, Bundle dataBundle) {
		Intent intent = new Intent(mContext.getApplicationContext(), mfLocalNotificationManager.class);
		if (dataBundle != null) {
			intent.putExtra(BUNDLE_ID, dataBundle);
		}
		
		return PendingIntent.getBroadcast(mContext.getApplicationContext(), id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Returns the id that CancelNotification later needs, or -1 when no PendingIntent was made.
	 * timeOffset is in seconds from now; timeSent is only stored in the bundle. Example: a
	 * timeOffset of 60 sets the alarm one minute after the current time.
	 */
	public static int SendLocalNotification(String title, String text, String tickerText, int timeSent, int timeOffset) {

		Log.d("[MF_LOG]","Java E SendLocalNotification");
		Log.d("[MF_LOG]","title: " + title);
		Log.d("[MF_LOG]","text: " + text);
		Log.d("[MF_LOG]","tickerText: " + tickerText);
		
		AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	
		Bundle dataBundle = new Bundle();
		dataBundle.putString("title", title);
		dataBundle.putString("text", text);
		dataBundle.putString("tickerText", tickerText);
		dataBundle.putInt("timeSent", timeSent);
		dataBundle.putInt("timeOffset", timeOffset);
		dataBundle.putInt("icon", R.drawable.notification_icon);
		// Equal titles hash to the same id, so a second call with the same title replaces the
		// first pending alarm instead of adding another.
		int noteID = title.hashCode(); // create a unique-ish int to identify the notification
		dataBundle.putInt("noteID", noteID);

		PendingIntent pendingIntent = makePendingIntent(noteID, dataBundle);
	
		if (pendingIntent != null) {
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(System.currentTimeMillis());
			time.add(Calendar.SECOND, timeOffset);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

			Log.d("[MF_LOG]","Java X SendLocalNotification");
			
			return noteID;
		} else {
			Log.d("[MF_LOG]","Java intent is null");
			return -1;
		}
	}
	
	public static void CreateLocalNotification(mfLocalNotificationData noteData) {

		Log.d("[MF_LOG]","Java E CreateLocalNotification");
		
		// mInvalid comes from the bundle's "invalid" key, which SendLocalNotification never
		// writes, so it reads false for bundles built there.
		if (noteData.mInvalid) return;
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(ns);
		
		long when = System.currentTimeMillis();
		
		Context context = mContext.getApplicationContext();
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Tapping opens MainActivity. The notification id is the request code, so each id gets its
		// own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with that id.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), noteData.mID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Notification notification = new Notification.Builder(mContext.getApplicationContext())
		    .setSmallIcon(noteData.mIcon)
		    .setContentTitle(noteData.mTitle)
		    .setContentText(noteData.mText)
		    .setTicker(noteData.mTickerText)
		    .setContentIntent(contentIntent)
		    .setSound(Uri.parse("android.resource://" + mContext.getApplicationContext().getPackageName() + "/" + R.raw.notification_sound))
		    .build();
		
		// Posting under an id that is already shown replaces that notification.
		mNotificationManager.notify(noteData.mID, notification);

		Log.d("[MF_LOG]", "Java X CreateLocalNotification");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("[MF_LOG]","Java ************** onReceive {start}");
		
		if (intent == null) {
        	Log.d("[MF_LOG]", "No intent found!");
			return;
		} else if (intent.getAction() == null) { // if the action is null we assume this is for normal mfLocalNotificationManager
			mContext = context;
			
			Bundle dataBundle = intent.getBundleExtra(BUNDLE_ID);
			if (dataBundle == null) {
	        	Log.d("[MF_LOG]", "No notification data found!");
				return;
			} else {
				// mfLocalNotificationData is an inner, non-static class, so it is created through
				// this receiver instance.
				mfLocalNotificationData noteData = new mfLocalNotificationData(dataBundle);
				CreateLocalNotification(noteData);
			}
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			handleMessage(context, intent);
		}
		Log.d("[MF_LOG]","Java ************** onReceive {end}");
	}
	
	// clears out the notification bar
	public static void ClearNotificationBar() {

		Log.d("[MF_LOG]","Java: ClearNotificationBar()");
		
		NotificationManager nMgr = (NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();		
	}
	
	// cancels an alarm for this app with a particular ID
	public static void CancelNotification(int ID) {

		Log.d("[MF_LOG]","Java: CancelNotification("+ID+")");

		AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = makePendingIntent(ID, null);
		// Cancels the PendingIntent itself as well as removing the alarm, so it can no longer fire
		// from either side.
		pendingIntent.cancel();
		alarmMgr.cancel(pendingIntent);
	}
	
	private void handleRegistration(Context ctx, final Intent intent) {
		String registration = intent.getStringExtra("registration_id");

		// An error takes precedence over the other extras; the known codes are only logged and no
		// token is stored.
		if (intent.getStringExtra("error") != null) {
			Log.d("[MF_LOG]","Java c2dm registration failed");
			String error = intent.getStringExtra("error");
			
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm SERVICE_NOT_AVAILABLE");
			} else if ("ACCOUNT_MISSING".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm ACCOUNT_MISSING");
			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm AUTHENTICATION_FAILED");
			} else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm TOO_MANY_REGISTRATIONS");
			} else if ("INVALID_SENDER".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm INVALID_SENDER");
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				Log.d("[MF_LOG]","Java c2dm PHONE_REGISTRATION_ERROR");
			}

		} else if (intent.getStringExtra("unregistered") != null) {
			Log.d("[MF_LOG]","Java c2dm unregistered");
		} else if (registration != null) {
			Log.d("[MF_LOG]","Java c2dm pushtoken: "+registration);
			// commit writes the token synchronously to the private preferences file.
			SharedPreferences.Editor editor = ctx.getSharedPreferences(PUSH_TOKEN_KEY, Context.MODE_PRIVATE).edit();
			editor.putString(REGISTRATION_KEY, registration); 
			editor.commit();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void handleMessage(Context context, Intent intent) {
		
      	Log.d("[MF_LOG]","Java ************** Start Handle");
		
        NotificationManager mNotificationManager; 
        String notificationMsg = "";
    	String notificationPayload = "";
    	
    	// Expects a "data" extra holding JSON with an "aps" object carrying "alert" and a
    	// "payload" object.
    	String dataStr = intent.getExtras().getString("data");

    	try {
    		Log.d("[MF_LOG]","Java c2dm dataStr: "+dataStr);
    		JSONObject jsonNotification = new JSONObject(dataStr);
    		
    		JSONObject jsonAps = jsonNotification.getJSONObject("aps");
    		notificationMsg = jsonAps.getString("alert");
    		
    		JSONObject jsonPayload = jsonNotification.getJSONObject("payload");
    		notificationPayload = jsonPayload.toString();

    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
      	Log.d("[MF_LOG]","Java c2dm message: "+notificationMsg);
      	Log.d("[MF_LOG]","Java c2dm payload: "+notificationPayload);
    	
    	String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager)context.getSystemService(ns);
        
        int icon = R.drawable.notification_icon;   // icon from resources
        CharSequence tickerText = notificationMsg;                   // ticker-text
        long when = System.currentTimeMillis();                       // notification time
        
        Context cntxt = context.getApplicationContext();          
        CharSequence contentTitle = "---";                           // message title
        CharSequence contentText = notificationMsg;               // message text
        Intent notificationIntent = new Intent(cntxt, MainActivity.class);
        
        Bundle extras = new Bundle();
        // The payload JSON string reaches MainActivity as the "payload" extra when the user taps
        // the notification.
        extras.putString("payload", notificationPayload);
        notificationIntent.putExtras(extras);
        
        // Request code 0 with FLAG_CANCEL_CURRENT means each push replaces the previous tap intent
        // and the payload it carried.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);  
        
        Notification notification = new Notification.Builder(context)
            .setSmallIcon(icon)
            .setTicker(tickerText)
            .setWhen(when)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .build();
        // Because the id is fixed, each push replaces the previous push notification rather than
        // stacking.
        final int SIMPLE_NOTFICATION_ID=1;
        mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notification);  
	    
	}
	
	/**
	 * Reads the fields under the same keys SendLocalNotification writes; missing ints read as 0
	 * and missing strings as null, which overwrites the empty-string defaults.
	 */
	public class mfLocalNotificationData {
		String mTitle = "";
		String mText = "";
		String mTickerText = "";
		int mTimeSent;
		int mTimeOffset;
		int mIcon;
		int mID;
		boolean mInvalid = false;

		public mfLocalNotificationData(Bundle bundle) {
			mTitle = bundle.getString("title");
			mText = bundle.getString("text");
			mTickerText = bundle.getString("tickerText");
			mTimeSent = bundle.getInt("timeSent");
			mTimeOffset = bundle.getInt("timeOffset");
			mIcon = bundle.getInt("icon");
			mID = bundle.getInt("noteID");
			mInvalid = bundle.getBoolean("invalid");
        }
	}
}
