/*
 * Keeps the automatic-scroll tuning value as a mutable static, so all scrolling code reads one
 * shared setting.
 */
package com.taltavik.gamemanager.camera;

/**
 * Constants of automatic scrolling. speedLerpFactor is the share of the gap to a new scroll speed
 * closed per frame, so speed changes set by switches ramp in instead of jumping.
 */
public class CameraAutoScroll {
    public static float speedLerpFactor = 0.05f;
}
