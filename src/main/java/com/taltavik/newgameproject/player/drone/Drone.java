package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Base class for the player's drones.
 */
public abstract class Drone extends GameObject {
    /** Player that owns this drone. */
    public Player owner;
    /** Shared projectile payload reused by drone attacks. */
    public BulletData bulletData;
    /** Current usable ammo charges. */
    public int ammo;
    /** Ammo capacity restored by {@link #resetAmmo()}. */
    public int maxAmmo;
    /** Destruction visual helper when config assigns one. */
    public DieExplosions explosions;
    /** Guards against re-entrant {@link #disposeFields()}. */
    public boolean releasing =false;
    /** Loop counts of the idle and attack animations, from the drone's config. */
    public int standLoopId;
    public int attackLoopId;

    /**
     * createSkeleton is called from this constructor, before subclass field initializers run, so
     * subclasses must not rely on their own fields in it.
     */
    public Drone(Player owner, int entityIndentity, float x, float y) {
        super(entityIndentity);
        this.owner = owner;
        this.position = new Point(x, y);

        createSkeleton();
        paused=true;
        offset = new Point();
        bulletData = new BulletData();
    }

    /**
     * Adds a drone to the same map collections as other live gameplay objects.
     */
    public static void addToWorld(Player player, Drone drone, String drawingLineKey) {
        player.addDrone(drone);

        // Sorts one layer above the owner player.
        drone.sortKey = player.sortKey + 1;
        PolygonMap.getInstance().entities.add(drone);
        PolygonMap.getInstance().gameObjects.add(drone);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), drone, drawingLineKey, null);
    }

    /**
     * Aligns drone facing with the owner player.
     */
    public void copyDirectionFromPlayer() {
        spawnDirection = owner.spawnDirection;
    }

    /**
     * Indicates whether camera tracking should suppress drone attacks.
     */
    public boolean isCameraLocked() {
        return CameraController.isTracking();
    }

    /**
     * Restores the drone ammo counter to its configured capacity.
     */
    public void resetAmmo() {
        ammo = maxAmmo;
    }

    /**
     * Stores the world position used by follow and draw logic.
     */
    public void setPosition(float positionX, float positionY) {
        position.x = positionX;
        position.y = positionY;
    }

    /**
     * Moves horizontally by the supplied signed step.
     */
    public void moveHorizontal(float step) {
        // The step is scaled by animationSpeed, so a speed of 0 stops movement.
        position.x += step * animationSpeed;
    }

    /**
     * Faces the drone toward a target entity.
     */
    public void faceTarget(Entity target) {
        // Faces right when the target is level with the drone on x.
        spawnDirection = target.position.x < position.x ? -1 : 1;
    }

    /**
     * Draws the shared drone icon and ammo badge.
     */
    public void draw(PolygonSpriteBatch g, Point cp) {
        float baseX = position.x - 30;
        float baseY = position.y - 100;
        // The ammo icon sits 30 left and 100 above the drone, centred vertically on baseY; the
        // label starts 5 past its right edge.
        Bitmap.drawBitmapAt(g, BitmapCacher.droneBulletBitmap, baseX - cp.x, baseY - cp.y - BitmapCacher.droneBulletBitmap.getHeight() / 2);
        drawAmmoLabel(g, cp, baseY, baseX + BitmapCacher.droneBulletBitmap.getWidth() + 5);
    }


    /**
     * Draws a compact ammo label to the right of the drone icon.
     */
    public void drawAmmoLabel(PolygonSpriteBatch g, Point cp, float baseY, float textX) {
        String ammoText = ammo > 0 ? ammo + "" : "EMPTY";
        HUDManager.hudFont.drawTextScaled(ammoText, g, textX - cp.x, baseY - cp.y -  HUDManager.hudFont.lineHeight/2 -5, 255, 255, 255, 255, 1.5f);
    }

    public abstract void playIdleReverse();

    public abstract void playIdle();

    public abstract void createSkeleton();

    /**
     * Reads an integer attribute from the config.
     */
    public int getIntAttribute(ConfigrationAttributes config, String attributeName) {
        // Throws if the attribute is missing or not an integer.
        return Integer.parseInt(config.attributes.get(attributeName));
    }

    /**
     * Initializes optional drone destruction FX from config strings.
     */
    public void initExplosions(ConfigrationAttributes config) {
        Array<Bone> allBones = animation.skeleton.skeleton.getBones();

        if (config != null) {
            // Defaults to two blast names when config lists none; names become ids via stringToId.
            String[] randomBlastNames = config.randomBlasts != null ? Utility.splitByRegex(config.randomBlasts, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
            int[] randomBlasts = new int[randomBlastNames.length];
            for (int i = 0; i < randomBlasts.length; i++) {
                randomBlasts[i] = PlatformService.stringToId(randomBlastNames[i]);
            }

            int bigBlastEffect = config.bigBlast != null ? PlatformService.stringToId(config.bigBlast) : VFX.smallBlast;
            // A dieBlastTime of 0 is treated as unset and becomes 0.2.
            float delay = config.dieBlastTime != 0 ? config.dieBlastTime : 0.2f;

            explosions = new DieExplosions(this, randomBlasts, bigBlastEffect, delay, allBones);
        }
    }


    /**
     * Releases the explosions, the owner and the shared bullet payload.
     */
    @Override
    public void disposeFields() {
        // releaseReferences on the owner may call back into this drone; the flag returns early on
        // re-entry.
        if (releasing) return;
        releasing = true;

        //remove assosiated entity like explosions
        if (explosions != null) {
            explosions.dispose();
        }
        explosions = null;
        if (owner != null) {
            owner.disposeFields();
        }
        owner = null;

        //remoe assosiated bullet
        if (bulletData != null) bulletData.release();
        bulletData = null;


        super.disposeFields();

        releasing = false;
    }

    /**
     * Sets owner of the drone
     */
    public void setOwner(Player owner) {
        this.owner = owner;
    }

}
