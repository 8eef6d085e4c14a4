/*
 * Static helpers that read the device's default locale and return its language, country and
 * currency codes, logging each value at error level under the same tag.
 */
package com.welviria.Localization;

import android.util.Log;

import java.util.Currency;
import java.util.Locale;

public class LocaleInfo {
	
	public static String GetDefaultLanguage( ) {
		String language = Locale.getDefault( ).getLanguage( );
		Log.e( "[MF_LOG]", "GetDefaultLanguage: " + language );
		return language;
	}
	public static String GetCountryCode( ) {
		String country_code = Locale.getDefault( ).getCountry( );
		Log.e( "[MF_LOG]", "GetCountryCode: " + country_code );
		return country_code;
	}
	public static String GetCurrencyCode( ) {
		// A locale with no country, or a region that is not a country, has no currency: "".
		String currency_code = "";
		try {
			// Currency.getInstance throws IllegalArgumentException for such locales, and the empty
			// catch keeps the empty default.
			currency_code = Currency.getInstance( Locale.getDefault( ) ).getCurrencyCode( );
		} catch ( IllegalArgumentException e ) {
		}
		Log.e( "[MF_LOG]", "GetCurrencyCode: " + currency_code );
		return currency_code;
	}
}
