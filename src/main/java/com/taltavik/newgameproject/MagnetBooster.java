/*
 * Shows a looping magnet skeleton on the player's body bone while a shared static timer runs, and
 * removes itself when that timer ends or is no longer running. setup() reads the coin lerp values
 * and the timer length from config, starts a fresh magnetTimer and places the booster.
 * updateMovement then moves it to the player's "body" bone on every update. Timer expiry and
 * deactivate() both stop the timer, flag removal and reset the gameplay overlay.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MagnetBooster extends BoosterParent {

    /**
     * Static, so all magnets share one timer, and each setup() replaces it with a new one.
     */
    public static Timer magnetTimer;
    public static float coinLerpX;
    public static float coinLerpY;
    public ConfigrationAttributes config;

    public MagnetBooster(int pid, EntityMapInfo entityMapInfo) {
        super(pid, entityMapInfo);
        setup();
    }

    @Override
    public void updateMovement() {
        this.animation.update();
        this.collision.updateFromSprite();
        Entity player = ViewGameplay.playerQuery.getPlayer();
        // The bone's world coordinates replace the starting position set in setup().
        this.position.x = player.animation.skeleton.skeleton.findBone("body").getWorldX();
        this.position.y = player.animation.skeleton.skeleton.findBone("body").getWorldY();

        if (magnetTimer.isRunning()) {
            if (magnetTimer.tickFrame()) {
                magnetTimer.stop();
                setRemove(true);
                ViewGameplay.getInstance().resetOverlay();
            }
        } else {
            // A timer stopped elsewhere, as deactivate does, also removes the booster on its next
            // update.
            setRemove(true);
        }
    }

    @Override
    public void updateLogic() {
    }
    @Override
    public void onUpdate() {
    }

    @Override
    public void onCreated() {
        // The bounds form a box of the collision size, centered on the position.
        this.boundLeft = this.position.x - this.collision.getWidth() / 2;
        this.boundRight = this.position.x + this.collision.getWidth() / 2;
        this.boundTop = this.position.y - this.collision.getHeight() / 2;
        this.boundBottom = this.position.y + this.collision.getHeight() / 2;
    }

    @Override
    public void deactivate() {
        magnetTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().resetOverlay();
    }

    public void setup(){
        config = BitmapCacher.boosterConfig;
        BitmapCacher.loadMagnet();
        this.animation = new SkeletonAnimation(this, BitmapCacher.magnetSkeleton);
        this.animation.skeleton.setLoopingByName("magnet", true);

        this.collision = new CollisionAABB(this);
        this.collision.aabb.shrinkX = 0;
        this.collision.aabb.shrinkY = 0;
        this.collision.setLayer("playerLayer");

        coinLerpX = readConfigFloat("CoinLerpX");
        coinLerpY = readConfigFloat("CoinLerpY");
        // The timer length is read from the "ShieldTimer" key.
        magnetTimer = new Timer(readConfigFloat("ShieldTimer"));
        magnetTimer.start();
        Player player = ViewGameplay.playerQuery.getPlayer();
        // The starting spot is the player's position offset by one collision width and height; the
        // first update moves it to the body bone.
        this.position.x = player.position.x + player.collision.getWidth();
        this.position.y = player.position.y + player.collision.getHeight();
    }

    @Override
    public void reset(){
        super.reset();
        // The HUD is sent "magnet" after the parent reset has run.
        HUDManager.onMessage("magnet");
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        this.animation.skeleton.skeleton.getRootBone().setRotation(-90.0F);
        SpineSkeleton.drawSkeleton(g, this.animation.skeleton.skeleton, cameraOffset);

        this.collision.draw(g, cameraOffset);
    }

    public final float readConfigFloat(String attribute_name) {
       // The name is looked up in BitmapCacher.configValues, with the booster config's attribute
       // of the same name passed as the fallback, and then parsed; a non-numeric value makes
       // Float.parseFloat throw NumberFormatException.
       return Float.parseFloat(BitmapCacher.configValues.get(attribute_name , config.attributes.get(attribute_name)));
    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {

    }

    @Override
    public void handleIntEvent(int intData) {

    }
}
