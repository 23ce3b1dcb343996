/*
 * Keeps four static prompt images and four static prompt flags that are shared across the program,
 * plus entry points that draw a prompt or clear its flag. Each draw method returns at once unless
 * its flag is set. releasePrompts and deallocate both call setPromptsEnabled(false), dispose each
 * image that is not null and set its field to null. Calling either one a second time therefore
 * finds nothing left to dispose.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts {


    public static Bitmap promptImageA = null;
    public static boolean promptFlagB = false;

    public static Bitmap promptImageC = null;
    public static boolean promptFlagD = false;
    public static Bitmap promptImageE = null;
    public static boolean promptFlagF = false;
    public static Bitmap promptImageG = null;
    public static boolean promptFlagH = false;

    /**
     * promptShown is the only per-instance state; everything else here is static.
     */
    public boolean promptShown = false;

    public static void releasePrompts() {
        setPromptsEnabled(false);

        if (promptImageA != null) {
            promptImageA.dispose();
        }
        promptImageA = null;

        if (promptImageC != null) {
            promptImageC.dispose();
        }
        promptImageC = null;

        if (promptImageE != null) {
            promptImageE.dispose();
        }
        promptImageE = null;

        if (promptImageG != null) {
            promptImageG.dispose();
        }
        promptImageG = null;
    }

    public static void setPromptsEnabled(boolean isEnabled) {
    }




    public static void drawPromptD(PolygonSpriteBatch g, Point point) {

        if (!promptFlagD)
            return;

    }

    public static void drawPromptF(PolygonSpriteBatch g, Point point) {

        if (!promptFlagF)
            return;

    }

    public static void drawPromptH(PolygonSpriteBatch g, Point point) {

        if (!promptFlagH)
            return;
            

    }

    public static void resetFlagB() {
        promptFlagB = false;
    }

    public static void resetFlagD() {
        promptFlagD = false;
    }

    public static void resetFlagF() {
        promptFlagF = false;
    }

    /**
     * Same result as releasePrompts, except that all four images are disposed before any field is
     * cleared.
     */
    public static void deallocate() {
        setPromptsEnabled(false);
        if(promptImageA != null) promptImageA.dispose();
        if(promptImageC != null) promptImageC.dispose();
        if(promptImageE != null) promptImageE.dispose();
        if(promptImageG != null) promptImageG.dispose();
        promptImageA = null;
        promptImageC = null;
        promptImageE = null;
        promptImageG = null;
    }
}
