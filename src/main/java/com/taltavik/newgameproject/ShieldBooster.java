/*
 * A timed shield booster that follows the player. initShield loads the looping shield animation,
 * an unshrunk collision box on the player layer and a started timer whose length comes from the
 * map entry's ShieldTimer attribute or the booster config. Each updateMovement snaps the shield to
 * the player's body bone and calls deactivate once the timer runs out. deactivate removes the HUD
 * entry, stops the timer, marks the object for removal and resets the gameplay overlay.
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

public class ShieldBooster extends BoosterParent {
    /**
     * Static, so a new shield replaces the timer of any earlier one.
     */
    public static Timer shieldTimer;
    public ConfigrationAttributes config;


    public ShieldBooster(int i, EntityMapInfo mapInfo) {
        super(i, mapInfo);

        initShield();
    }

    @Override
    public void updateMovement(){

        this.animation.update();
        collision.updateFromSprite();

        Entity player = ViewGameplay.playerManager.getPlayer();
        // The body bone's world position overrides, from the first frame on, the start position
        // set in initShield.
        position.x = player.animation.skeleton.skeleton.findBone("body").getWorldX();

        position.y = player.animation.skeleton.skeleton.findBone("body").getWorldY();


        if(shieldTimer.isEnabled()) {
            if(shieldTimer.hasTimedOut()) {
                deactivate();
            }
        }

    }

    @Override
    public void onCreated(){

        // Bounds are a collision-sized box centred on position: x 100 with width 40 gives left 80
        // and right 120.
        boundLeft = position.x - collision.getWidth() / 2;
        boundRight = position.x + collision.getWidth() / 2;
        boundTop = position.y - collision.getHeight() / 2;
        boundBottom = position.y + collision.getHeight() / 2;

    }

    @Override
    public void updateLogic(){

    }

    @Override
    public void deactivate(){
        // Removes the HUD entry, stops the timer and resets the overlay in one step. The natural
        // timeout path ends through it too.
        HUDManager.removeBooster("shield");
        shieldTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().resetOverlay();
    }
    public void initShield(){

        config = BitmapCacher.boosterConfig;
        BitmapCacher.loadShield();
        animation = new SkeletonAnimation(this, BitmapCacher.shieldSkeleton);
        animation.skeleton.setLoopingByName("shield", true);



        collision = new CollisionAABB(this);
        collision.aabb.shrinkX = 0;
        collision.aabb.shrinkY = 0;


        collision.setLayer("playerLayer");

        // The map value wins, else the config's. If neither is present parseFloat gets null and
        // throws, and a non-numeric value throws NumberFormatException.
        shieldTimer = new Timer(Float.parseFloat(mapInfo.attributes.getOrDefault("ShieldTimer", config.attributes.get("ShieldTimer"))));
        shieldTimer.start();
        Player player = ViewGameplay.playerManager.getPlayer();
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();

    }
    @Override
    public void reset(){
        super.reset();
        HUDManager.removeBooster("shield");
    }



    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset){

        // The root bone is turned to -90 degrees before every draw.
        animation.skeleton.skeleton.getRootBone().setRotation(-90.0F);
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraOffset);
        collision.render(g, cameraOffset);

    }


    @Override
    public void handleAnimationEventData(int trackNumber, float trackTime, String data){

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Never reports a collision with another object.
        return false;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void handleIntEvent(int intValue) {

    }
}
