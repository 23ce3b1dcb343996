/*
 * Carries no logic; its three public fields are written and read directly.
 */
package com.taltavik.gamemanager;

/**
 * One entry SlowMoVisuals hands to SlowMoDrawOrder per frame: the animation to draw, and the
 * text (the remaining slow-motion seconds) with whether to show it.
 */
public class SlowMoDrawInfo {
    public Animation animation;
    public boolean showText;
    public String text;
}
