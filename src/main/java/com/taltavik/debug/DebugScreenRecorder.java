/*
 * Saves one PNG per paint call, numbering the files from frame_0 upward. Each frame is captured on
 * the calling thread and written on a fresh thread, so the frame loop does not wait on the file.
 * paint does not check recording itself.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Debug screen recording: while recording, each drawn frame is saved at half size as a numbered
 * PNG under recording/ in external storage, written on a thread of its own.
 */
public class DebugScreenRecorder {

    public static DebugScreenRecorder instance;
    public static boolean recording = false;

    public int frameNumber;

    public static boolean isRecording() {
        return recording;
    }

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public void paint(PolygonSpriteBatch g) {
        // Post-increment: the first file is frame_0.png, and frameNumber then names the next file.
        Screenshot screenshot = new Screenshot("recording/frame_" + frameNumber++ + ".png");
        screenshot.captureRegion(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), 0.5f);
        new Thread(screenshot).start();
    }
}
