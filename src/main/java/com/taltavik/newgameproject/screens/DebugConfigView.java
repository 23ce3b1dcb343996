/*
 * One global switch that other code reads; nothing in this class changes it.
 */
package com.taltavik.newgameproject.screens;

/**
 * The debug configuration overlay. While it is active in a debug build, the views get no input
 * (GameManager) and the entity editor's controls are shown.
 */
public class DebugConfigView {

    public static boolean isActive = false;
}
