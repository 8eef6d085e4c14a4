/*
 * Checks the expansion downloader's alarm path: MfAlarmService's onReceive must start
 * MfDownloaderService, and that service, run once, must log a refused licence under LVLDL and then
 * stop itself. The refusal is certain because LicensingServer.checkLicence never answers LICENSED.
 */
package com.welviria.Downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MfAlarmServiceTest
{
	@Test
	public void alarmStartsTheDownloaderWhoseLicenceIsRefused()
	{
		Application app = RuntimeEnvironment.getApplication();
		new MfAlarmService().onReceive(app, new Intent());
		// getNextStartedService takes the first queued start, so if onReceive started any other
		// service first, the class check would fail.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MfDownloaderService.class.getName(), started.getComponent().getClassName());

		// Builds the service from the very intent that was started, then runs its onHandleIntent
		// once on the test thread.
		MfDownloaderService service = Robolectric.buildIntentService(MfDownloaderService.class, started).create().handleIntent().get();
		assertTrue(ShadowLog.getLogsForTag("LVLDL").get(0).msg.startsWith("Licence refused"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
