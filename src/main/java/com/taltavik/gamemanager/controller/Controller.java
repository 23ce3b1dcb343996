/*
 * Base for input controllers: the static fields hold the input mode and layout for all controllers
 * at once, while each instance owns a listener and a tap-to-hold converter for SHOOT. update runs
 * the converter before the subclass's onUpdate.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.platform.inputmapping.AG2Action;

public abstract class Controller {
    /**
     * Current input mode, one of the CONTROLLER_ constants, shared by all controllers.
     */
    public static int state;
    public static int previousState;

    public static final int CONTROLLER_KEYBOARD = 1;
    public static final int CONTROLLER_DPAD = 2;
    public static final int CONTROLLER_BUTTONS = 3;

    public static final int LAYOUT_T = 1;
    public static final int LAYOUT_B = 2;
    public static final int LAYOUT_r = 4;
    public static final int LAYOUT_R = 5;
    public static final int LAYOUT_SL = 6;

    public static int layout;

    public int id;
    public boolean isEnabled = false;
    public TapToHoldConverter tapToHoldConverter = new TapToHoldConverter(this, AG2Action.SHOOT);
    public ControllerListener listener;


    public static void init(){

    }
    public static void setState(int newState) {
        previousState = state;
        state = newState;
    }
    public abstract void draw(PolygonSpriteBatch g);

    public abstract void onPress(int button);

    public abstract void onRelease(int button);

    public abstract void reset();

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public abstract void deallocate();

    public abstract void onUpdate();
    /**
     * Declared final so every controller ticks its converter first; subclasses add per-frame work
     * in onUpdate.
     */
    public final void update(){
        tapToHoldConverter.update();
        onUpdate();
    }
}
