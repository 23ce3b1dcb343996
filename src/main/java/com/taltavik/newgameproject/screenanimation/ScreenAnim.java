/*
 * A four-state fade: update advances the closing and opening states frame by frame, and getAlpha
 * turns state and frame into the shutter's opacity for paint.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * The black shutter a screen plays over the game: state 0 closes it (fades in over FRAMES
 * updates), 1 when closed, 2 opens it again, 3 when open. The screen moves 1 on to 2.
 */
public class ScreenAnim {
    public static final int FRAMES = 20;
    public int state;
    public int frame;

    public void setState(int state) {
        // Restarting at frame 0 lets the new state fade from its beginning.
        this.state = state;
        frame = 0;
    }

    public int getState() {
        return state;
    }

    public void update() {
        if (state == 0 || state == 2) {
            frame++;
            if (frame >= FRAMES) {
                // Moves 0 to 1 and 2 to 3 after 20 frames; states 1 and 3 hold until setState is
                // called.
                state++;
                frame = 0;
            }
        }
    }

    public int getAlpha() {
        // Integer arithmetic: at frame 10 this gives 2550 / 20 = 127, and state 2 at frame 10
        // gives 255 - 127 = 128.
        if (state == 0) return 255 * frame / FRAMES;
        if (state == 1) return 255;
        if (state == 2) return 255 - 255 * frame / FRAMES;
        return 0;
    }

    public void paint(PolygonSpriteBatch g) {
        Bitmap.drawRect(g, 0, 0, GameManager.screenHeight, GameManager.screenWidth, 0, 0, 0, getAlpha());
    }

    public void releaseResources() {
    }
}
