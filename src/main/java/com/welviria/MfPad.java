/*
 * One helper that turns a byte array into a String.
 */
package com.welviria;

public class MfPad
{
	// The bytes as they are, as a String: nothing is decoded.
	public static String toString(byte[] bytes)
	{
		return new String(bytes);
	}
}
