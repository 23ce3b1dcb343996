/*
 * Parachute is a ground-hugging animated object: the constructor loads the shared config once,
 * reads per-entity overrides, and builds a skeleton that starts in the IDLE animation. Each
 * movement update applies vertical velocity and, while there are no children, snaps the object
 * onto the polygon surface below it. Once a children list exists and snapping has succeeded, it
 * plays FALL; outside IDLE, the active SimpleObject's offset is subtracted each frame. An int
 * event whose id is SWAY or FALL marks the object for removal. The config and image are static, so
 * every instance shares them until resetStatics or deallocate drops them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject {
    public static Bitmap image;
    /**
     * Shared by all parachutes and loaded at most once by loadConfig; clearConfig drops the
     * reference without releasing it, while resetStatics releases it first.
     */
    public static ConfigrationAttributes config = null;
    public boolean isReleasing = false;


    public Parachute(EntityMapInfo mapInfo) {
        super(111, mapInfo);
        loadConfig();
        BitmapCacher.loadParachute();
        readProperties(mapInfo.attributes);
        initSkeleton();
    }

    public static void clearConfig() {
        config = null;
    }

    public static void snapToGround(GameObject obj) {
        Point p = obj.position;
            float originX = p.x;
            // The probe starts at the bottom edge of the collision box; onCreated also treats y +
            // height/2 as the bottom.
            float originY = p.y + obj.collision.getHeight() / 2;

            CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMasked(originX, originY, CollisionPoly.HURT_NO_COLLISION_FLAG);

            if (poly != null) {
                // Pairs of values are read here: even indices are surface y values and the
                // following odd index is that surface's angle.
                float[] intersections = poly.verticalIntersections(originX);

                // This picks the pair whose y is nearest the object; for example, y 100 with pairs
                // (130, 90) and (95, 80) gives distances 30 and 5, so minIndex is 2 and the angle
                // is 80.
                float min = Math.abs((obj.position.y -intersections[0]));
                int minIndex = 0;
                for (int i = 2; i < intersections.length; i += 2) {
                    float t = Math.abs((obj.position.y -intersections[i]));
                    if (t < min) {
                        minIndex = i;
                        min = t;
                    }
                }

                // An angle of exactly 90 gives no tilt; other angles are scaled by
                // -horizontalDirection.
                float rotation = intersections[minIndex + 1] == 90 ? 0 : intersections[minIndex + 1] * -obj.horizontalDirection;
                // When the gap to the current positionZ is over 180 degrees, the target is shifted
                // down by one full turn before easing.
                if(Math.abs(obj.positionZ - rotation) > 180)rotation -= 360;

                // positionZ is eased toward the target with factor 0.4, so a tilt change spreads
                // over several updates instead of jumping.
                obj.positionZ = Utility.lerp(obj.positionZ, rotation, 0.4f);
                // The collision box's bottom is set onto the surface, for example surface 95 with
                // height 20 gives y 85, rounded up to a whole unit.
                obj.position.y = (float) Math.ceil(intersections[minIndex] - obj.collision.getHeight() / 2);
                // updateMovement reads this flag to allow the FALL animation; it is false whenever
                // no surface polygon was found.
                obj.initialized = true;

            }

            else{
                obj.initialized = false;
            }
    }

    public static void resetStatics() {
        if (config != null)
            config.release();
        config = null;
    }

    @Override
    public void updateMovement() {
        GameObjectUtils.applyVerticalVelocity(this);
        // Snapping and collision refresh run only while the object has no children.
        if (children == null || children.size() == 0) {
            snapToGround(this);
        }
        if(children != null && initialized){
            playFallAnimation();
        }
        // Scroll offset is skipped while currentAnimationId equals the IDLE id.
        if(animation.currentAnimationId != Constants.PARACHUTE.IDLE){
            applyScrollOffset();
        }
        animation.update();

        if (children == null || children.size() == 0)
            collision.updateFromSprite();
    }

    @Override
    public void onCreated() {

            // Horizontal bounds span half the scaled width on each side, and the bottom is half
            // the scaled height below y. The top reaches four scaled heights above y, which leaves
            // room above the parachute; for example, width 100 at scale 1 gives x ± 50.
            boundLeft = position.x - (1f * animation.getAnimationWidth() * getScaleX() / 2);
            boundRight = position.x + (1f * animation.getAnimationWidth() * getScaleX() / 2);
            boundBottom = position.y + (1f * animation.getAnimationHeight() * getScaleY() / 2);
            boundTop = position.y - (1f * animation.getAnimationHeight() * getScaleY() * 4);

    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    /**
     * This is lazy: only the first parachute built reads the CSV, and later instances reuse the
     * static config.
     */
    public void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
    }

    @Override
    public void handleAnimationEventData(int boneIndex, float time, String stringData) {

    }

    @Override
    public void handleIntEvent(int id) {
        if (id == Constants.PARACHUTE.SWAY || id == Constants.PARACHUTE.FALL) {
            setRemove(true);
        }
    }

    public void playSwayAnimation() {
        animation.play(Constants.PARACHUTE.SWAY, false, 1);
    }

    public void initSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);

        animation.play(Constants.PARACHUTE.IDLE, false, -1);

        // With the no-internet warning on, a plain box collision is used; otherwise collision
        // follows the spine skeleton.
        if(Game.isNoInternetWarning){
            collision = new CollisionAABB(this);
        }
        else
        collision = new CollisionSpine(animation.skeleton.skeleton);
        animation.update();
        animation.update();
    }

    public final void playFallAnimation() {
        animation.play(Constants.PARACHUTE.FALL, false, 1);
    }


    public final void applyScrollOffset() {
        if (SimpleObject.getActiveInstance() != null) {
            position.x -= (SimpleObject.getActiveInstance().offset.x * animationSpeed);
            position.y -= (SimpleObject.getActiveInstance().offset.y * animationSpeed);
        }
    }


    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton,cameraPoint);
        if (colorTint != null)
            animation.skeleton.skeleton.setColor(colorTint);
        if (collision != null)
            collision.draw(g, cameraPoint);
    }

    @Override
    public void deallocate() {
        // image is static, so disposing it here affects every Parachute.
        if (image != null)
            image.dispose();
        image = null;
    }


    @Override
    public void disposeFields() {
        // The flag stops the call from running again while super.disposeFields() is still underway.
        if (isReleasing)
            return;
        isReleasing = true;
        super.disposeFields();
        isReleasing = false;
    }

    public final void readProperties(DictionaryKeyValue<String, String> entityAttributes) {
        // The "gravity" attribute is stored into offsetX and "maxDownwardVelocity" into
        // maxFallSpeed. Each falls back to the config value when its key is absent, and a value
        // that is not a number throws NumberFormatException.
        offsetX = entityAttributes.containsKey("gravity") ? (Float.parseFloat(entityAttributes.get("gravity"))) : config.gravity;
        maxFallSpeed = entityAttributes.containsKey("maxDownwardVelocity") ? (Float.parseFloat(entityAttributes.get("maxDownwardVelocity"))) : config.maxDownwardVelocity;
    }


}
