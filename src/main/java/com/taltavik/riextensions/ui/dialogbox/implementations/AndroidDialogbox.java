/*
 * Implements Dialogbox.show by posting to the UI thread an AlertDialog built from the base fields.
 * Each button gets its own click listener that calls onButtonClicked with that button's index. The
 * static isShowing flag is shared by all instances: it turns true after each show and false on any
 * dismissal.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A Dialogbox as an Android alert on the services' activity, built on the UI thread; up to three
 * buttons (positive, negative, neutral in the order given). isShowing is true while one is on
 * screen; the game holds its back key then.
 */
public class AndroidDialogbox extends Dialogbox {
    /**
     * Static, so it is one flag for every dialog of this class.
     */
    public static boolean isShowing;
    public AlertDialog dialog;

    public AndroidDialogbox(int id, String title, String message, String[] buttons, Runnable[] callbacks, DialogboxListener listener) {
        super(id, title, message, buttons, callbacks, listener);
    }

    @Override
    public void show() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no activity, or one that is finishing, nothing is shown; the dialog field
                // stays null and isShowing is left unchanged.
                if (ExtensionManager.activity == null || ((Activity) ExtensionManager.activity).isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) ExtensionManager.activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                // Buttons past the third get no slot and are dropped; a null buttons array gives a
                // dialog with no buttons.
                for (int i = 0; buttons != null && i < buttons.length && i < 3; i++) {
                    // The index is copied into a final local because the anonymous listener cannot
                    // capture the loop variable, which keeps changing.
                    final int index = i;
                    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onButtonClicked(index);
                        }
                    };
                    if (i == 0) {
                        builder.setPositiveButton(buttons[i], click);
                    } else if (i == 1) {
                        builder.setNegativeButton(buttons[i], click);
                    } else {
                        builder.setNeutralButton(buttons[i], click);
                    }
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Because the flag is shared, dismissing any one dialog sets it false,
                        // even when another is still open.
                        isShowing = false;
                    }
                });
                dialog = builder.create();
                dialog.show();
                // Set only after show returns, on the UI thread.
                isShowing = true;
            }
        });
    }
}
