/*
 * Builds a rectangular hazard from map data that damages whatever touches it. Bounds come from the
 * map entry's offsets added to the object's position, and numbers come from a shared CSV config
 * that map attributes override. On contact, human enemies and collidable players go through
 * dealDamage, which sends event 10 and spawns a hit effect only if the target's HP actually fell.
 * Other live objects receive only the event. resetStatics releases the shared config, so the next
 * constructor reloads it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyDamagingObject extends Enemy {


    /**
     * Shared by every instance: created by the first loadConfig call and cleared by resetStatics.
     */
    public static ConfigrationAttributes config;

    /**
     * True only while disposeFields is running super.disposeFields.
     */
    public boolean updating = false;
    /** Angle of the hit effects, from the map rotation. */
    public float rotation;
    /**
     * Resolved from the "animationName" attribute and used as the hit-effect animation in
     * dealDamage.
     */
    public int animationId;

    public EnemyDamagingObject(EntityMapInfo entityMapInfo) {
        super(351, entityMapInfo);

        this.rotation = entityMapInfo.rotation[0];
        // A negative x scale gives -1 here, for example -2 gives -1, which later mirrors spawned
        // hit effects.
        spawnDirection = Utility.sign(entityMapInfo.scale[0]);
        ignoreCollisions = true;

        // Bounds must exist before initAnimation, whose animation reports its size from them.
        setBounds(entityMapInfo);
        loadConfig();
        applyValues(entityMapInfo.attributes);
        initAnimation();
        onCreated();

        wasCreated = false;
        locked = false;

    }


    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;

    }

    @Override
    public void onCreated() {

        // Recomputes the bounds from the current position, so they follow the object if it moved
        // after construction.
        setBounds(mapInfo);

    }

    @Override
    public void onStateChange(int previousState) {
    }

    @Override
    public void updateIdle() {
        collision.updateFromSprite();
    }

    public void initAnimation() {
        // Placeholder animation whose size follows the object's bounds
        animation = new Animation() {
            @Override
            public int getAnimationHeight() {
                // The height is the bounds height and the width the bounds width, so the
                // animation's size follows the bounds, for example 40 by 120 gives 40 and
                // 120.
                return (int) (boundBottom - boundTop);
            }

            @Override
            public int getAnimationWidth() {
                return (int) (boundRight - boundLeft);
            }

            @Override
            public void setState(int stateId) {

            }

            @Override
            public void play(int animId, boolean setframe1st, int playTimes) {

            }

            @Override
            public void update() {

            }

            @Override
            public void deallocate() {

            }
        };
        initCollision();
    }

    @Override
    public void onCollide(GameObject gameObject) {
        // Targets at zero HP or below are skipped entirely.
        if (gameObject.currentHP > 0) {
            if (gameObject.enemy != null && gameObject.enemy.isHuman) {
                dealDamage(gameObject);
            }
            else if (gameObject.typeId == Player.ID) {
                // A player is only damaged while it reports itself collidable.
                if (((Player) gameObject).isCollidable())
                    dealDamage(gameObject);
            }
            else
            {
                // Anything else gets the hit event but no effect check.
                hitByDamage(gameObject);
            }
        }
    }

    @Override
    public void updateSpawnState() {

    }

    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
        }
        // A map "HP" value overrides the config one, which is turned into a string just so
        // getOrDefault can return it and parse it back. Max and current HP start equal, and a
        // non-numeric value makes parseFloat throw.
        maxHP = currentHP = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", "" + config.hp));
        damage = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", "" + config.damage));

        // Map attributes win here, with the config attributes as fallback.
        animationId = PlatformService.getAnimationId(getStringAttribute("animationName"));
    }

    public final void initCollision() {

        // Uses the raw map bounds, not the position-offset bounds that setBounds computed.
        collision = new CollisionBlender(this, mapInfo.bounds);

        collision.setLayer("environmentalDamage");
    }

    @Override
    public void onCinematicUpdated() {

    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {

    }

    public final void dealDamage(GameObject target) {
        // HP is captured first so the effect is spawned only when the event really lowered it.
        float oldHealth = target.currentHP;

        hitByDamage(target);

        // For example, 100 before and 90 after spawns an effect, while a target that ignores event
        // 10 gets none.
        if (oldHealth > target.currentHP) {
            Entity spawnedVFX = VFX.spawn(animationId, target.position, false, 1, this.rotation, getScaleX(), this.spawnDirection == -1, this);
            if (spawnedVFX != null) {
                // One sort step above the target, so the effect draws over it.
                spawnedVFX.sortKey = target.sortKey + 1f;
            }
        }
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPoint) {
        // Subtracting the camera point turns world bounds into screen coordinates for a 3-pixel
        // outline.
        Bitmap.drawLine(g, boundLeft - cameraPoint.x, boundTop - cameraPoint.y, boundLeft - cameraPoint.x, boundBottom - cameraPoint.y, 3, 0xFF, 0x00, 0xFF, 0xFF); //left
        Bitmap.drawLine(g, boundLeft - cameraPoint.x, boundTop - cameraPoint.y, boundRight - cameraPoint.x, boundTop - cameraPoint.y, 3, 0xFF, 0x00, 0xFF, 0xFF); //top
        Bitmap.drawLine(g, boundLeft - cameraPoint.x, boundBottom - cameraPoint.y, boundRight - cameraPoint.x, boundBottom - cameraPoint.y, 3, 0xFF, 0x00, 0xFF, 0xFF);//bottom
        Bitmap.drawLine(g, boundRight - cameraPoint.x, boundBottom - cameraPoint.y, boundRight - cameraPoint.x, boundTop - cameraPoint.y, 3, 0xFF, 0x00, 0xFF, 0xFF);//right
    }

    public String getStringAttribute(String key) {
        // Returns null when neither source has the key.
        return mapInfo.attributes.getOrDefault(key, config.attributes.get(key));
    }

    public final void setBounds(EntityMapInfo entityMapInfo) {
        // The bounds array holds left, top, right and bottom offsets from the position. For
        // example, x 100 with offsets -20 and 20 gives 80 to 120.
        boundLeft = position.x + entityMapInfo.bounds[0];
        boundRight = position.x + entityMapInfo.bounds[2];
        boundTop = position.y + entityMapInfo.bounds[1];
        boundBottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void renderBody(PolygonSpriteBatch g, Point cameraPoint) {
        collision.draw(g, cameraPoint);
    }

    @Override
    public void disposeFields() {
        // Re-entrancy guard: if super.disposeFields() calls back into disposeFields on this object, the
        // nested call returns at once instead of disposing twice.
        if (updating) {
            return;
        }

        updating = true;
        super.disposeFields();
        updating = false;
    }

    public final void applyValues(DictionaryKeyValue<String, String> attributes) {
    }

    public final void hitByDamage(GameObject target) {
        // Event 10 lets the target apply the damage itself, so this object never changes HP
        // directly.
        target.onChildEvent(10, this);
    }

    @Override
    public void takeDamage(Entity damageDealer, float bulletDamage) {
        // Replies with event 12 only when the damage dealer's subTypeId is exactly 2; on any
        // other frame the hit is ignored.
        if (damageDealer.subTypeId == 2) {

            damageDealer.onChildEvent(12, this);
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 aSwitch, String variable, float value) {
        if (variable.equalsIgnoreCase("remove")) {
            // A value of exactly 1 marks the object for removal, and any other value clears the
            // mark.
            setRemove(value == 1);
        }

    }

}
