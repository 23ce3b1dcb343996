/*
 * Plays sprite-frame animations whose frames advance by wall-clock time rather than by tick count.
 * Each call to addBitmapFrames or setFrames appends a row of frames, with the given total duration
 * split evenly across them. play picks the row, update walks it, and the owner's animationSpeed
 * divides each frame's duration. loopCount drops by one after each full pass; when it reaches
 * zero, playback stops and the owner gets handleIntEvent with the row id. The constructor's -1
 * moves away from zero on every decrement, so by default the animation keeps looping.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Frame animation over rows of sprite frames, one row per animation id; currentAnimationId is
 * the row and currentIndex the frame within it, each frame with its own duration in milliseconds.
 */
public class FrameAnimation extends Animation {

    /**
     * Parallel to frames: frameDurations[row][i] is the time in milliseconds that frame i of that
     * row stays on screen.
     */
    public int[][] frameDurations;

    public long lastFrameTime;

    public FrameAnimation(Entity owner) {
        // Both matrices start with one null row, so the first frame set fills slot 0 instead of
        // adding a row.
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        lastFrameTime = System.currentTimeMillis();
        loopCount = -1;
        this.owner = owner;
    }

    /**
     * Re-entrancy guard: a nested dispose call made while this one runs returns at once.
     */
    public boolean clearing = false;

    @Override
    public void dispose() {
        if (clearing)
            return;
        clearing = true;
        frameDurations = null;
        super.dispose();
        clearing = false;
    }

    @Override
    public void updateWithTickThreshold(int tickThreshold) {
        update();
    }

    @Override
    public int getAnimationWidth() {
        // A row must already be loaded at currentAnimationId for this lookup to reach a frame.
        return frames[currentAnimationId][currentIndex].trimmedWidth;
    }

    @Override
    public void update() {
        if (loopCount == 0 ) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // The time scale divides the frame duration: a 100 ms frame with animationSpeed 2 advances
        // after 50 ms.
        float timeScale = owner != null ? owner.animationSpeed : 1;
        // a duration of -1 holds the current frame
        if (frameDurations[currentAnimationId][currentIndex] == -1) {
            return;
        }

        // At most one frame advances per call, and lastFrameTime is set to now, so any time beyond
        // the threshold is dropped and does not carry over.
        if (currentTime - lastFrameTime > frameDurations[currentAnimationId][currentIndex] * (1.0f / timeScale)) {
            currentIndex++;
            lastFrameTime = currentTime;

            // On wrap-around the owner is notified only when loopCount reaches exactly zero, and
            // later updates then return early at the top.
            if (currentIndex >= frames[currentAnimationId].length) {
                currentIndex = 0;
                loopCount--;
                if (owner != null && loopCount == 0) {
                    owner.handleIntEvent(currentAnimationId);
                }
            }
        }
    }

    @Override
    public void deallocate() {
        frames = null;
        owner = null;
        frameDurations = null;
    }

    @Override
    public int getAnimationHeight() {
        return frames[currentAnimationId][currentIndex].trimmedHeight;
    }

    public void addBitmapFrames(Bitmap[] images, int duration) {
        // Later calls grow frames and frameDurations together by one row, so the row indices of
        // the two stay matched.
        if (frames[frames.length - 1] != null) {
            frames = Utility.extendFrameMatrix(frames, 1);
            frameDurations = Utility.extendIntMatrix(frameDurations, 1);
        }
        frames[frames.length - 1] = createFrames(images);
        int[] durations = new int[images.length];
        for (int i = 0; i < images.length; i++) {
            // Integer division: a duration of 1000 over 3 images gives 333 ms each, and the
            // remainder is lost.
            durations[i] = duration / images.length;
        }
        frameDurations[frameDurations.length - 1] = durations;

    }

    public final SpriteFrame[] createFrames(Bitmap[] images) {
        SpriteFrame[] result = new SpriteFrame[images.length];
        for (int i = 0; i < images.length; i++) {
            result[i] = new SpriteFrame();
            result[i].image = images[i];
            result[i].offsetX = 0;
            result[i].offsetY = 0;
            result[i].trimmedWidth = images[i].getWidth();
            result[i].trimmedHeight = images[i].getHeight();
        }
        return result;
    }

    @Override
    public void setFrames(SpriteFrame[] f, int duration) {
        if (frames[frames.length - 1] != null) {
            frames = Utility.extendFrameMatrix(frames, 1);
            frameDurations = Utility.extendIntMatrix(frameDurations, 1);
        }
        frames[frames.length - 1] = f;
        try {
            int[] durations = new int[f.length];
            for (int i = 0; i < f.length; i++) {
                durations[i] = duration / f.length;
            }
            frameDurations[frameDurations.length - 1] = durations;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play(int category, boolean resetAnim, int loopCount) {
        // The index and loopCount reset when the row changes or when resetAnim is set; replaying
        // the current row without reset keeps its place and remaining loops.
        if (currentAnimationId == category && resetAnim || currentAnimationId != category) {
            currentIndex = 0;
            this.loopCount = loopCount;
            lastFrameTime = System.currentTimeMillis();
        }
        currentAnimationId = category;
    }

    @Override
    public void setState(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void setFlipped(boolean isFlipped) {
        // Flipping changes nothing here beyond advancing the animation through update.
        update();
    }
}
