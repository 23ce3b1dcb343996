/*
 * Replays the player's recorded movement and animation states as a tinted ghost, a fixed number of
 * frames late. recordFrame and onStateChanged write into a ring buffer of delayFrames+2 slots.
 * updateMovement waits until more than delayFrames frames have passed, then reads one slot per
 * frame, applies it and resets it. Playback stops for good once the gameplay time scale returns to
 * exactly 1, and nothing is drawn while playback is off.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

/**Shows a delayed ghost image.*/
public class PlayerGhost extends GameObject implements SetStateListener {

    /**The frame information used to initialize animations and position.*/
    public PlayerAnimFrameInfo[] frameBuffer;

    /**
     * Both indexes wrap over the ring buffer; writeIndex is where the next recorded frame goes,
     * and readIndex is the next frame to replay.
     */
    public int writeIndex, readIndex;

    /**How many frames delay between this ghost and the actual Player.*/
    public final int delayFrames;

    /**
     * Counts up from 0, so replay starts on the frame after delayFrames+1 waiting frames; e.g.
     * with delayFrames 3, the first slot is read on the fifth update.
     */
    public int framesBeforeReplay;  //Frames counted before the replay starts

    /**
     * Found once by name; applyFrame sets its rotation each replayed frame.
     */
    public final Bone torsoBone;

    public PlayerGhost(int delayFrames, Color color)
    {
        super(-1);
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);

        // Two spare slots beyond the delay leave room between the write and read positions.
        frameBuffer=new PlayerAnimFrameInfo[delayFrames+2];
        for (int i = 0; i < frameBuffer.length; i++) {
            frameBuffer[i] = new PlayerAnimFrameInfo();
            frameBuffer[i].reset();
        }
        writeIndex=0;
        readIndex=0;
        this.delayFrames=delayFrames;
        this.colorTint=color;

        torsoBone = animation.skeleton.skeleton.findBone("torso1");
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        if (!isPlaying) {
            return;
        }
        // Playback ends as soon as time runs at normal speed again, and it does not restart here.
        if (ViewGameplay.getTimeScale() == 1.0f) {
            stopPlayback();
            return;
        }
        if (framesBeforeReplay > delayFrames) {
            PlayerAnimFrameInfo frame = frameBuffer[readIndex];
            applyFrame(frame);
            // Reset right after use so the slot can be reused, and so a later write without an
            // animation change plays nothing new.
            frame.reset();
            readIndex++;
            if (readIndex >= frameBuffer.length) readIndex = 0;
        } else {
            framesBeforeReplay++;
        }
        animation.update();
    }

    public void stopPlayback() {
        isPlaying = false;
    }

    /**
     * Show what the player did in this frame
     *
     * @param frame
     */
    public final void applyFrame(PlayerAnimFrameInfo frame) {
        position.x = frame.posX;
        position.y = frame.posY;
        positionZ = frame.rotation;
        animation.skeleton.skeleton.setFlipX(frame.flipped);
        // The recorded alpha is applied as the animation speed.
        setAnimationSpeed(frame.alpha);
        // -1 means no animation change was recorded for this frame.
        if (frame.animation != -1) {
            animation.play(frame.animation, frame.loop, frame.track);
        }

        // The stored mixDuration value is used as the torso bone's rotation.
        torsoBone.setRotation(frame.mixDuration);
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameTime, String eventData) {

    }

    @Override
    public void handleIntEvent(int eventID) {

    }

    public boolean isPlaying;
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        if(!isPlaying){
            return;
        }
        if (this.colorTint != null) {
            animation.skeleton.skeleton.setColor(this.colorTint);
        }
        // The tint is set just before drawing, so the ghost always shows its own color.
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraPosition, false);
    }

    public void recordFrame(float posX, float posY, float rotation, boolean flipped, float alpha) {
        PlayerAnimFrameInfo frame = frameBuffer[writeIndex];
        frame.posX = posX;
        frame.posY = posY;
        frame.rotation = rotation;
        frame.flipped = flipped;
        frame.alpha = alpha;
        writeIndex++;
        // Wraps to 0 at the end, so after delayFrames+2 writes the oldest slot is written again.
        if (writeIndex >= frameBuffer.length)
            writeIndex = 0;
    }

    @Override
    public void onStateChanged(int index, boolean loop, int track) {
        // The state goes into the slot that the next recordFrame fills, because recordFrame
        // advances writeIndex only after writing; a state change reported after recording goes
        // into the following frame.
        PlayerAnimFrameInfo frame = frameBuffer[writeIndex];
        frame.animation = index;
        frame.loop = loop;
        frame.track = track;
    }

    @Override
    public void onTransition(Animation from, Animation to, float duration) {
        // The player's mix between the two animations is copied onto the ghost's skeleton so its
        // transitions blend the same way.
        animation.skeleton.setAnimationMix(SpineSkeleton.getAnimationId(from), SpineSkeleton.getAnimationId(to), duration);
    }

    /**Stores the Player's state for one frame.*/
    class PlayerAnimFrameInfo
    {
        public float posX;
        public float posY;
        public float rotation;
        public boolean flipped;
        public float alpha;

        /**The animation to play. -1 for no change.*/
        public int animation;

        public boolean loop;

        public int track;

        public float mixDuration;

        public PlayerAnimFrameInfo() {}

        /**
         * mixDuration is not touched here and keeps its last value.
         */
        public void reset() {
            posX = 0;
            posY = 0;
            rotation = 0;
            flipped = false;
            alpha = 1.0f;
            animation = -1;
            loop = false;
            track = -1;
        }
    }
}
