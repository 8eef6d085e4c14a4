/*
 * Builds the game screen: a GLSurfaceView whose renderer, on the GL thread, passes surface
 * creation, size and each frame to WelviRia, with MFSocial's web layout laid over it. Touches
 * arrive on the UI thread and wait in mTouchQueue, under its lock, until the next onDrawFrame
 * drains them just before kongStep. onCreate also starts MfInstallerService with a Messenger over
 * mInstallHandler, so the service's status messages come back on the main thread as the install
 * callbacks, which end by handing the install folder to kongSetBaseDir. The lifecycle methods pass
 * on to MyMarket, ChartboostHandler and MfVideoAds and keep gIsActive.
 */
package com.welviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mf.welviria.Advertising.ChartboostHandler;
import com.welviria.Market.MfVideoAds;
import com.welviria.Market.MyMarket;
import com.welviria.MfInstaller.MfInstallListener;
import com.welviria.MfInstaller.MfInstaller;
import com.welviria.MfInstaller.MfInstallerService;
import com.welviria.MfSound.MfSound;
import com.welviria.Social.MFSocial;
import com.welviria.notifications.mfLocalNotificationManager;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: hosts the engine's GL view and hands it the device, touches, back and
 * lifecycle, and joins the bridges the engine calls.
 */
public class MainActivity extends Activity implements MfInstallListener
{
	/**
	 * Set in onCreate and never cleared here, so getInstance gives null only before the first
	 * onCreate.
	 */
	public static MainActivity gGlobalActivity = null;
	/**
	 * True from onResume until onPause.
	 */
	public static boolean gIsActive = false;
	public static boolean gbAmazonBuild = false;
	// The store key is not kept in this source.
	public static byte[] MHPK = new byte[0];

	public MyMarket mMyMarket = new MyMarket();
	/**
	 * Created in onCreate; onStart, onStop, onDestroy and onBackPressed all use it.
	 */
	ChartboostHandler mChartboostHandler;
	GLSurfaceView mGLView;
	/**
	 * External files folder plus "/game": the installer is told to write there and kongSetBaseDir
	 * gets it on completion.
	 */
	String mRootPath;
	/**
	 * Non-null only between OnInstallBeginning and dismissInstallDialog; progress that comes
	 * outside that span is dropped.
	 */
	ProgressDialog mInstallDialog;

	// Touches wait here until the GL thread's next frame hands them to the engine.
	final ArrayList<TouchEvent> mTouchQueue = new ArrayList<TouchEvent>();

	public final GLSurfaceView.Renderer mRenderer = new GLSurfaceView.Renderer()
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			WelviRia.kongOnSurfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			WelviRia.kongInit(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			// The UI thread adds under the same lock, so no touch is added while the list is
			// walked or lost between the walk and clear; touches queued since the last frame all
			// reach WelviRia before this frame's kongStep.
			synchronized (mTouchQueue)
			{
				for (TouchEvent e : mTouchQueue)
				{
					WelviRia.kongOnTouch(e.x, e.y, e.touchId, e.actionType);
				}
				mTouchQueue.clear();
			}
			WelviRia.kongStep();
		}
	};

	// Turns the installer's messages into the MfInstallListener calls.
	final Handler mInstallHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (data.getInt(MfInstaller.MF_INSTALL_STATUS))
			{
				case MfInstaller.MF_INSTALL_STARTING: OnInstallBeginning(data.getInt(MfInstaller.MF_INSTALL_TOTAL_BYTES)); break;
				case MfInstaller.MF_INSTALL_PROGRESS_CHANGED: OnProgressChanged(data.getInt(MfInstaller.MF_INSTALL_BYTES_WRITTEN)); break;
				case MfInstaller.MF_INSTALL_FAILED: OnInstallFailed(data.getString(MfInstaller.MF_INSTALL_FAIL_REASON)); break;
				case MfInstaller.MF_INSTALL_COMPLETE: OnInstallComplete(); break;
			}
		}
	};

	public static Activity getInstance()
	{
		return gGlobalActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("[MF_LOG]", "MainActivity onCreate");
		gGlobalActivity = this;

		WelviRia.kongSetDeviceInfo(Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE);
		mfLocalNotificationManager.mContext = this;
		MfSound.init(this);

		// kongOnSurfaceLost runs on the UI thread before super hands the surface loss to the GL
		// thread.
		mGLView = new GLSurfaceView(this)
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				WelviRia.kongOnSurfaceLost();
				super.surfaceDestroyed(holder);
			}
		};
		mGLView.setRenderer(mRenderer);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGLView);
		RelativeLayout webLayout = MFSocial.GetWebView();
		// MFSocial's layout may still have a parent, and addView throws IllegalStateException for
		// a child that already has one.
		if (webLayout.getParent() != null)
		{
			((ViewGroup) webLayout.getParent()).removeView(webLayout);
		}
		// Added after the GL view, so the FrameLayout draws it on top.
		layout.addView(webLayout);
		setContentView(layout);

		mMyMarket.Init(this, WelviRia.kongGetAppSetting_googlePlayStore());
		mChartboostHandler = new ChartboostHandler();
		MfVideoAds.setup();

		// The token saved under REGISTRATION_KEY, if any, is passed on at every start.
		String pushToken = getSharedPreferences(mfLocalNotificationManager.PUSH_TOKEN_KEY, MODE_PRIVATE).getString(mfLocalNotificationManager.REGISTRATION_KEY, null);
		if (pushToken != null)
		{
			WelviRia.kongSetPushToken(pushToken);
		}
		// A start from a tapped push notification carries its payload extra.
		String payload = getIntent().getStringExtra("payload");
		if (payload != null)
		{
			WelviRia.kongOnPushNotification(payload);
		}

		mRootPath = getExternalFilesDir(null).getAbsolutePath() + "/game";
		Intent install = new Intent(this, MfInstallerService.class);
		install.putExtra("rootPath", mRootPath);
		// The String cast picks putExtra's String overload; a bare null would be ambiguous.
		install.putExtra("assetFileName", (String) null);
		install.putExtra("installTitle", getString(R.string.app_name));
		// Replies posted through this Messenger land on mInstallHandler, on the main looper.
		install.putExtra(MfInstaller.MF_INSTALL_MESSENGER, new Messenger(mInstallHandler));
		startService(install);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mChartboostHandler.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gIsActive = true;
		mGLView.onResume();
		mMyMarket.onResume();
		MfVideoAds.onResume();
	}

	@Override
	protected void onPause()
	{
		gIsActive = false;
		mGLView.onPause();
		mMyMarket.onPause();
		MfVideoAds.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mChartboostHandler.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mChartboostHandler.onDestroy();
		mMyMarket.OnStop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// An ad that claims the back press ends it; otherwise kongBackButton always runs and the
		// activity closes only when kongShouldExitOnBack says so.
		if (mChartboostHandler.onBackPressed())
		{
			return;
		}
		WelviRia.kongBackButton();
		if (WelviRia.kongShouldExitOnBack())
		{
			finish();
		}
	}

	/**
	 * One queued TouchEvent per pointer in the event. With one finger down and a second pressed,
	 * index 1 gets ACTION_POINTER_DOWN and index 0 gets ACTION_MOVE. Returning true keeps the rest
	 * of each gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		synchronized (mTouchQueue)
		{
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				TouchEvent touch = new TouchEvent();
				touch.x = event.getX(i);
				touch.y = event.getY(i);
				touch.touchId = event.getPointerId(i);
				// The pointer that changed carries the action; the others only moved.
				touch.actionType = (i == event.getActionIndex()) ? event.getActionMasked() : MotionEvent.ACTION_MOVE;
				mTouchQueue.add(touch);
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The market gets the result first and super only when it doesn't claim it; MFSocial sees
		// every result.
		if (!mMyMarket.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		MFSocial.onActivityResult(requestCode, resultCode, data);
	}

	public String getVersionName()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public void NotifyMarketPurchase(int iSuccess)
	{
		// Only 1 counts as success; 0 or any other value reports failure.
		if (iSuccess == 1)
		{
			WelviRia.kongOnPurchaseResultSuccess();
		}
		else
		{
			WelviRia.kongOnPurchaseResultFailure();
		}
	}

	public void OnInstallBeginning(int numTotalBytes)
	{
		Log.e("[MF_LOG]", "Install beginning: " + numTotalBytes + " bytes");
		mInstallDialog = new ProgressDialog(this);
		mInstallDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mInstallDialog.setTitle(getString(R.string.app_name));
		// The maximum is the byte total, so setProgress takes bytes written.
		mInstallDialog.setMax(numTotalBytes);
		mInstallDialog.setCancelable(false);
		mInstallDialog.show();
	}

	public void OnProgressChanged(int numCurrentInstalledBytes)
	{
		if (mInstallDialog != null)
		{
			mInstallDialog.setProgress(numCurrentInstalledBytes);
		}
	}

	public void OnInstallFailed(String failReason)
	{
		Log.e("[MF_LOG]", "Install failed: " + failReason);
		dismissInstallDialog();
		// The alert only shows the reason; kongSetBaseDir is called only by OnInstallComplete.
		new AlertDialog.Builder(this).setMessage(failReason).setPositiveButton(android.R.string.ok, null).show();
	}

	public void OnInstallComplete()
	{
		Log.e("[MF_LOG]", "Install complete: " + mRootPath);
		dismissInstallDialog();
		WelviRia.kongSetBaseDir(mRootPath);
	}

	private void dismissInstallDialog()
	{
		if (mInstallDialog != null)
		{
			mInstallDialog.dismiss();
			mInstallDialog = null;
		}
	}
}
