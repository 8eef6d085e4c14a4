/*
 * Stand-in for Google's expansion downloader library (not served): the call MfAlarmService makes.
 * It keeps no record of earlier downloads, so it always starts the given downloader service, which
 * first asks the licensing server.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloaderClientMarshaller
{
	public static final int LVL_CHECK_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		// notificationClient is dropped here; the library passes it to the service.
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}
}
