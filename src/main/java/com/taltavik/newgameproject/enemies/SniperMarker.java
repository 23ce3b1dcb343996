/*
 * A marker object (type 315) that is placed either at a random offset around the closest player or
 * at its map position, and then loops a marker animation. Its stats come from map attributes, with
 * a CSV shared by all instances as the fallback. When handleIntEvent receives SNIPER_MARKER it
 * fires a missile from the top centre of paintRect toward a random x along that top edge. While
 * not activated it neither animates nor draws; cinematic actions and switch events toggle
 * activated.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {

    /**
     * Loaded by the first loadConfig. resetStatics disposes it, while clearConfig only drops the
     * reference.
     */
    public static ConfigrationAttributes configAttributes;

    public float explosionScale;
    /**
     * Offsets from the player's position that placeAtSpawn draws random positions from.
     */
    public float leftRange, topRange;
    public float rightRange, bottomRange;

    public boolean activated;
    public boolean releasing = false;

    public SniperMarker(int subTypeId, EntityMapInfo entityMapInfo) {
        // The subTypeId argument selects placement: 1 spawns near the player, anything else
        // uses the map position.
        super(315, entityMapInfo);
        this.subTypeId = subTypeId;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // Config must load before placement, because placement reads the ranges.
        loadConfig();
        placeAtSpawn();
        Bullet.createSniperMissilePool();
    }

    public static void clearConfig() {
        configAttributes = null;
    }

    public static void resetStatics() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void updateMovement() {
        if (!activated) {
            return;
        }
        animation.update();
    }

    public void placeAtSpawn() {
        // Mode 1 places the marker at a random offset within the configured ranges and activates it
        if (subTypeId == 1) {
            // Uses the player closest to the marker's position as it stands before placement.
            Entity player = ViewGameplay.playerQuery.getClosest(position);
            // With leftRange -300 and rightRange 300, x becomes the player's x plus a random value
            // between them.
            position.x = player.position.x + PlatformService.random((int) leftRange, (int) rightRange);
            position.y = player.position.y + PlatformService.random((int) topRange, (int) bottomRange);
            activated = true;
        } else {
            // Map-placed markers stay inactive until a cinematic or switch activates them.
            position.x = mapInfo.position[0];
            position.y = mapInfo.position[1];
        }
        startAnimation();
    }

    public void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // Each stat takes the map attribute when present, otherwise the CSV value. startX holds
        // the speed, and velocityX and velocityY hold the ranges.
        maxHP = currentHP = mapInfo.attributes.containsKey("HP") ? Integer.parseInt(mapInfo.attributes.get("HP")) : configAttributes.hp;
        damage = mapInfo.attributes.containsKey("damage") ? Float.parseFloat(mapInfo.attributes.get("damage")) : configAttributes.damage;
        startX = mapInfo.attributes.containsKey("speed") ? Float.parseFloat(mapInfo.attributes.get("speed")) : configAttributes.speed;
        velocityX = mapInfo.attributes.containsKey("range") ? Float.parseFloat(mapInfo.attributes.get("range")) : configAttributes.range;
        velocityY = mapInfo.attributes.containsKey("rangeY") ? Float.parseFloat(mapInfo.attributes.get("rangeY")) : configAttributes.rangeY;
        explosionScale = mapInfo.attributes.containsKey("explosionScale") ? Float.parseFloat(mapInfo.attributes.get("explosionScale")) : configAttributes.explosionScale;
        // Missing bounds default to a span symmetric around range; range 200 gives left -200 and
        // right 200.
        leftRange = Float.parseFloat(mapInfo.attributes.getOrDefault("leftRange", -velocityX + ""));
        rightRange = Float.parseFloat(mapInfo.attributes.getOrDefault("rightRange", velocityX + ""));
        topRange = Float.parseFloat(mapInfo.attributes.getOrDefault("topRange", -velocityY + ""));
        bottomRange = Float.parseFloat(mapInfo.attributes.getOrDefault("bottomRange", velocityY + ""));
        // Equal ends are pushed apart by one, so both 0 becomes -1 to 0.
        if (leftRange == rightRange) {
            leftRange -= 1;
        }
        if (topRange == bottomRange) {
            topRange -= 1;
        }
    }

    public final void startAnimation() {
        // The skeleton is drawn at a third of the object's x scale.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX() / 3);
        animation.play(Constants.BulletState.SNIPER_MARKER, true, 1);
    }

    public final void fireMissile() {
        BulletData data = new BulletData();
        // The missile starts at the top centre of paintRect and moves with the marker's offset as
        // its speed.
        float x = PolygonMap.paintRect.getCenterX();
        float y = PolygonMap.paintRect.getTop();
        float speedX = offset.x;
        float speedY = offset.y;
        float width = 2;
        float height = 2;
        float damage = this.damage;
        float peirce = 0;
        // One above the marker's sort key.
        float depth = sortKey + 1;
        boolean fromPool = false;
        data.configureMotion(x, y, speedX, speedY, width, height, peirce, damage, fromPool, depth);
        data.targetX = PlatformService.random((int) PolygonMap.paintRect.left, (int) PolygonMap.paintRect.right);
        data.targetY = PolygonMap.paintRect.getTop();

        // Passes startX (the speed value) and maxHP on to the missile.
        SniperMarkerMissile.spawn(data, this, startX, maxHP);
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackID, float trackTime, String eventName) {

    }

    @Override
    public void handleCinematicAction(String actionName, String[] params, Cinematic cinematic) {
        // The base handling runs before activate or deactivate is applied.
        super.handleCinematicAction(actionName, params, cinematic);
        if (actionName.equals("activate")) {
            activated = true;
        } else if (actionName.equals("deactivate")) {
            activated = false;
        }
    }

    @Override
    public void handleIntEvent(int id) {
        if (id == Constants.BulletState.SNIPER_MARKER) {
            fireMissile();
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if (!activated) {
            return;
        }
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void disposeFields() {
        // The flag stops re-entrant disposeFields calls from disposing twice.
        if (releasing) {
            return;
        }
        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 switch_v2, String message, float value) {
        if (message.equals("activate")) {
            // A value of exactly 1 activates, and any other value deactivates.
            activated = (value == 1);
        }
    }

}
