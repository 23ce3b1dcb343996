/*
 * Makes a GUI button driven by a Spine skeleton, with bounds and hit tests taken from a collision
 * shape that follows the skeleton. Four animation slots map to states 0 to 3, and the skeleton's
 * animation events move the button between states. When slot 0 completes, the idle loop of state 1
 * starts. When slot 2 completes, the listener is told and idle resumes. When slot 3 completes, the
 * listener is told. A hit on isHit starts slot 2 and plays the click sound. create must set
 * skeleton and collision before setPosition or updateAnimation, and must load the ids before
 * setAnimationState.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Four animation ids indexed by state; -999 marks an empty slot.
     */
    public int animationIds[];
    public int animationState;
    public int currentAnimation;

    /**
     * Countdown in milliseconds; while it is positive, drawing is skipped and updateAnimation does
     * nothing else.
     */
    public float delay = 0.0f;
    /**
     * Bit 0x04 copies bone's scale, 0x08 its rotation and 0x10 its skeleton's colour onto this
     * skeleton's root on each update.
     */
    public short boneFlags = 0;
    public Bone bone;
    public String label;
    public Bone levelNumberBone;
    public int levelNumber;

    public GUIObjectAnimated(int id) {
        super(id);
    }

    public static GUIObjectAnimated create(int id, SpineSkeleton skeleton, float x, float y, String[] animNames, GUIObjectEventListener listener) {

        GUIObjectAnimated result = new GUIObjectAnimated(id);
        result.skeleton = skeleton;
        result.collision = new CollisionSpine(skeleton.skeleton);

        result.skeleton.update();
        result.collision.updateFromSprite();
        skeleton.attachListener(result);

        result.loadAnimationIds(animNames);
        result.setAnimationState(0);
        result.listener = listener;
        // Coordinates are truncated to whole numbers before the skeleton is placed.
        result.setPosition((float) (int) x, (float) (int) y);
        result.updateAnimation();
        // If the skeleton has no bone with this name, the field stays null and drawWithFont draws
        // no number.
        result.levelNumberBone = skeleton.skeleton.findBone("levelNumber");
        return result;
    }

    public boolean disposingAnimated = false;

    @Override
    public void disposeFields() {
        // Own guard flag, so that when super.disposeFields runs, the base class's separate flag
        // lets its cleanup go ahead.
        if (disposingAnimated)
            return;
        disposingAnimated = true;
        // The disposingAnimated flag is separate from the base class flag, so the call to super.disposeFields
        // still runs the base cleanup.
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        if (collision != null)
            collision.release();
        collision = null;
        bone = null;
        animationIds = null;
        super.disposeFields();
        disposingAnimated = false;
    }

    @Override
    public int getId() {
        return objectId;
    }

    @Override
    public void deallocate() {
        // Drops the references without disposing them, and leaves the inherited bitmaps untouched.
        collision = null;
        skeleton = null;
    }

    @Override
    public void advanceFrame() {

    }

    @Override
    public float getPosX() {
        return centerX;
    }

    @Override
    public float getPosY() {
        return centerY;
    }

    public void updateAnimation() {
        // The call that takes delay to zero or below still returns early; the next call proceeds.
        if (delay > 0) {
            // one frame at 60 fps, in milliseconds
            delay -= 16.6666f;
            return;
        }
        if (boneFlags != 0 && bone != null) {
            if ((boneFlags & 0x04) != 0)
                skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            if ((boneFlags & 0x08) != 0)
                skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            if ((boneFlags & 0x10) != 0)
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
        }
        // After playAnimation(-999) the bones stay in setup pose, because the skeleton is not
        // advanced.
        if (currentAnimation != -999) {
            skeleton.update();
            collision.updateFromSprite();
        }
    }

    @Override
    public void setPosition(float x, float y) {

        centerX = x;
        centerY = y;

        skeleton.skeleton.setPosition(x, y);
        collision.updateFromSprite();

        // The bounds are the collision shape's extent truncated to ints, so width, height and the
        // scale fields play no part here.
        left = (int) collision.getMinX();
        right = (int) collision.getMaxX();
        top = (int) collision.getMinY();
        bottom = (int) collision.getMaxY();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        if (delay > 0)
            return;
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        collision.draw(g, Point.ZERO);

        if (label != null)
            Bitmap.drawText(g, label, left, getPosY());
    }

    @Override
    public boolean isHit(int x, int y) {
        // The test uses the collision shape and ignores active. Every hit, including through
        // contains or checkRelease, restarts the click animation and plays the sound.
        boolean val = collision.containsPoint(x, y);
        if (val) {
            setAnimationState(2);
            Game.playClickSound();
        }
        return val;
    }

    public int[] loadAnimationIds(String[] names) {

        // -999 marks a missing animation
        int[] ids = new int[4];
        // A null name leaves its slot at -999, and playing that slot resets the skeleton to setup
        // pose.
        ids[0] = names[0] != null ? PlatformService.getAnimationId(names[0]) : -999;
        ids[1] = names[1] != null ? PlatformService.getAnimationId(names[1]) : -999;
        ids[2] = names[2] != null ? PlatformService.getAnimationId(names[2]) : -999;
        ids[3] = names[3] != null ? PlatformService.getAnimationId(names[3]) : -999;
        animationIds = ids;
        return animationIds;
    }

    public void setAnimationState(int state) {
        animationState = state;
        // Only state 1 loops. A value outside 0 to 3 is stored but plays nothing.
        switch (animationState) {
            case 0:
                playAnimation(animationIds[0], false);
                break;
            case 1:
                playAnimation(animationIds[1], true);
                break;
            case 2:
                playAnimation(animationIds[2], false);
                break;
            case 3:
                playAnimation(animationIds[3], false);
                break;
        }
    }

    public void onAnimationComplete() {

    }

    @Override
    public void onEventValue(int animId, int keyIndex) {

    }

    @Override
    public void onAnimationEvent(int id) {
        // An event for slot 1 deliberately does nothing, so the idle loop keeps running.
        if (id == animationIds[0]) {
            setAnimationState(1);
        } else if (id == animationIds[1]) {

        } else if (id == animationIds[2]) {
            if(listener != null)
                listener.onClickAnimationComplete(this);
            setAnimationState(1);
            onAnimationComplete();
        } else {
            if (id == animationIds[3]) {
                if(listener != null)
                    listener.onLastAnimationComplete(this);
            }
        }
    }

    @Override
    public void onEventText(int arg1, float arg2, String text) {

    }

    public final void playAnimation(int id, boolean looping) {
        if (id == -999)
            skeleton.skeleton.setBonesToSetupPose();
        else
            skeleton.setLooping(id, looping);
        currentAnimation = id;
    }

    public void drawWithFont(PolygonSpriteBatch g, GameFont font) {
        if (delay > 0)
            return;
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        collision.draw(g, Point.ZERO);

        if (label != null)
            Bitmap.drawText(g, label, left, getPosY());

        if (levelNumberBone != null && levelNumber <= LevelInfo.getMaxLevelIndex() + 1 && levelNumber % 5 != 0) {
            // A number is drawn only when the bone exists, levelNumber is at most the highest
            // level index plus one, and it is not a multiple of 5, so 10 and 0 are skipped.
            drawText(g, "" + levelNumber, levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), font, 1, 255, 255, 255);
        }
    }

    public final void drawText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scaleX, int r, int gr, int b) {

        // Dividing the width by 1.7 instead of 2 places the text slightly left of centre; the y
        // offset centres it on half a line height.
        font.drawTextScaled(text, g, x - font.measureWidth(text) / 1.7f * scaleX, y - font.getLineHeight() / 2 * scaleX, r, gr, b, 255, scaleX);

    }

    @Override
    public void drawDebug(PolygonSpriteBatch g) {

    }

}
