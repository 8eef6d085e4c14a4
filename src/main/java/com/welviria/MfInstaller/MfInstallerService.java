/*
 * Runs the asset install on an IntentService worker thread, one queued intent at a time, taking
 * the root path, an optional downloaded zip path, the title and the reply Messenger from the
 * intent's extras. It also offers a local binder and a running check by class name.
 */
package com.welviria.MfInstaller;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

public class MfInstallerService extends IntentService 
{

	/**
	 * Holds the fully qualified class name, which isServiceRunning compares with each running
	 * service's class name.
	 */
	private static String LOG_TAG = MfInstallerService.class.getName();
	
	private final IBinder mBinder = new MfInstallerBinder();
	
	public class MfInstallerBinder extends Binder 
	{
		MfInstallerService getService() 
		{  
            // Returns the service object itself, which only a client in the same process can use.
            return MfInstallerService.this; 
        }
    }
	
	public static boolean isServiceRunning(Context applicationContext) 
    {
		ActivityManager manager = (ActivityManager)applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service reported, stopping at the first match.
		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE  )) 
		{
			if(service.service.getClassName().equals(LOG_TAG)) 
			{
				return true;
			}
		}
		return false;
    }
	
	public MfInstallerService() 
	{
		super("MfInstallerService");
	}

	public MfInstallerService(String name) 
	{
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Context myContext = getApplicationContext();
		// getExtras returns null for an intent without extras, so callers must always supply them.
		Bundle extras = intent.getExtras();
		String rootPath = extras.getString("rootPath");
		String apkAssetPackFileName = extras.getString("assetFileName");
		String installTitle = extras.getString("installTitle");
		Messenger messenger = (Messenger) extras.get(MfInstaller.MF_INSTALL_MESSENGER);
		// false keeps the version check, so a matching installed version ends at once with
		// completion, and a null assetFileName selects the bundled zip.
		MfInstaller.installAssetsToSDCard(myContext, messenger, rootPath, apkAssetPackFileName, false, installTitle);
	}
}
