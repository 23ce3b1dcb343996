/*
 * Checks that Screen's driver entry points reach the other callback names a subclass overrides.
 * Each callback appends a token to one log, and the whole sequence is compared once, so both the
 * mapping and the order are checked.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import org.junit.Test;

/**
 * ViewGameplay drives a screen through Screen's entry points; a screen written with the other
 * names (as ScreenSaveME, ScreenGameOverSurvival and ScreenPause are) must still get each call,
 * with the pointer id first and the coordinates after it.
 */
public class ScreenFormsTest {

    static class OtherNames extends Screen {
        final StringBuilder log = new StringBuilder();

        /**
         * The screen is built with a null second argument and later given null batches, since each
         * callback here only logs.
         */
        OtherNames() { super(1, null); }

        @Override public void update() { log.append("update "); }
        @Override public void deallocate() { }
        @Override public void activate() { log.append("activate "); }
        @Override public void deactivate() { log.append("deactivate "); }
        @Override public void paint(PolygonSpriteBatch g) { log.append("world "); }
        @Override public void paintGUI(PolygonSpriteBatch g) { log.append("gui "); }
        @Override public void onPointerPressed(int p, int x, int y) { log.append("down" + p + "," + x + "," + y + " "); }
        /**
         * pointerReleased arrives here, which is why this callback logs "up" with the pointer id
         * first.
         */
        @Override public void onKeyDown(int p, int x, int y) { log.append("up" + p + "," + x + "," + y + " "); }
        /**
         * onCommandValue(118) is delivered as this key callback.
         */
        @Override public void onKeyReleased(int key) { log.append("key" + key + " "); }
        @Override public void onTextInput(String text) { log.append("text:" + text + " "); }
        /**
         * handleCommand passes its id and option through unchanged, so 2006 and 1 appear in the
         * log.
         */
        @Override public void onCommand(int id, int option, String[] texts) { log.append("dialog" + id + "/" + option + " "); }
        /**
         * handleEventPair(5, 6) is delivered here as a pointer move.
         */
        @Override public void onPointerMoved(int x, int y) { log.append("move" + x + "," + y + " "); }

        // Guarded by the base flag, as ScreenSaveME does.
        @Override public void releaseResources() {
            // The disposing flag is inherited from Screen. Returning while it is set stops a
            // re-entrant release from logging twice, and clearing it afterwards lets a later
            // release run again.
            if (disposing) return;
            disposing = true;
            log.append("released ");
            disposing = false;
        }
    }

    @Test
    public void everyEntryPointReachesTheScreensOwnName() {
        OtherNames s = new OtherNames();
        s.start();
        s.tick();
        s.renderBackground(null);
        s.render(null);
        s.pointerPressed(3, 10, 20);
        s.pointerReleased(3, 11, 21);
        s.handleEventPair(5, 6);
        s.onCommandValue(118);
        s.handleStringCommand("hi");
        s.handleCommand(2006, 1, null);
        s.reset();
        s.release();
        // start maps to activate and reset maps to deactivate. release must reach releaseResources
        // exactly once, so the log ends with a single released token.
        assertEquals("activate update world gui down3,10,20 up3,11,21 move5,6 key118 text:hi dialog2006/1 deactivate released ",
                s.log.toString());
    }
}
