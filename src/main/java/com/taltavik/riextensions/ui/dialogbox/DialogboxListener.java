/*
 * Two default methods chain so an implementer overrides only one: onDialogButtonClicked forwards
 * to onClick, which does nothing by default.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a dialog was pressed. A dialog calls onDialogButtonClicked, which passes
 * the click on to onClick unless overridden; a listener overrides either one.
 */
public interface DialogboxListener {
    default void onClick(int dialogId, int buttonIndex, Runnable[] callbacks) {
    }

    default void onDialogButtonClicked(int dialogId, int buttonIndex, Runnable[] callbacks) {
        onClick(dialogId, buttonIndex, callbacks);
    }
}
