/*
 * Static holder for a single pending purchase message. queue stores the title and text and raises
 * showPending; show displays whatever is currently stored.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.PlatformService;

/**
 * The message that tells the player a purchase went through. A purchase finished off the GUI
 * thread queues it (queue: showPending); GUIGameView.onShow shows it on the next frame, and command
 * 3 shows it at once.
 */
public class MessageNotificationOnGUIPurchase {
    public static boolean showPending = false;
    public static String title = "Purchase Successful";
    public static String message = "Your purchase was successful.";

    public static void queue(String purchaseTitle, String purchaseMessage) {
        // A second queue before the first message is shown overwrites it, so only the latest
        // message appears.
        title = purchaseTitle;
        message = purchaseMessage;
        showPending = true;
    }

    public static void show() {
        // show leaves showPending as it is; clearing it is up to the caller.
        PlatformService.showMessage(title, message);
    }
}
