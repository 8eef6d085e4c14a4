/*
 * Drives MainActivity under Robolectric and reads what reached the engine from Engine.calls, the
 * ordered log of native calls. setUp clears that log and builds a resumed activity for each test.
 * The tests then play the device's part, either through StartGame.playDevice or through the
 * renderer directly. The installer test calls MfInstaller against chosen roots and drains the main
 * looper so the replies to mInstallHandler are handled. It then checks the engine calls, files,
 * dialogs and notification that follow.
 */
package com.welviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Messenger;
import android.view.MotionEvent;

import com.welviria.MfInstaller.MfInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.welviria.host.Engine;
import org.welviria.host.StartGame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp()
	{
		// Engine's collections are static and outlive each test, so they are cleared before the
		// activity is built; calls made while the activity starts stay in the log.
		Engine.reset();
		// setup() takes the activity through create, start and resume, so it is in front unless a
		// test pauses it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startHandsTheDeviceToTheEngineAndInstallsTheAssets() throws Exception
	{
		// Only the first recorded call is checked by position; the rest only need to appear, so
		// containsAll ignores their order. 800 by 480 must match the kongInit(800, 480) expected.
		StartGame.playDevice(activity, 800, 480);
		assertTrue(Engine.calls.get(0).startsWith("kongSetDeviceInfo("));
		assertTrue(Engine.calls.containsAll(Arrays.asList("kongOnSurfaceCreated()", "kongInit(800, 480)", "kongStep()", "kongSetBaseDir(" + activity.mRootPath + ")")));
		// The install service run by playDevice must have copied the packaged data under mRootPath
		// and written asset version 1 beside it.
		assertEquals("Welviria game data\n", read(new File(activity.mRootPath, "data/game.txt")));
		assertEquals("1", read(new File(activity.mRootPath, "assetVersion.txt")));
	}

	@Test
	public void touchReachesTheEngineOnTheNextFrame()
	{
		// ACTION_DOWN is 0, so the expected call carries pointer id 0 and action type 0. The touch
		// is only queued: the check right after proves it has not reached the engine yet.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		assertFalse(Engine.calls.contains("kongOnTouch(10.0, 20.0, 0, 0)"));
		// A frame drawn with a null GL10 must hand over the queued touch before that frame's
		// kongStep, as the last two calls show.
		activity.mRenderer.onDrawFrame(null);
		assertEquals(Arrays.asList("kongOnTouch(10.0, 20.0, 0, 0)", "kongStep()"), Engine.calls.subList(Engine.calls.size() - 2, Engine.calls.size()));
	}

	@Test
	public void backGoesToTheEngineWhichEndsTheGame()
	{
		// The back key must be passed to the engine, and the activity must then be finishing.
		activity.onBackPressed();
		assertTrue(Engine.calls.contains("kongBackButton()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installerSkipsTheSameVersionAndEntriesOutsideRootAndReportsFailure() throws Exception
	{
		// The root already holds version 1, the version an install writes, so nothing may be
		// copied in: no data folder and no dialog, only the base dir handed to the engine.
		File root = new File(activity.getExternalFilesDir(null), "same");
		root.mkdirs();
		Files.write(new File(root, "assetVersion.txt").toPath(), "1".getBytes());
		// The activity stays paused for the rest of this test, yet the failure at the end is still
		// expected as an alert dialog.
		controller.pause();
		install(root, null);
		assertTrue(Engine.calls.contains("kongSetBaseDir(" + activity.mRootPath + ")"));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(root, "data").exists());
		// While the game is not in front, the player is told by a notification that opens it.
		Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Application Install", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Installing to SD Card Complete!", done.extras.getString(Notification.EXTRA_TEXT));
		// The notification's tap must open MainActivity again.
		assertEquals(MainActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

		// The pack has one entry whose name climbs out of the root with ../ and one plain entry;
		// only the plain one may be extracted.
		File pack = new File(activity.getCacheDir(), "pack.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
		zip.putNextEntry(new ZipEntry("../outside.txt"));
		zip.write(1);
		zip.putNextEntry(new ZipEntry("inside.txt"));
		zip.write(2);
		zip.close();
		File fresh = new File(activity.getExternalFilesDir(null), "fresh");
		install(fresh, pack.getPath());
		assertTrue(new File(fresh, "inside.txt").exists());
		// If ../ were followed, outside.txt would land beside fresh, in the external files dir.
		assertFalse(new File(fresh.getParentFile(), "outside.txt").exists());

		// An installed version file with no line can't be compared: the player is told it failed.
		Files.write(new File(root, "assetVersion.txt").toPath(), new byte[0]);
		install(root, null);
		assertEquals("Install Failed. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Runs an install into root with the given pack path (null for none). It then drains the main
	 * looper so that messages already posted to mInstallHandler are handled before the test
	 * checks.
	 */
	void install(File root, String pack)
	{
		MfInstaller.installAssetsToSDCard(activity, new Messenger(activity.mInstallHandler), root.getPath(), pack, false, "Installing");
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}
}
