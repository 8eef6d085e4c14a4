/*
 * Stand-in for Google Play's licensing server, which can't be reached here: it refuses every
 * licence request.
 */
package com.google.android.vending.licensing;

public class LicensingServer
{
	public static final int LICENSED = 0;
	public static final int NOT_LICENSED = 1;

	public static int checkLicence(String packageName, String publicKey, byte[] salt)
	{
		return NOT_LICENSED;
	}
}
