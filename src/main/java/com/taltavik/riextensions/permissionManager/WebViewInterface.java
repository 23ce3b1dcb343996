/*
 * Receives consent choices from the permission page's JavaScript, saves them as the "userConsent"
 * preference, and then either reruns ExtensionManager.init or asks for a restart. Each instance
 * acts on the first getConsentFromWebView call only. On first-ever consent it saves the choice and
 * re-initializes on the UI thread. When a stored value already exists, it dismisses the dialog. If
 * restartOnConsentChange is set and the choice differs, it shows a one-button dialog whose click
 * recreates the activity after about a second.
 */
package com.taltavik.riextensions.permissionManager;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewInterface implements DialogboxListener{
    public WebView webView;
    public Dialogbox dialog;
    /**
     * Set from the shouldCrashGame argument of showPermissionDialog.
     */
    public boolean restartOnConsentChange = false;
    public boolean consentReceived;
    public WebViewInterface(WebView w, boolean shouldCrash){
        webView = w;
        restartOnConsentChange = shouldCrash;
        consentReceived = false;
    }

    public void showRestartDialog(){
        if (ExtensionManager.userConsent) {
            Utility.savePreference("userConsent", "true");
        } else {
            Utility.savePreference("userConsent", "false");
        }
        // This object is the listener, so the Restart button leads to onClick below.
        dialog = new AndroidDialogbox(1, "Game Restart", "Game needs to restart to apply settings.", new String[]{"Restart"}, null, this);
        dialog.show();

    }

    // Javascript Interface methods.
    @JavascriptInterface
    public void getConsentFromWebView (boolean userConsent) {
        if (!consentReceived){
            consentReceived = true; //setting to true so that subsequent calls are ignored.

            //updating global flag
            ExtensionManager.userConsent = userConsent;
            // "NA" is the default when no consent was ever saved, so this branch handles a repeat
            // consent.
            if (!Utility.getPreference("userConsent", "NA").equalsIgnoreCase("NA")) {
                if(restartOnConsentChange) {
                    Utility.savePreference("unknownCountry", "true");
                }

                PermissionManager.permissionDialog.dismiss();

                // For example, if "true" is stored and the user declines, true differs from false,
                // so with the flag set the restart dialog saves "false" and asks for a restart.
                if (Boolean.parseBoolean(Utility.getPreference("userConsent", "NA")) != userConsent
                        && restartOnConsentChange) {
                    showRestartDialog();
                } else if (!restartOnConsentChange) {
                    // Without the flag, the new choice is saved at once. With the flag and an
                    // unchanged choice, nothing is saved here.
                    Utility.savePreference("userConsent", userConsent ? "true" : "false");
                }
                return;
            }

            if (ExtensionManager.userConsent) {
                Utility.savePreference("userConsent", "true");
            } else {
                Utility.savePreference("userConsent", "false");
            }
            PermissionManager.permissionDialog.dismiss();
            // init is posted to the UI thread because JavaScript interface methods are called on a
            // WebView background thread.
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExtensionManager.init(ExtensionManager.activity, ExtensionManager.initParameters);
                }
            });
        }
    }

    @JavascriptInterface
    public void openInBrowser(String str){
        Utility.openInBrowser(str);
    }

    @JavascriptInterface
    public void openInWebView(String str, boolean shouldOpen){
    }

    @Override
    public void onClick(int dialogId, int buttonIndex, Runnable[] callbacks) {
        // Any click recreates the activity, whatever the button or dialog id. The one-second pause
        // runs off the UI thread so it does not block it, and recreate is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)ExtensionManager.activity).recreate();
                    }
                });

            }
        }).start();
    }
}
