/*
 * Shows a directional arrow whose skeleton plays a "go right" or "go left" animation chosen from
 * its rotation. The pointer can be placed on the map or created at runtime. Every instance shares
 * one config, read once from a CSV, and a static flag: once a map-placed pointer is active,
 * runtime pointers stop updating and drawing. Switch float events turn the pointer on and off. Any
 * int event hides it for the configured invisibility time, after which updateMovement shows it and
 * restarts the animation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DirectionPointer extends GameObject {

    /**
     * Animation ids resolved once at class load and shared by every pointer; updateAnimation picks
     * between them.
     */
    public static int goRightAnim = PlatformService.getAnimationId("go_right");
    public static int goLeftAnim = PlatformService.getAnimationId("go_left");
    /**
     * Loaded once by loadConfig and shared by all instances; readConfig needs it non-null.
     */
    public static ConfigrationAttributes config = null;

    public int invisTime;
    public int cyclesToPlay;
    public Timer invisTimer;
    public float baseRotation;

    public boolean activated;
    /**
     * Static, so any map-placed pointer sets it once active, and it stays set until
     * resetPlaybackState on a map-placed pointer clears it.
     */
    public static boolean playerHasActivated;

    public boolean disposingPointer = false;

    public DirectionPointer(float x, float y, float z) {
        super(340);
        this.position.set(x, y, z);
        this.sortKey = position.z;
        BitmapCacher.loadDirectionSkeleton();
        DirectionPointer.loadConfig();

        // Config must be loaded before this call, and invisTime read before the timer below is
        // built; a null map leaves activated false.
        this.readConfig(null);
        invisTimer = new Timer(invisTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        // baseRotation keeps the unflipped angle, taken before updateAnimation rewrites positionZ,
        // so every later call flips from the original and not from an already flipped value.
        baseRotation = positionZ;
        updateAnimation(true);
    }

    public DirectionPointer(EntityMapInfo mapInfo) {
        super(340, mapInfo);
        BitmapCacher.loadDirectionSkeleton();
        DirectionPointer.loadConfig();

        this.readConfig(mapInfo.attributes);
        invisTimer = new Timer(invisTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        baseRotation = positionZ;
        updateAnimation(true);
    }


    public static void clearConfig() {
        config = null;
    }
    /**
     * Does nothing when config is already set, so only the first pointer reads the CSV;
     * clearConfig drops the reference without release, while resetStatics releases it first.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
    }

    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateMovement() {

        if(this.mapInfo != null) {
            if (activated) {
                playerHasActivated = true;
            }
        }
        // pointers created at runtime stay hidden once a map-placed pointer has been activated
        if(this.mapInfo == null && playerHasActivated){
            return;
        }


        if (!isActivated()) {
            return;
        }

        //update animation
        this.hidden = invisTimer.isRunning();

        // Once advance reports true the pointer shows again, the timer stops and the animation
        // restarts from its start.
        if (invisTimer.advance(animationSpeed)) {
            this.hidden = false;
            invisTimer.stop();
            updateAnimation(true);
        }
        //update skeleton & bone pose;
        if (!hidden) {
            // The root bone scale is set before each update so the pose is computed at the cached
            // pointer scale.
            animation.skeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
            animation.update();
        }
    }

    @Override
    public void onUpdate() {

    }

    public void activate() {
        // Returns early when already active, so repeated switch events don't restart the
        // animation.
        if(isActivated()){
            return;
        }
        activated = true;
        hidden = false;
        updateAnimation(true);
        invisTimer.stop();
    }

    public void deactivate() {
        if(!isActivated()){
            return;
        }
        activated = false;
        invisTimer.stop();
        hidden = true;
    }

    public boolean isActivated() {
        return activated;
    }

    public final void readConfig(DictionaryKeyValue<String, String> attributes) {
        // Integer.parseInt throws NumberFormatException if either key is absent or not a number.
        invisTime = Integer.parseInt(config.attributes.get("invisTime"));
        cyclesToPlay = Integer.parseInt(config.attributes.get("numberOfCyclesToPlay"));

        if (attributes != null) {
            activated = Boolean.parseBoolean(attributes.getOrDefault("activate", "false"));
        }
    }


    public final void updateAnimation(boolean go) {
        animation.play(goRightAnim, go, cyclesToPlay);

        // Java's % keeps the sign, so the angle is normalized after it. Angles strictly between 90
        // and 270 play the left animation and turn by 180: 135 becomes 315, and 200 becomes 380,
        // which the final % brings to 20.
        positionZ = baseRotation % 360;
        positionZ = Utility.normalizeAngle(positionZ);
        if (positionZ > 90 && positionZ < 270) {
            animation.play(goLeftAnim, go, cyclesToPlay);
            this.positionZ = (positionZ + 180);
        }
        this.positionZ %= 360;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // Same rule as updateMovement: runtime pointers draw nothing once a map-placed pointer was
        // activated.
        if(this.mapInfo == null && playerHasActivated){
            return;
        }
        if (!hidden) {
            SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraOffset);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
        if(this.mapInfo != null) {
            playerHasActivated = false;
        }
    }

    @Override
    public void disposeFields() {
        // Guards against re-entry if super.disposeFields leads back here.
        if (disposingPointer) {
            return;
        }
        disposingPointer = true;
        // The timer is pulsed before the reference is dropped; the flag is cleared after
        // super.disposeFields returns, so a later dispose runs again.
        if (invisTimer != null) {
            invisTimer.pulse();
        }
        invisTimer = null;

        super.disposeFields();
        disposingPointer = false;
    }

    @Override
    public void handleAnimationEventData( int event, float time, String strData) {
    }

    @Override
    public void handleIntEvent(int event) {
        // Any int event, whatever its value, hides the pointer and starts the invisibility timer.
        invisTimer.start();
        this.hidden = true;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 s, String name, float value) {
        // contains matches any name holding "activate", "deactivate" included; the value decides:
        // nonzero activates, zero deactivates.
        if (name.contains("activate")) {
            if(value!=0) {
                activate();
            } else {
                deactivate();
            }
        }
    }
}
