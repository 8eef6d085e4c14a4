/*
 * Shares text, links and images through the Android send chooser, opens store and web pages in
 * other apps, and hosts an in-app web popup. GetIntent picks the first installed send handler
 * whose package or activity name contains a keyword for the target, and Share fills that intent by
 * target type before it launches a chooser. GetWebView builds the popup layout once, keeps it in
 * static fields and returns it for the caller to place. The open methods load content on the UI
 * thread and show the popup, and DismissWebPopUp hides it. Links the popup navigates to go to the
 * native HandleGameURL through MfWebPopupController.
 */
package com.welviria.Social;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welviria.MainActivity;
import com.welviria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MFSocial {
    /**
     * Target codes for GetIntent, IsSupported and Share; GetIntent treats any value that is not
     * FACEBOOK or TWITTER as mail.
     */
    private static final int EMAIL = 0;
    private static final int FACEBOOK = 1;
    private static final int TWITTER = 2;

    /**
     * Null until the first GetWebView call builds them; the popup methods use them without a null
     * check.
     */
    private static MfWebView gpWebView = null;
    private static RelativeLayout gWebLayout = null;
    private static MfWebPopupController gpWebController = null;

    /**
     * The format string is parsed by MessageFormat, so text with braces or single quotes in it,
     * such as a concatenated path, may be changed or rejected.
     */
    public static final void LogDebug(String format, Object... args) {
        Log.d("[MF_LOG] DEBUG:  ", MessageFormat.format(format, args));
    } // End LogDebug

    public static final void LogError(String format, Object... args) {
        Log.e("[MF_LOG] ERROR--------------->> ", MessageFormat.format(format, args));
    } // End LogError

    //-----------------------------------------------------
    public static final Intent GetIntent(int type) {
        String str = null;

        if (type == FACEBOOK) {
            str = "facebook";
        } else if (type == TWITTER) {
            str = "twitter";
        } else {
            str = "mail";
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.setType("text/plain");
        // Lists every activity that accepts a plain-text send; the first one in this list order
        // that matches the keyword wins.
        List<ResolveInfo> resInfo = MainActivity.gGlobalActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // This is a case-insensitive substring match, so for EMAIL any package or class
                // name that contains "mail" qualifies.
                if (info.activityInfo.packageName.toLowerCase().contains(str) || info.activityInfo.name.toLowerCase().contains(str)) {
                    shareIntent.setPackage(info.activityInfo.packageName);
                    return shareIntent;
                }
            }
        }
        // Null means no installed handler matched. IsSupported reports this as false, and Share
        // treats it as an unsupported target.
        return null;
    } // End GetIntent

    //-----------------------------------------------------
    public static boolean IsSupported(int nType) {
        // Each call runs a new package-manager query.
        Intent intent = GetIntent(nType);
        return (intent != null);
    } // End IsSupported

    //-----------------------------------------------------
    public static void Share(String strText, String subject, String lnkUrl, String pngUrl, int nType) {
        LogDebug("Enter Share function");
        // Without window focus the call returns quietly and shows no chooser.
        if (!MainActivity.gGlobalActivity.hasWindowFocus()) {
            // The app doesn't have focus
            LogDebug("Doesn't have focus so won't share.");
            return;
        } // End if

        Intent intent = GetIntent(nType);
        if (intent == null) { // The target is not supported
            return;
        } // End if

        if (nType == FACEBOOK) {
            if (strText != null && strText.length() > 0) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, strText);
            } // End if
        } else if (nType == TWITTER) {
            if (strText != null && strText.length() > 0) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, strText);
            } // End if
        } else if (nType == EMAIL) {
            // Email switches to text/html and sends the text as formatted HTML rather than as a
            // plain string; a link or image path added below keeps that form.
            intent.setType("text/html");

            if (strText != null && strText.length() > 0) {
                // Html.fromHtml turns the markup into styled text, so the email body carries
                // formatting instead of raw tags.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strText));
            } // End if

            if (subject != null && subject.length() > 0) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            } // End if
        } else {
            // A type outside 0 to 2 still gets a mail intent from GetIntent, so it is stopped here
            // before anything is sent.
            LogDebug(Integer.toString(nType));
            LogError("Unexpected type");
            return;
        }

        LogDebug("Intent found...");

        // Try processing the url and attachment
        if (lnkUrl != null && lnkUrl.length() > 0) {
            // The link is appended and EXTRA_TEXT is replaced; for example, text "Hi" and link "u"
            // give "Hi<br>u" for email and "Hi\nu" otherwise.
            strText = (strText == null || strText.length() == 0) ? lnkUrl : strText + (nType == EMAIL ? "<br>" : "\n") + lnkUrl;
            intent.putExtra(android.content.Intent.EXTRA_TEXT, nType == EMAIL ? Html.fromHtml(strText) : strText);
        }

        if (pngUrl != null && pngUrl.length() > 0) {
            String strType = null;
            File fileAttachment;

            // Only paths ending in lower-case .png, .jpg or .jpeg are attached; any other path is
            // ignored.
            if (pngUrl.endsWith(".png")) {
                strType = "image/png";
            } else if (pngUrl.endsWith(".jpg") || pngUrl.endsWith(".jpeg")) { //jpeg is the same as jpg
                strType = "image/jpeg";
            }
            if (strType != null) {
                try {
                    fileAttachment = new File(pngUrl);

                    LogDebug("Adding image with name=" + pngUrl);
                    // The image is decoded and written again as a JPEG at quality 100 into a new
                    // file beside the source, so the shared file is a copy.
                    Bitmap bitmap = BitmapFactory.decodeFile(pngUrl);
                    Date now = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.h.ma");
                    String strDate = df.format(now);
                    // The name is the source path plus "-", a timestamp made of date, 12-hour
                    // hour, unpadded minute and AM/PM, and ".jpg"; two shares in the same minute
                    // write the same file.
                    File fileImage = new File(pngUrl + "-" + strDate + ".jpg");

                    boolean result;
                    try (FileOutputStream fos = new FileOutputStream(fileImage)) {
                        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                    // A false result is only logged; the file is attached either way.
                    if (result) {
                        LogDebug("the file was compressed properly");
                    }

                    // The MIME type comes from the source suffix and replaces the text type set
                    // earlier, including text/html for email.
                    intent.setType(strType);
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fileImage));
                }
                catch (Exception e) {
                    // On any failure, including a null bitmap from a file that cannot be decoded,
                    // the path is added to the text instead, joined as the link is above.
                    strText = (strText == null || strText.length() == 0) ? pngUrl : strText + (nType == EMAIL ? "<br>" : "\n") + pngUrl;
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, nType == EMAIL ? Html.fromHtml(strText) : strText);
                }
            }
        }

        LogDebug("Sharing...");
        MainActivity.gGlobalActivity.startActivity(Intent.createChooser(intent, "Select"));
        LogDebug("Exiting Share function");
    } // End Share

    //-----------------------------------------------------
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; the request code, result code and data are ignored.
        LogDebug("-------------------->>> Share is done");
    } // End onActivityResult

    //-----------------------------------------------------
    public static void RateApp() {
        Log.e("[MF_LOG]", "E RateApp");
        // The market scheme opens a store search for the package name; NEW_TASK allows the start
        // from a context outside the current task.
        Uri uri = Uri.parse("market://search?q=pname:com.welviria");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.gGlobalActivity.startActivity(intent );
        Log.e("[MF_LOG]", "X RateApp");
    } // End RateApp

    //-----------------------------------------------------
    public static void OpenWebPage(String strUrl) {
        Log.e("[MF_LOG]", "E OpenWebPage");

        // Uri.parse does not check the address, and startActivity throws ActivityNotFoundException
        // if no installed app can view it.
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.gGlobalActivity.startActivity(intent);

        Log.e("[MF_LOG]", "X OpenWebPage");
    } // End OpenWebPage
    //-----------------------------------------------------

    // Creating the popup web view for html
    public static RelativeLayout GetWebView() {
        // Built only once; later calls return the same layout, which stays hidden until one of the
        // open methods shows it.
        if (gWebLayout == null) {
            gWebLayout = new RelativeLayout(MainActivity.gGlobalActivity);
            gWebLayout.setVisibility(View.GONE);

            gpWebView = new MfWebView(MainActivity.gGlobalActivity);
            gpWebController = new MfWebPopupController();
            gpWebView.setWebViewClient( gpWebController );
            // Scripts run in every page the popup loads.
            gpWebView.getSettings().setJavaScriptEnabled(true);

            // Now, adjusting the layout
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            gpWebView.setLayoutParams( layout );

            // Setting the Done/cancel button
            ImageButton btnDone = new ImageButton(MainActivity.gGlobalActivity);
            // A 100 by 100 pixel button in the top right corner; it only hides the popup.
            RelativeLayout.LayoutParams layoutDone = new RelativeLayout.LayoutParams (100, 100);
            layoutDone.addRule(RelativeLayout.ALIGN_PARENT_TOP );
            layoutDone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
            btnDone.setLayoutParams( layoutDone );
            btnDone.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btnDone.setBackgroundResource( R.drawable.x_close );

            btnDone.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    DismissWebPopUp();
                }
            });

            // Children added later are drawn on top, so adding the button after the full-size web
            // view keeps the button visible above the page.
            gWebLayout.addView(gpWebView);
            gWebLayout.addView(btnDone);
        }

        return gWebLayout;
    } // End GetWebView

    public static void OpenWebPopup(final String url)
    {
        Log.e("[MF_LOG]", "E OpenWebPopup");
        Runnable pRun = new Runnable() {

            @Override
            public void run() {
                // Views may only be changed on the UI thread, hence runOnUiThread; if GetWebView
                // has not run yet, both fields are null and this throws.
                gpWebView.loadUrl(url);
                gWebLayout.setVisibility(View.VISIBLE);
            }
        };

        MainActivity.gGlobalActivity.runOnUiThread(pRun);

        Log.e("[MF_LOG]", "X OpenWebPopup");
    }

    public static void OpenWebPopupWithHtml(final String html) {
        Log.e("[MF_LOG]", "E OpenWebPopupWithHtml");

        Runnable pRun = new Runnable() {

            @Override
            public void run() {
                // Loaded with a base URL, so characters such as # and % in html need no encoding.
                gpWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                gWebLayout.setVisibility(View.VISIBLE);
            }
        };

        MainActivity.gGlobalActivity.runOnUiThread(pRun);
        Log.e("[MF_LOG]", "X OpenWebPopupWithHtml");
    } // End OpenWebPopupWithHtml

    //----------------------------------------------------
    public static native boolean HandleGameURL( final String url);

    //----------------------------------------------------
    public static void LinkClicked( final String url )
    {
    } // End method

    //----------------------------------------------------
    public static void DismissWebPopUp() {
        Log.e("[MF_LOG]", "E DismissWebPopUp");
        // This changes the view directly, not through runOnUiThread; the close button calls it on
        // the UI thread. The loaded page stays in the web view.
        gWebLayout.setVisibility(View.GONE);

        Log.e("[MF_LOG]", "X DismissWebPopUp");

    } // End DismissWebPopUp
}
