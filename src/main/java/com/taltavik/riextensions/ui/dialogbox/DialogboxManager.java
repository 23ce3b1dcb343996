/*
 * Always builds an AndroidDialogbox, sets its cancelable flag, starts it showing and returns it;
 * showDialog is the cancelable case.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Shows the services' message dialogs.
 */
public class DialogboxManager {
    public static Dialogbox showDialog(int id, String title, String message, String[] buttons, Runnable[] callbacks, DialogboxListener listener) {
        return showDialogCancelable(id, title, message, buttons, callbacks, listener, true);
    }

    public static Dialogbox showDialogCancelable(int id, String title, String message, String[] buttons, Runnable[] callbacks, DialogboxListener listener, boolean cancelable) {
        AndroidDialogbox dialog = new AndroidDialogbox(id, title, message, buttons, callbacks, listener);
        dialog.cancelable = cancelable;
        // show only posts the work to the UI thread, so the alert inside the returned dialog may
        // not exist yet when this returns.
        dialog.show();
        return dialog;
    }
}
