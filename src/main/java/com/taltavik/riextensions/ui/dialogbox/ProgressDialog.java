/*
 * An abstract progress dialog with a message, show and hide, and a final dispose;
 * ProgressDialogAndroid implements it.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A "please wait" dialog.
 */
public abstract class ProgressDialog {
    public abstract void setMessage(String message);

    public abstract void setVisible(boolean visible);

    public abstract void dispose();
}
