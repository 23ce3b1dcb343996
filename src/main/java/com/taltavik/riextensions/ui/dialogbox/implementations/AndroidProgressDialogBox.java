/*
 * Keeps one lazily made instance. Its ProgressDialog is built on the first show, reused by later
 * shows, and dropped on dismiss, so the next show builds a new one on whichever activity is
 * current then. show and dismiss are static and post to the UI thread; setProgress acts directly
 * on the dialog when one exists.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The one download progress dialog (a 0..100 bar) on the services' activity. show and dismiss may
 * be called from any thread; setProgress from the UI thread.
 */
public class AndroidProgressDialogBox {
    /** Told about asset package downloads. */
    public interface AndroidProgessListener {
        void onProgressEvent(String event, String message, String cacheRoot);

        void onPackageEvent(String event, String packageName, String cacheRoot);
    }

    public static AndroidProgressDialogBox instance;
    public ProgressDialog dialog;

    public static AndroidProgressDialogBox getInstance() {
        if (instance == null) {
            instance = new AndroidProgressDialogBox();
        }
        return instance;
    }

    public static void showDefault() {
        show("Downloading", "Please Wait...");
    }

    public static void show(final String title, final String message) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                // With no activity the show is skipped and dialog stays null, so later setProgress
                // calls do nothing.
                if (box.dialog == null) {
                    if (ExtensionManager.activity == null) {
                        return;
                    }
                    box.dialog = new ProgressDialog((Context) ExtensionManager.activity);
                    box.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // A max of 100 makes setProgress a percentage: 40 fills 40% of the bar.
                    box.dialog.setMax(100);
                    box.dialog.setCancelable(false);
                }
                box.dialog.setTitle(title);
                box.dialog.setMessage(message);
                // A reused dialog is reset to 0 so a new download does not start at the old bar
                // position.
                box.dialog.setProgress(0);
                box.dialog.show();
            }
        });
    }

    public void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void dismiss() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                if (box.dialog != null) {
                    box.dialog.dismiss();
                    // Clearing the field makes the next show build a fresh dialog instead of
                    // reusing a dismissed one.
                    box.dialog = null;
                }
            }
        });
    }
}
