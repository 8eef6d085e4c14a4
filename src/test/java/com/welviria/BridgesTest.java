/*
 * Robolectric tests of the static bridges MainActivity sets up in onCreate: local and push
 * notifications, sound, sharing, store and web pages, the web popup and locale answers. setUp
 * resets Engine and builds a resumed activity, so every bridge has its context before a test runs.
 * Broadcasts and alarms are delivered by idling the main looper, and started activities are read
 * back from the activity's shadow.
 */
package com.welviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Looper;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welviria.Localization.LocaleInfo;
import com.welviria.MfSound.MfSound;
import com.welviria.Social.MFSocial;
import com.welviria.notifications.mfLocalNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.welviria.host.Engine;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest
{
	Application app;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	ShadowNotificationManager notifications;

	@Before
	public void setUp()
	{
		Engine.reset();
		app = RuntimeEnvironment.getApplication();
		// setup() runs create, start and resume, so onCreate has given mfLocalNotificationManager
		// its context and initialized MfSound.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void localNotificationIsScheduledPostedCanceledAndCleared()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		int id = mfLocalNotificationManager.SendLocalNotification("Crops ready", "Come back", "ticker", 0, 60);
		// The notification is only scheduled; firing the next alarm and idling the main looper
		// lets it be posted under the returned id.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = notifications.getNotification(id);
		assertEquals("Crops ready", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
		// The sound is the app's raw notification_sound resource as an android.resource URI.
		assertEquals("android.resource://com.welviria/" + R.raw.notification_sound, posted.sound.toString());

		// Canceling removes the pending alarm; clearing empties the notification bar.
		mfLocalNotificationManager.CancelNotification(id);
		assertNull(alarms.peekNextScheduledAlarm());
		mfLocalNotificationManager.ClearNotificationBar();
		assertEquals(0, notifications.size());
	}

	@Test
	public void pushRegistrationStoresTheTokenAndAMessagePostsItsPayload()
	{
		// A registration that reports an error stores no token; a later one with an id stores it
		// in the same preferences onCreate reads.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertFalse(app.getSharedPreferences(mfLocalNotificationManager.PUSH_TOKEN_KEY, 0).contains(mfLocalNotificationManager.REGISTRATION_KEY));
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
		assertEquals("token-1", app.getSharedPreferences(mfLocalNotificationManager.PUSH_TOKEN_KEY, 0).getString(mfLocalNotificationManager.REGISTRATION_KEY, null));

		// The alert under aps becomes the notification text and the payload object travels, as
		// JSON text, in the content intent's payload extra.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "{\"aps\":{\"alert\":\"Hello\"},\"payload\":{\"gift\":3}}"));
		Notification posted = notifications.getNotification(1);
		assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("{\"gift\":3}", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("payload"));
		// Tapped, it starts the game, which hands the engine the stored token and the payload.
		Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
		assertTrue(Engine.calls.containsAll(Arrays.asList("kongSetPushToken(token-1)", "kongOnPushNotification({\"gift\":3})")));
		mfLocalNotificationManager.ClearNotificationBar();
		// After clearing, data that isn't JSON still posts one notification.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "not json"));
		assertEquals(1, notifications.size());
	}

	void push(Intent intent)
	{
		// The package name goes in as the category, and idling runs the receivers before the
		// caller checks.
		app.sendBroadcast(intent.addCategory("com.welviria"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundPlaysTheLoadedSampleAndNotAnUnknownKey()
	{
		// addSound succeeds for key 3; a key never added plays nothing and returns 0.
		assertTrue(MfSound.addSound(3, "/sdcard/boom.ogg"));
		MfSound.playSound(3, false);
		// MfSound's static mSoundPool is read by reflection so its shadow can report the played
		// path.
		SoundPool pool = ReflectionHelpers.getStaticField(MfSound.class, "mSoundPool");
		assertTrue(shadowOf(pool).wasPathPlayed("/sdcard/boom.ogg"));
		assertEquals(0, MfSound.playSound(99, false));
	}

	@Test
	public void shareFindsTheAppAndStartsAChooserWithTextLinkAndAttachment() throws Exception
	{
		// Two fake share targets for text/plain sends: type 2 then counts as supported and type 1
		// does not.
		install("com.twitter.android");
		install("com.android.mail");
		assertTrue(MFSocial.IsSupported(2));
		assertFalse(MFSocial.IsSupported(1));

		// Share starts a chooser only while the window has focus; the last step checks that
		// without focus nothing starts.
		controller.windowFocusChanged(true);
		// Text and link are joined by a newline; with no text only the link is sent.
		assertEquals("Look\nhttp://welviria.example", share("Look", "Subject", "http://welviria.example", null, 2).getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("http://welviria.example", share(null, null, "http://welviria.example", null, 2).getStringExtra(Intent.EXTRA_TEXT));
		// Type 0 sends HTML: the type is text/html, the text is a Spanned with the tags gone, and
		// the subject is kept.
		Intent email = share("<b>Look</b>", "Subject", "http://welviria.example", null, 0);
		assertEquals("text/html", email.getType());
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
		assertEquals("Look\nhttp://welviria.example", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));

		// A small PNG in the cache directory; the shared stream points to an existing file ending
		// in .jpg.
		File png = new File(activity.getCacheDir(), "shot.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		Uri attached = share("Look", null, null, png.getPath(), 2).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(attached.getPath().endsWith(".jpg") && new File(attached.getPath()).exists());

		controller.windowFocusChanged(false);
		MFSocial.Share("Look", null, null, null, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Shares, expects a chooser as the next started activity and returns the intent it wraps.
	 */
	Intent share(String text, String subject, String link, String picture, int type)
	{
		MFSocial.Share(text, subject, link, picture, type);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Registers a resolvable ACTION_SEND text/plain activity for the package, as an installed app
	 * would offer.
	 */
	void install(String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void rateAndWebPageOpenTheirAddresses()
	{
		// RateApp opens a store search for this package.
		MFSocial.RateApp();
		assertEquals("market://search?q=pname:com.welviria", shadowOf(activity).getNextStartedActivity().getDataString());
		MFSocial.OpenWebPage("https://welviria.example/news");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://welviria.example/news", opened.getDataString());
	}

	@Test
	public void webPopupShowsHtmlAsksTheGameAndCloses()
	{
		RelativeLayout popup = MFSocial.GetWebView();
		WebView web = (WebView) popup.getChildAt(0);
		MFSocial.OpenWebPopupWithHtml("<b>News</b>");
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The HTML is loaded through loadDataWithBaseURL.
		assertEquals("<b>News</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// A game link is reported to HandleGameURL while shouldOverrideUrlLoading still returns
		// false.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://shop"));
		assertTrue(Engine.calls.contains("HandleGameURL(game://shop)"));
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "game://news"));
		// A tap, down and up at the same y, on an anchor reports LinkClicked; a drag from y 10 to
		// 300 does not, so the count is 1.
		touch(web, MotionEvent.ACTION_DOWN, 10, MotionEvent.ACTION_UP, 10);
		touch(web, MotionEvent.ACTION_DOWN, 10, MotionEvent.ACTION_MOVE, 300, MotionEvent.ACTION_UP, 300);
		assertEquals(1, Collections.frequency(Engine.calls, "LinkClicked(game://news)"));
		// Child 1 is the close control: clicking it hides the popup.
		popup.getChildAt(1).performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	/**
	 * Arguments come in pairs of action and y; x is always 10 and each event's time is its index.
	 */
	void touch(WebView web, int... actionsAndY)
	{
		for (int i = 0; i < actionsAndY.length; i += 2)
		{
			web.onTouchEvent(MotionEvent.obtain(0, i, actionsAndY[i], 10, actionsAndY[i + 1], 0));
		}
	}

	@Test
	public void localeAnswersFollowTheDefaultLocale()
	{
		Locale before = Locale.getDefault();
		// The default locale is global, so it is restored in finally for later tests.
		Locale.setDefault(Locale.FRANCE);
		try
		{
			assertEquals("fr", LocaleInfo.GetDefaultLanguage());
			assertEquals("FR", LocaleInfo.GetCountryCode());
			assertEquals("EUR", LocaleInfo.GetCurrencyCode());
			// A language-only locale has no country, so no currency code.
			Locale.setDefault(new Locale("fr"));
			assertEquals("", LocaleInfo.GetCurrencyCode());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}
}
