/*
 * One static flag, false at start, that the described behavior depends on.
 */
package com.taltavik.debug;

/**
 * Debug free scrolling of the camera (FreeScrollObject). While active, the camera stops
 * following its target and the gameplay's keys and touches no longer reach the player.
 */
public class DebugFreeScroller {

    public static boolean active = false;
}
