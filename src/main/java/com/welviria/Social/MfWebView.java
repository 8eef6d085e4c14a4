/*
 * Reports link taps to MFSocial.LinkClicked while still giving every touch event to the normal
 * WebView handling, so scrolling and page clicks keep working.
 */
package com.welviria.Social;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * WebView that logs the hit-test result on every touch event. Only SRC_ANCHOR_TYPE results are
 * passed on to MFSocial.LinkClicked, once per tap: when the finger lifts near where it went down.
 */
public class MfWebView extends WebView
{
    /**
     * Position of the latest ACTION_DOWN; it is read only when the matching ACTION_UP arrives.
     */
    private float mDownX, mDownY;

    public MfWebView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Read before the WebView handles this event.
        WebView.HitTestResult result = getHitTestResult();
        if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN )
        {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        // With a touch slop of 24 pixels, a down at (100,100) and an up at (110,110) are 14.1
        // apart and count as a tap, while an up at (130,100) is 30 apart and counts as a drag.
        boolean tapped = ev.getActionMasked() == MotionEvent.ACTION_UP
            && Math.hypot( ev.getX() - mDownX, ev.getY() - mDownY ) < ViewConfiguration.get( getContext() ).getScaledTouchSlop();
        // Every case logs getExtra, which may be null for UNKNOWN_TYPE.
        switch ( result.getType() )
        {
            case HitTestResult.ANCHOR_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.EMAIL_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.GEO_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.IMAGE_ANCHOR_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.PHONE_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
            case HitTestResult.SRC_ANCHOR_TYPE:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                if ( tapped )
                {
                    // For this type, getExtra holds the link's URL.
                    MFSocial.LinkClicked(result.getExtra() );
                }
                break;
            case HitTestResult.UNKNOWN_TYPE:
            default:
                Log.e("[MF_LOG]", "Link Clicked: " + result.getExtra() );
                break;
        }

        // The event is always passed on, so the WebView's own handling and its consumed flag are
        // unchanged.
        return super.onTouchEvent(ev);
    }
}
