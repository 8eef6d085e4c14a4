/*
 * Configures the library's downloader service with the public key, salt and alarm receiver class
 * that it asks subclasses for during expansion file downloads.
 */
package com.welviria.Downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.welviria.MainActivity;
import com.welviria.MfPad;

public class MfDownloaderService extends DownloaderService {
  public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  @Override
  public String getPublicKey() {
	  // The key string is rebuilt on every call by passing MainActivity.MHPK to MfPad.toString.
	  String pubKey = MfPad.toString( MainActivity.MHPK );
    return pubKey;
  }

  @Override
  public byte[] getSALT() {
    return SALT;
  }
 
  @Override
  public String getAlarmReceiverClassName() {
    return MfAlarmService.class.getName();
  }
}
