/*
 * Animates 120 falling confetti pieces held in parallel arrays, where index i of positions,
 * speeds, scales, angles and animations all describe the same piece. One shared instance is built
 * lazily by getInstance. Its constructor loads the confetti bitmaps, builds a do-nothing
 * placeholder object and then randomizes every piece. update moves the pieces down, sways the
 * slower ones sideways and respawns any that pass the lower bound. render draws them at full
 * opacity while active; while inactive, alpha is passed through Utility.applyDeadZone each frame,
 * and both movement and drawing stop once alpha is no longer above zero.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ConfettiGenerator {
    public Point[] positions;
    public float[] speeds, scales;
    public float[] angles;
    public boolean active;
    /**
     * Draw opacity on a 0 to 255 scale. It also gates update and render, so pieces freeze and
     * vanish together when it is not above zero.
     */
    public float alpha;
    public static ConfettiGenerator instance;
    public FrameAnimation[] animations;
    public GameObject dummyObject;

    public ConfettiGenerator() {
        // The bitmaps must be loaded before initialize, because assignAnimation reads the
        // BitmapCacher confetti frame sets.
        BitmapCacher.loadConfetti();
        // dummyObject must exist before initialize, since every FrameAnimation is constructed with
        // it as its owner.
        createDummyObject();
        initialize();
        // Starting at zero means nothing moves or draws until setActive(true) is followed by a
        // render call, which raises alpha to 255.
        alpha = 0;
    }

    public static ConfettiGenerator getInstance() {
        if (instance == null)
            instance = new ConfettiGenerator();
        return instance;
    }

    public static boolean isInstanceNull() {
        return instance == null;
    }

    public void render(PolygonSpriteBatch g) {
        // Only render raises alpha, so after setActive(true) update stays idle until the first
        // render.
        if (active)
            alpha = 255;
        else
            alpha = Utility.applyDeadZone(alpha, 0.06f);
        if (alpha > 0)
            for (int i = 0; i < 120; i++) {
                // The point is shifted back by half the animation width times the piece's scale;
                // for example, width 40 and scale 0.5 shift it 10 units. The y line uses the width
                // as well.
                float x = (positions[i].x - animations[i].getAnimationWidth() / 2 * scales[i]);
                float y = (positions[i].y - animations[i].getAnimationWidth() / 2 * scales[i]);
                Bitmap.drawFrame(g, animations[i].frames[animations[i].currentAnimationId][animations[i].currentIndex], x, y, (int) alpha);
            }

    }

    /**
     * getRandomInt(10) picks one of ten cases; cases 6 and 7 both pick the sparkle set with a 300
     * duration, so that set comes up about twice as often as each other set.
     */
    public final void assignAnimation(int i) {
        switch (PlatformService.randomIntBelow(10)) {
            case 0:
                animations[i].setFrames(BitmapCacher.confettiCircleRedFrames, 1200);
                break;
            case 1:
                animations[i].setFrames(BitmapCacher.confettiCircleYellowFrames, 1200);
                break;
            case 2:
                animations[i].setFrames(BitmapCacher.confettiSquareGreenFrames, 1200);
                break;
            case 3:
                animations[i].setFrames(BitmapCacher.confettiSquarePinkFrames, 1200);
                break;
            case 4:
                animations[i].setFrames(BitmapCacher.confettiSquareOrangeFrames, 1200);
                break;
            case 5:
                animations[i].setFrames(BitmapCacher.confettiCircleOrangeFrames, 1200);
                break;
            case 6:
            case 7:
                animations[i].setFrames(BitmapCacher.confettiSparkleFrames, 300);
                break;
            case 8:
                animations[i].setFrames(BitmapCacher.confettiSquareRedFrames, 1200);
                break;
            case 9:
                animations[i].setFrames(BitmapCacher.confettiSquareBlueFrames, 1200);
                break;
        }
    }

    public final void createDummyObject() {
        EntityMapInfo data = new EntityMapInfo();
        data.reset();
        // A GameObject with id -1 whose overrides all do nothing and never collide. In this class
        // it is used only as the owner passed to each FrameAnimation.
        dummyObject = new GameObject(-1, data) {
            @Override
            public void handleAnimationEventData(int eventIndex, float trackTime, String eventData) {

            }

            @Override
            public void updateMovement() {

            }

            @Override
            public void updateLogic() {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public boolean isCollidingWith(GameObject other) {
                return false;
            }

            @Override
            public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

            }

            @Override
            public void handleIntEvent(int event) {

            }
        };
    }

    public final float randomScale() {
        return PlatformService.randomFloat(0.5f, 1f);
    }

    public final float randomSpeed() {
        return PlatformService.randomFloat(3f, 6f);
    }

    public final float randomStartY() {
        // The result is a multiple of -100, so a draw of 3 starts the piece at -300, above the top
        // edge, which staggers when pieces enter.
        return -100 * PlatformService.randomIntBelow(5);
    }

    public final void initialize() {
        positions = new Point[120];
        scales = new float[120];
        speeds = new float[120];
        angles = new float[120];
        animations = new FrameAnimation[120];
        for (int i = 0; i < 120; i++) {
            positions[i] = new Point();
            positions[i].x = randomStartX(i);
            positions[i].y = randomStartY();
            speeds[i] = randomSpeed();
            // This value is later passed to Math.sin, which takes radians.
            angles[i] = PlatformService.randomFloatBelow(90f);
            scales[i] = randomScale();
            animations[i] = new FrameAnimation(dummyObject);
            assignAnimation(i);
        }
    }

    public void update() {

        if (alpha > 0)
            for (int i = 0; i < 120; i++) {
                float offsetx = 0;
                // Only pieces slower than 4 sway, and randomSpeed gives 3 to 6. The sway is
                // sin(angle) * speed / 2 per update, so speed 3 moves at most 1.5 units sideways.
                if (speeds[i] < 4)
                    offsetx = (float) (Math.sin(angles[i]) * speeds[i] / 2);
                positions[i].x += offsetx;
                positions[i].y += speeds[i];
                // Past the GameManager.screenWidth bound, a piece gets a new x, start y and scale,
                // but keeps its speed, angle and animation.
                if (positions[i].y > GameManager.screenWidth) {
                    positions[i].x = randomStartX(i);
                    positions[i].y = randomStartY();
                    scales[i] = randomScale();
                }
                // Faster pieces advance their sway phase faster, by 0.01 per unit of speed on each
                // update.
                angles[i] += speeds[i] * 0.01f;
                animations[i].update();
            }
    }

    public final int randomStartX(int i) {
        return PlatformService.randomIntRange(0, GameManager.screenHeight);
    }

    /**
     * Activating only reseeds y, leaving x, scale and speed as they were. Deactivating leaves
     * positions alone, so pieces keep falling while alpha stays above zero.
     */
    public void setActive(boolean b) {
        active = b;
        if (active)
            for (int i = 0; i < 120; i++) {
                positions[i].y = randomStartY();
            }
    }

    /**
     * Exceptions from release are printed and swallowed. The instance is cleared either way, so
     * the next getInstance builds a new generator.
     */
    public static void destroyInstance() {
        if (instance != null)
            try {
                instance.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        instance = null;
    }

    /**
     * Every FrameAnimation is disposed before its slot is nulled. initialize must run again before
     * update or render can index these arrays.
     */
    public void release() {
        if (positions != null)
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        positions = null;
        if (speeds != null)
            speeds = null;
        if (scales != null)
            scales = null;
        if (angles != null)
            angles = null;
        if (animations != null)
            for (int i = 0; i < animations.length; i++) {
                animations[i].dispose();
                animations[i] = null;
            }
        animations = null;
        if (dummyObject != null) {
            dummyObject = null;
        }
        active = false;
    }
}
