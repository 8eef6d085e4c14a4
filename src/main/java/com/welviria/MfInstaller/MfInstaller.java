/*
 * Unpacks a zip of assets into a directory, reading either the bundled assets.zip or a downloaded
 * zip, and reports status to a caller through a Messenger. installAssetsToSDCard stores the
 * context, messenger and title in static fields that the send helpers then read, so it must run
 * before any of them, and there is one set of install state per process. A version file is
 * compared with the installed copy to decide whether to skip, or to wipe and reinstall. Each
 * status goes out as a Bundle keyed by the constants here, and while MainActivity.gIsActive is
 * false, progress and completion also appear as a notification.
 */
package com.welviria.MfInstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.welviria.MainActivity;
import com.welviria.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MfInstaller 
{
    static final String LOGTAG = "MfInstaller";
	
	/**
	 * Bundle key whose int value is one of the four status codes below; the other keys carry data
	 * for one status: total bytes with STARTING, bytes written with PROGRESS_CHANGED, and the
	 * reason with FAILED.
	 */
	public static final String MF_INSTALL_STATUS = "installStatus";
	public static final int MF_INSTALL_STARTING = 0;
	public static final int MF_INSTALL_PROGRESS_CHANGED = 1;
	public static final int MF_INSTALL_FAILED = 2;
	public static final int MF_INSTALL_COMPLETE = 3;
	
	/**
	 * Intent extras key under which the caller passes its reply Messenger, as read in
	 * MfInstallerService.
	 */
	public static final String MF_INSTALL_MESSENGER = "installMessenger";
	
	public static final String MF_INSTALL_TOTAL_BYTES = "installTotalBytes";
	public static final String MF_INSTALL_BYTES_WRITTEN = "installBytesWritten";
	
	public static final String MF_INSTALL_FAIL_REASON = "installFailReason";

	static String mInstallTitle = "Installing";
	static Messenger mMessenger = null;
	static Context mMyContext = null;
	
	static Notification mInstallNotification = null;
	static PendingIntent mNoteContentIntent = null;
	/**
	 * Divisor for the notification percentage; it starts at 1 and is replaced by the version
	 * file's byte count when an install begins.
	 */
	static int mTotalBytes = 1;
	
	/**
	 * A fixed ID taken from the tag's hash, so each notify call replaces the same notification
	 * instead of adding another.
	 */
	static final int NOTIFICATION_ID = LOGTAG.hashCode();
	///////////////////////////////////////////////////////////////////////////////////////////////
	protected static void deleteDirectory(File path) 
	{
	    // Depth-first, so children go before their parent, because File.delete removes only empty
	    // directories; a missing path is ignored and delete results are not checked.
	    if(path.exists()) 
	    {
	        if(path.isDirectory()) 
	        {
	            for(File f : path.listFiles()) 
	            {
	                deleteDirectory(f);
	            }
	        }
	        path.delete();
	    }
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static void sendStartingMsg(int totalBytes)
	{
		// Each send helper wraps its status in a fresh Bundle; a RemoteException from a receiver
		// that is gone is printed and otherwise ignored.
		Message outMsg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(MF_INSTALL_STATUS, MF_INSTALL_STARTING);
		bundle.putInt(MF_INSTALL_TOTAL_BYTES, totalBytes);
		outMsg.setData(bundle);
		try 
		{
			mMessenger.send(outMsg);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}
	
	private static void sendFailedMsg(String reason)
	{
		Message outMsg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(MF_INSTALL_STATUS, MF_INSTALL_FAILED);
		bundle.putString(MF_INSTALL_FAIL_REASON, reason);
		outMsg.setData(bundle);
		try 
		{
			mMessenger.send(outMsg);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}
	
	private static void sendProgressChangedMsg(int totalWritten)
	{
		// Set Percent Complete.
		Message outMsg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(MF_INSTALL_STATUS, MF_INSTALL_PROGRESS_CHANGED);
		bundle.putInt(MF_INSTALL_BYTES_WRITTEN, totalWritten);
		outMsg.setData(bundle);
		try 
		{
			mMessenger.send(outMsg);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		// The notification is shown only while MainActivity.gIsActive is false; otherwise only the
		// message is sent.
		if(MainActivity.gIsActive == false)
		{
		     String ns = Context.NOTIFICATION_SERVICE;
		     NotificationManager notificationManager = (NotificationManager) mMyContext.getSystemService(ns);
		     long when = System.currentTimeMillis();
		     
		     DecimalFormat df = new DecimalFormat("#.##");
		 	 // The float math avoids integer truncation: 250 written of 1000 gives "25", and 1 of
		 	 // 3 gives 33.333… formatted by #.## as "33.33".
		 	 String pctCompleteStr = df.format(100.0f * totalWritten / mTotalBytes);
		     String installText = "Installing to SD Card: " + pctCompleteStr + "% Complete";
		     
		     // The tap intent is created once and reused; each update builds the notification with its new text.
		     if(mNoteContentIntent == null)
		     {
		    	 Intent notificationIntent = new Intent(mMyContext, MainActivity.class);
		    	 // The request code is the notification ID, and FLAG_ONE_SHOT lets the tap intent
		    	 // fire only once.
		    	 mNoteContentIntent = PendingIntent.getActivity(mMyContext, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		     }
		     mInstallNotification = buildInstallNotification(mInstallTitle, installText, when);
		     notificationManager.notify(NOTIFICATION_ID, mInstallNotification);
		}
	}
	
	private static void sendCompletedMsg()
	{
		// Complete!
		Message outMsg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(MF_INSTALL_STATUS, MF_INSTALL_COMPLETE);
		outMsg.setData(bundle);
		try 
		{
			mMessenger.send(outMsg);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		if(MainActivity.gIsActive == false)
		{
		     String ns = Context.NOTIFICATION_SERVICE;
		     NotificationManager notificationManager = (NotificationManager) mMyContext.getSystemService(ns);
		     long when = System.currentTimeMillis();
		     
		     String installText = "Installing to SD Card Complete!";
		     
		     if(mNoteContentIntent == null)
		     {
		    	 Intent notificationIntent = new Intent(mMyContext, MainActivity.class);
		    	 mNoteContentIntent = PendingIntent.getActivity(mMyContext, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		     }
		     // Completion uses a fixed title instead of mInstallTitle.
		     mInstallNotification = buildInstallNotification("Application Install", installText, when);
		     notificationManager.notify(NOTIFICATION_ID, mInstallNotification);
		}
	}
	private static Notification buildInstallNotification(String title, String installText, long when)
	{
		// Reads mNoteContentIntent, so both callers set it first.
		return new Notification.Builder(mMyContext)
			.setSmallIcon(R.drawable.notification_icon)
			.setTicker(installText)
			.setWhen(when)
			.setContentTitle(title)
			.setContentText(installText)
			.setContentIntent(mNoteContentIntent)
			.build();
	}
	public static void installAssetsToSDCard( Context myContext, Messenger messenger, String rootPath, String apkDownloadedName, boolean alwaysDeleteAndReinstall, String installTitle)
	{	
		try 
		{
			AssetManager assets = myContext.getAssets();
			mMyContext = myContext;
			mMessenger = messenger;
			mInstallTitle = installTitle;
			
			// The version file's first line is the pack version and the rest is the total
			// uncompressed byte count, so "7\n1000" gives version "7" and totalBytes 1000; only
			// one read of at most 512 bytes is made, and text without a newline makes substring
			// throw, which ends in the failed message.
			byte[] versionBuffer = new byte[512];
			String pVersionString = null;
			int totalBytes = 0;
			final String assetsVersionPath = "assetVersion.txt";
			final String assetsVersionSDPath = rootPath + "/" + assetsVersionPath;
			InputStream assetsVersionStream = assets.open(assetsVersionPath);
			int numBytes = assetsVersionStream.read(versionBuffer);
			assetsVersionStream.close();
			String pFileString = new String(versionBuffer, 0, numBytes);
			pVersionString = pFileString.substring(0, pFileString.indexOf('\n'));
			totalBytes = Integer.parseInt(pFileString.substring(pFileString.indexOf('\n') + 1));

			Log.d("[MF_LOG]", "Version code of assets.zip: "+ pVersionString);
			
			File rootDir = new File(rootPath);
			// When the root exists, it is deleted if alwaysDeleteAndReinstall is set or the
			// installed version differs; matching versions send completion with no starting
			// message. A root without a version file is kept and extracted over.
			if(rootDir.exists())
			{
				Boolean deleteOldInstall = false;
				if(alwaysDeleteAndReinstall)
				{
					deleteOldInstall = true;
				}
				else
				{
					File rootHashTest = new File(assetsVersionSDPath);
					if(rootHashTest.exists())
					{
						BufferedReader br = new BufferedReader(new FileReader(assetsVersionSDPath));
						String installedVersion = br.readLine();
						br.close();
						if(installedVersion.equals(pVersionString))
						{
							// They are the same!
							Log.d("[MF_LOG]", "Version Codes Match. Install Not needed");
							sendCompletedMsg();
							return;
						}	
						else	
						{
							deleteOldInstall = true;
							Log.d("[MF_LOG]", "Hash codes different. New assets. Installed: " + installedVersion + " vs. Pack: " + pVersionString);
						}
					}
				}	
				
				if(deleteOldInstall && rootDir.exists())
				{
					deleteDirectory(rootDir);
				}	
			}
			
			// The starting message carries the total before mTotalBytes is set, and the later
			// progress notifications divide by mTotalBytes.
			sendStartingMsg(totalBytes);
			mTotalBytes = totalBytes;
			
			InputStream is;
			// apkDownloadedName is a path to a downloaded zip, and null selects the bundled
			// assets.zip.
			if( apkDownloadedName != null )
			{
				File apkSrcFile = new File(apkDownloadedName);
			    is = new BufferedInputStream( new FileInputStream(apkSrcFile) );
			}
			else
			{
				// Bundled pack is opened in streaming mode.
				is = new BufferedInputStream(assets.open("assets.zip", AssetManager.ACCESS_STREAMING));
			}
			
			int totalWritten = 0;
			
			ZipInputStream zis = new ZipInputStream(is);

			ZipEntry ze;
			byte[] buffer = new byte[4096];
			int count;
			int installedFileCount = 0;
			// mkdir creates only the last level, so the parent of rootPath must already exist.
			rootDir.mkdir();			
			// The trailing separator makes the prefix test exact: with root /data/app, an entry
			// resolving to /data/app2/x fails, and so does ../x.
			String rootCanonicalPath = rootDir.getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) 
			{
				String fileName = ze.getName();
				fileName =  rootPath + File.separator + fileName;

				// Skip entries that would be written outside the install root.
				if ( !new File(fileName).getCanonicalPath().startsWith(rootCanonicalPath) )
				{
					zis.closeEntry();
					continue;
				}

				if ( !ze.isDirectory() )
				{
					File newFile = new File(fileName);
					// Parent folders come only from directory entries, so a file's directory entry
					// must come earlier in the zip; otherwise createNewFile throws IOException and
					// the install fails.
					newFile.createNewFile();
			
					FileOutputStream fout = new FileOutputStream(newFile);
					BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);

					// read returns -1 at the end of the current entry, so totalWritten counts
					// uncompressed bytes, the same unit as totalBytes.
					while ((count = zis.read(buffer, 0, buffer.length)) != -1) 
					{
						bos.write(buffer, 0, count);
						totalWritten += count;
					}
					++installedFileCount;
					
					// Progress goes out after every tenth file (10, 20, 30…), and a last partial
					// batch is followed only by completion.
					if( (installedFileCount % 10) == 0 )
				    {
						sendProgressChangedMsg(totalWritten);
				    }
					bos.flush();
					bos.close();	
						
					fout.flush();
					fout.close();
				}
				else
				{
					File newDir = new File(fileName);
					newDir.mkdirs();
				}
				zis.closeEntry();
			}
			
			zis.close();
			
			// Write version file
			FileOutputStream fout = new FileOutputStream(assetsVersionSDPath);
			fout.write(pVersionString.getBytes());
			fout.close();
		} 
		catch(IOException e) 
		{
			// Failures are split by exception type into two user-facing reasons; each sends the
			// failed message and returns before the completion message.
			Log.e("[MF_LOG]", "IOException : " + e.getMessage());
			e.printStackTrace();
			sendFailedMsg("Install Failed. Not enough space disk space. Please free up some disk space and try again.");
			return;
		}	
		catch(NullPointerException e)
		{
			Log.e("[MF_LOG]", "NullPointerException : " + e.getMessage());
			e.printStackTrace();
			sendFailedMsg("Install Failed. Please try again.");
			return;
		}
		catch(Exception e)
		{
			Log.e("[MF_LOG]", "Unknown Exception : " + e.getMessage());
			e.printStackTrace();
			sendFailedMsg("Install Failed. Please try again.");
			return;
		}
		// Reached only after extraction and the version write have succeeded.
		sendCompletedMsg();
	}	
}
