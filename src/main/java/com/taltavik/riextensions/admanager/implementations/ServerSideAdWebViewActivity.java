/*
 * Displays a locally stored HTML ad in a full-screen web view and ties the activity's lifetime to
 * AdManager's ad state. onCreate marks the ad as started and tells the game it is shown. However
 * the activity ends (back, timer or the system), onDestroy runs the close path.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.taltavik.riextensions.admanager.AdManager;

/**
 * Shows a server-side ad: the cached HTML page named by the "url" extra, full screen. It closes on
 * back or after "timer" seconds; closing hands the screen back to the game through AdManager.
 */
public class ServerSideAdWebViewActivity extends Activity {
    public WebView webView;
    /**
     * Guards onDestroy so that onAdEnd and adClosed run at most once per activity instance.
     */
    public boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl("file://" + url);
        }
        AdManager.onAdStart(this);
        if (AdManager.adEventListener != null) {
            AdManager.adEventListener.onAdShown();
        }
        // A missing extra or 0 means no timer; e.g. 5 closes the activity after 5000 ms.
        int timer = getIntent().getIntExtra("timer", 0);
        if (timer > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, timer * 1000L);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!closed) {
            closed = true;
            AdManager.onAdEnd(this);
            AdManager.adClosed();
        }
    }
}
