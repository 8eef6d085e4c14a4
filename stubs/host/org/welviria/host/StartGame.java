/*
 * The start: Robolectric stands in for the Android device that hosts the game. It sets up
 * MainActivity with the unpaid billing stand-in bound as the installed store, does the device's
 * part once (the GL thread's surface and one frame, and the asset install service the activity
 * started), prints what the engine stand-in received, then pauses, stops and destroys the activity.
 * Run: mvn -q test -Dtest=StartGame
 */
package org.welviria.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welviria.MainActivity;
import com.welviria.MfInstaller.MfInstallerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		UnpaidBillingService.bind(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		playDevice(activity, 1280, 720);
		// The billing inventory query runs on its own thread and answers on the main looper.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("[MF-LOG]").isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Engine calls:");
		for (String call : Engine.calls)
		{
			System.out.println("  " + call);
		}
		controller.pause().stop().destroy();
	}

	// What the device does once the activity is up: the GL thread's surface and first frame, then
	// the install service the activity started, and the main looper's messages.
	public static void playDevice(MainActivity activity, int width, int height) throws Exception
	{
		activity.mRenderer.onSurfaceCreated(null, null);
		activity.mRenderer.onSurfaceChanged(null, width, height);
		activity.mRenderer.onDrawFrame(null);
		// Robolectric lists the billing bind among started services; the install names its class.
		Intent install;
		do
		{
			install = shadowOf(activity).getNextStartedService();
		}
		while (install.getComponent() == null);
		Robolectric.buildIntentService(MfInstallerService.class, install).create().handleIntent().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
