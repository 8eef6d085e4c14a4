/*
 * Sends every URL the popup is about to navigate to to the native HandleGameURL; returning true
 * stops the WebView from loading it itself.
 */
package com.welviria.Social;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MfWebPopupController extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return MFSocial.HandleGameURL( url );
    } // End shouldOverrideUrlLoading
}
