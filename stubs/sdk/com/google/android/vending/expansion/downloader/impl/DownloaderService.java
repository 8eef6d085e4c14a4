/*
 * Stand-in for Google's expansion downloader library (not served): the service MfDownloaderService
 * extends. Started, it sends its licence request with the app's public key and salt; the licensing
 * server's stand-in refuses every request, so nothing is downloaded and the service stops itself.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.licensing.LicensingServer;

public abstract class DownloaderService extends IntentService
{
	static final String LOG_TAG = "LVLDL";

	public DownloaderService()
	{
		super("DownloaderService");
	}

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/**
	 * The alarm receiver is never asked for here; the library schedules its retry alarms to it.
	 */
	public abstract String getAlarmReceiverClassName();

	@Override
	protected void onHandleIntent(Intent intent)
	{
		int response = LicensingServer.checkLicence(getPackageName(), getPublicKey(), getSALT());
		if (response != LicensingServer.LICENSED)
		{
			Log.w(LOG_TAG, "Licence refused (" + response + "): nothing to download");
		}
		stopSelf();
	}
}
