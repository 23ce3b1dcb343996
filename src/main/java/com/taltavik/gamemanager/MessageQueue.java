/*
 * framesShown counts updates for the oldest message only. It is reset whenever a message is
 * dropped, the queue is empty, or clear runs, so only one countdown runs at a time.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Text messages shown over the map, one line each from the top left, in the order queued; each
 * update drops the oldest one once it has been shown for two seconds (120 updates).
 */
public class MessageQueue {
    public ArrayList<String> messages = new ArrayList<>();
    public int framesShown;

    public void update() {
        if (messages.size() == 0) {
            framesShown = 0;
            return;
        }
        // Pre-increment: the 120th update with messages drops the head, and the next message
        // starts its own full count from 0.
        if (++framesShown >= 120) {
            messages.removeAt(0);
            framesShown = 0;
        }
    }

    public void paint(PolygonSpriteBatch g) {
        for (int i = 0; i < messages.size(); i++) {
            // Rows are 24 pixels apart starting at y 40, so the third message is drawn at y 88, in
            // opaque white.
            Bitmap.drawTextInt(g, messages.get(i), 10, 40 + i * 24, 255, 255, 255, 255);
        }
    }

    public void clear() {
        messages.clear();
        framesShown = 0;
    }

    public void dispose() {
        clear();
    }
}
