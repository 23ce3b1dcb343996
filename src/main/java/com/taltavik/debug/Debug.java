/*
 * Holds the global debug flags and routes console output. Plain output goes to standard out, while
 * error and exception output goes to standard error. The channel forms filter against
 * logChannelMask. The many print and log names all funnel into print, print with a channel, or
 * printException, so any change to filtering belongs in those three.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Debug switches and plain console logging. debugMode is the one "debug is on" flag; it is off in
 * a release build and turned on by enableDebugMode. The other switches each turn on one debug
 * drawing or cheat and are all off unless a debug tool sets them.
 * GameManager hands every input, update and paint call on to the handler; no debug tool is
 * attached to it in this build, so those calls do nothing.
 */
public class Debug {

    public static boolean debugMode = false;

    public static boolean editorEnabled, debugScreenEnabled, showDebugInfo, showDebugStrings, showGrid,
            showEntityNames, showEntityInfo, showObjectNames, showSpriteNames, showBulletOwners, showPositions,
            showBounds, showAnimSpeed, showEnemyRange, showWarnings, showCollisionWarnings, showCollision,
            showCollisions, showColliders, showDebugShapes, drawDebugShapes, drawDebug, debugDraw, debugDrawEnabled,
            hideGameObjects, infiniteAmmo, highDamage, boostDamage, verbose, trackingInput, tintPending;

    /** Channels printed by print/log with a channel; every bit set until the game narrows it. */
    public static int logChannelMask = -1;

    public static Debug instance;

    /**
     * Created on the first call and kept in instance afterwards.
     */
    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    public static void enableDebugMode() {
        debugMode = true;
    }

    //region Logging
    public static void print(String message) {
        System.out.println(message);
    }

    /** Prints only when one of the channel's bits is in logChannelMask. */
    public static void print(String message, short channel) {
        // Example: channel 4 prints when the mask has that bit set, say 6. A mask of 0 silences
        // every channel form, while print without a channel still prints.
        if ((channel & logChannelMask) != 0) {
            System.out.println(message);
        }
    }

    public static void print(String message, Throwable e) {
        printException(message, e);
    }

    public static void printWithLevel(String message, short channel) {
        print(message, channel);
    }

    public static void printLevel(String message, short channel) {
        print(message, channel);
    }

    public static void printColored(String message, short channel, String foreground, String background) {
        // foreground and background are placed before the text as given, and the terminal reset
        // sequence after it, so later output is not colored. The channel filter still applies.
        print(foreground + background + message + "\u001b[0m", channel);
    }

    public static void log(String message) {
        print(message);
    }

    public static void log(String message, short channel) {
        print(message, channel);
    }

    public static void logVerbose(String message) {
        // verbose starts false, so these lines are dropped until it is set.
        if (verbose) {
            print(message);
        }
    }

    public static void printError(String message) {
        System.err.println(message);
    }

    /**
     * The message line goes to standard error, followed by the full stack trace.
     */
    public static void printException(String where, Throwable e) {
        System.err.println(where + ": " + e);
        e.printStackTrace();
    }

    public static void logException(String where, Throwable e) {
        printException(where, e);
    }
    //endregion

    //region Handler
    public static void update() {
    }

    public static void paint(PolygonSpriteBatch g) {
    }

    public void paintGUI(PolygonSpriteBatch g) {
    }

    public void keyPressed(int key, int data) {
    }

    public void keyReleased(int key, int data) {
    }

    public void pointerPressed(int pointer, int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
    }

    public void pointerDragged(int pointer, int x, int y) {
    }

    public void handleSwipe(int x, int y) {
    }

    public void onUserInput(int type, String text) {
    }

    public void onUserSelection(int messageId, int optionId) {
    }
    //endregion
}
