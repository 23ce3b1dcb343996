/*
 * Implements ProgressDialog with a lazily built Android progress dialog. setVisible(true) creates
 * it on first use with the given style, setVisible(false) hides it but keeps it, and dispose
 * dismisses it so the next show creates another. All dialog work is posted to the UI thread, and
 * the message is kept in a field so it lasts until the dialog exists.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A ProgressDialog as an Android spinner dialog on the services' activity; the style is the
 * Android progress style (0: spinner, 1: bar). Calls may come from any thread.
 */
public class ProgressDialogAndroid extends ProgressDialog {
    public android.app.ProgressDialog dialog;
    public int style;
    public String message = "";

    public ProgressDialogAndroid(int style) {
        this.style = style;
    }

    @Override
    public void setMessage(String text) {
        // Stored before posting, so a message set before the dialog exists is applied when
        // setVisible(true) creates it.
        message = text;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setMessage(message);
                }
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (dialog == null) {
                        if (ExtensionManager.activity == null) {
                            // Without an activity the show is skipped and dialog stays null.
                            return;
                        }
                        dialog = new android.app.ProgressDialog((Context) ExtensionManager.activity);
                        dialog.setProgressStyle(style);
                        dialog.setCancelable(false);
                    }
                    // The stored message is applied again on each show, because setMessage only
                    // touches a dialog that already exists.
                    dialog.setMessage(message);
                    dialog.show();
                } else if (dialog != null) {
                    dialog.hide();
                }
            }
        });
    }

    @Override
    public void dispose() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
