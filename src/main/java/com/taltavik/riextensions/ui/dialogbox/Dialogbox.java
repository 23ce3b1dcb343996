/*
 * Base of the dialogs: a subclass builds and displays the dialog in show and sends each press to
 * onButtonClicked, which runs that button's callback and then reports the press.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A message dialog with buttons. Pressing button i runs callbacks[i] when there is one, then tells
 * the listener.
 */
public abstract class Dialogbox {
    public int id;
    public String title;
    public String message;
    public String[] buttons;
    public Runnable[] callbacks;
    public DialogboxListener listener;
    /**
     * Defaults to true; DialogboxManager overwrites it before show.
     */
    public boolean cancelable = true;

    public Dialogbox(int id, String title, String message, String[] buttons, Runnable[] callbacks, DialogboxListener listener) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.buttons = buttons;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    public abstract void show();

    public void onButtonClicked(int buttonIndex) {
        // The checks allow a null or short callbacks array: with three buttons and two callbacks,
        // index 2 runs nothing but the listener is still told.
        if (callbacks != null && buttonIndex < callbacks.length && callbacks[buttonIndex] != null) {
            callbacks[buttonIndex].run();
        }
        if (listener != null) {
            listener.onDialogButtonClicked(id, buttonIndex, callbacks);
        }
    }
}
