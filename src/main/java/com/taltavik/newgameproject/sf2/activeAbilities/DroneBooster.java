/*
 * A companion drone that trails the player at a side offset, fires player bullets through a
 * BulletSpawner it owns, and removes itself after an exit animation. The constructor maps the
 * drone name to an animation prefix, and the Left and Right names share one prefix. initialize
 * then reads offsets and lerp factors from the map attributes, falling back to the booster config.
 * Each frame updateMovement eases toward the player, watches lifeTimer to start the exit, and
 * switches the spawner off or on with input blocking; handleIntEvent removes the drone when an
 * exit animation ends. spawnBulletSpawner (or recreateSpawner) has to run before updateMovement or
 * deactivate, since both call into bulletSpawner.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DroneBooster extends BoosterParent {
    public Timer lifeTimer;
    /**
     * Static, so every drone shares it: only the first drone built reads "DroneTimer", and each
     * later drone restarts the same timer.
     */
    public static Timer droneTimer;
    public float leftOffsetX, leftOffsetY, rightOffsetX, rightOffsetY;
    public float movementLerpX, movementLerpY;
    public ConfigrationAttributes configAttributes;
    public String droneType = "";
    public BulletSpawner bulletSpawner;
    public DictionaryKeyValue<String, String> spawnerProperties;

    public boolean exited;

    public float spawnScale;
    public boolean spawnerActivated; //this will tell if the spawner is activated since the spawning was added or input was last unblocked

    public DroneBooster(int type, EntityMapInfo mapInfo, String droneName) {
        super(type, mapInfo);
        BitmapCacher.loadAbilityPowerUps();
        this.mapInfo = mapInfo;
        // A name not in this list leaves droneType empty, so the animation names become "_idle",
        // "_exitRight" and "_exitLeft".
        switch (droneName) {
            case "machineGunDroneLeft":
            case "machineGunDroneRight":
                droneType = "machineGunDrone";
                break;
            case "laserDroneLeft":
            case "laserDroneRight":
                droneType = "laserDrone";
                break;
            case "chaserDroneLeft":
            case "chaserDroneRight":
                droneType = "chaserDrone";
                break;
            case "targetingDroneLeft":
            case "targetingDroneRight":
                droneType = "targettingDrone";
                break;
        }
        initialize();
    }

    @Override
    public void onCreated() {
        // An axis-aligned box centred on position; boundTop gets the smaller y value.
        this.boundLeft = position.x - collision.getWidth() / 2;
        this.boundRight = position.x + collision.getWidth() / 2;
        this.boundTop = position.y - collision.getHeight() / 2;
        this.boundBottom = position.y + collision.getHeight() / 2;
    }

    @Override
    public void deactivate() {
        lifeTimer.stop();
        bulletSpawner.setRemove(true);
        // Setting exited stops the follow lerp in updateMovement. The drone itself is removed
        // later, when handleIntEvent sees the exit track.
        playExitAnimation();
        exited = true;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void updateMovement() {
        animation.update();
        collision.updateFromSprite();

        if (!exited) {
            Player p = ViewGameplay.playerQuery.getPlayer();
            // 505050 follows the player on the left offsets, 606060 on the right ones
            if (typeId == 505050) {
                // Each frame this moves the given fraction of the remaining gap. For example, with
                // x at 100, a target of 200 and movementLerpX 0.1, x goes to 110 and then to 119.
                position.x = MathUtils.lerp(position.x, p.centerBone.getWorldX() + leftOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, p.centerBone.getWorldY() + leftOffsetY, movementLerpY);
            } else if (typeId == 606060) {
                position.x = MathUtils.lerp(position.x, p.centerBone.getWorldX() + rightOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, p.centerBone.getWorldY() + rightOffsetY, movementLerpY);
            }
        }

        // Expiry runs the same steps as deactivate. On every frame where lifeTimer reports it is
        // not enabled, the else branch marks the spawner for removal again and resets the gameplay
        // overlay again.
        if (lifeTimer.isEnabled() && lifeTimer.update()) {
            lifeTimer.stop();
            bulletSpawner.setRemove(true);
            playExitAnimation();
            exited = true;
        } else if (!lifeTimer.isEnabled()){
            bulletSpawner.setRemove(true);
            ViewGameplay.getInstance().resetOverlay();
        }

        // Input blocking disables the spawner and clears spawnerActivated, so activate() is
        // called again when input resumes.
        if(ViewGameplay.inputBlocked){
            bulletSpawner.setActivated(false);
            spawnerActivated = false;
        }
        else if(ViewGameplay.playerQuery.getPlayer().shootingEnabled &&!spawnerActivated){
            // Set before activate() so the spawner is activated only once per unblocked
            // period.
            spawnerActivated = true;
            bulletSpawner.activate();
        }
    }

    public final void spawnBulletSpawner() {
        // The spawn point is the drone position plus its side offset; any other typeId gets no
        // offset.
        float newX = position.x;
        float newY = position.y;
        EntityMapInfo mapInfo = new EntityMapInfo();
        if (typeId == 505050) {
            newX += leftOffsetX;
            newY += leftOffsetY;
        } else if (typeId == 606060) {
            newX += rightOffsetX;
            newY += rightOffsetY;
        }
        // All three scale components share one value: 0.3 unless setSpawnScale stored a non-zero
        // value.
        float scaleX = getSpawnScale();
        float scaleY = getSpawnScale();
        float scaleZ = getSpawnScale();




        DictionaryKeyValue<String, String> entityMapInfo = new DictionaryKeyValue<>();
        entityMapInfo.put("name", ("BulletSpawnerDynamicVariant_" + "Drone" + PlatformService.getUniqueId()));
        // The spawner always sits at z 9.0 with a rotation of 90 about z. These strings go through
        // loadFromProperties in the same way as a map entry.
        entityMapInfo.put("position", "(" + newX + ", " + newY + " , " + 9.0 + ")");
        entityMapInfo.put("type", "gameObject");
        entityMapInfo.put("mapPath", EntityMapInfo.lastMapPath);
        entityMapInfo.put("attributes","");
        entityMapInfo.put("scale", "(" + scaleX + ", " + scaleY + ", " + scaleZ + ")");
        entityMapInfo.put("rotation", "(0, 0, 90)");
        entityMapInfo.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");
        mapInfo.loadFromProperties(PolygonMap.getInstance(), entityMapInfo);
        // The attributes are replaced after loading, so the spawner takes its settings from
        // getSpawnerProperties rather than from the empty "attributes" entry.
        mapInfo.attributes = getSpawnerProperties();
        bulletSpawner = new BulletSpawner(mapInfo);
        //Add to PolygonMap GameObjects
        PolygonMap.getInstance().gameObjects.add(bulletSpawner);
        // These are set after the constructor and onAllObjectsCreated has run. parentBone ties the
        // spawner to this drone's root bone.
        bulletSpawner.playerBullets = true;
        bulletSpawner.onAllObjectsCreated();
        bulletSpawner.parentBone = animation.skeleton.skeleton.getRootBone();
    }

    public final float getSpawnScale(){
        // Zero counts as unset, so setSpawnScale(0) also falls back to 0.3.
        return spawnScale != 0 ? spawnScale : 0.3f;
    }

    public DictionaryKeyValue<String, String> getSpawnerProperties() {
        // A dictionary given to setSpawnerProperties takes precedence. Otherwise a new default set
        // is built on every call and is not stored, and its "parent" entry uses this drone's name
        // at the time of the call.
        if (spawnerProperties != null) {
            return spawnerProperties;
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue<>();
        dictionaryKeyValue.put("parent", name);
        dictionaryKeyValue.put("activate", "true");
        dictionaryKeyValue.put("angleRange", "90");
        dictionaryKeyValue.put("animation", "playerBullet11");
        dictionaryKeyValue.put("bulletDamage", "2");
        dictionaryKeyValue.put("bulletSpeedRange", "35");
        dictionaryKeyValue.put("isAdditiveAnim", "false");
        dictionaryKeyValue.put("parentBone", "shoot");
        dictionaryKeyValue.put("playerBullets", "true");
        dictionaryKeyValue.put("spawnInterval", "0.1");
        dictionaryKeyValue.put("simultaneousBullets", "2");
        dictionaryKeyValue.put("offsetXGap", "50");
        dictionaryKeyValue.put("offsetXNoOfBullets", "2");

        return dictionaryKeyValue;
    }

    public void initialize() {
        configAttributes = BitmapCacher.boosterConfig;
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        String animToBePlayed = droneType + "_idle";
        animation.skeleton.setLoopingByName(animToBePlayed, true);

        collision = new CollisionAABB(this);
        collision.aabb.shrinkX = 0;
        collision.aabb.shrinkY = 0;
        collision.setLayer("playerLayer");
        leftOffsetX = readFloatAttribute("LeftOffsetX");
        rightOffsetX = readFloatAttribute("RightOffsetX");
        leftOffsetY = readFloatAttribute("LeftOffsetY");
        rightOffsetY = readFloatAttribute("RightOffsetY");
        movementLerpX = readFloatAttribute("MovementLerpX");
        movementLerpY = readFloatAttribute("MovementLerpY");

        // The very large duration keeps the drone alive until deactivate runs, unless that much
        // time passes first.
        lifeTimer = new Timer(999999);
        lifeTimer.start();

        if (droneTimer == null) droneTimer = new Timer(readFloatAttribute("DroneTimer"));
        droneTimer.start();
        Player player = ViewGameplay.playerQuery.getPlayer();

        // The drone starts one collision width and one collision height away from the player, then
        // lerps into its side slot.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
    }

    public void recreateSpawner() {
        spawnBulletSpawner();
    }

    /**
     * The 505050 drone, which uses the left offsets, plays exitRight, and 606060 plays exitLeft.
     * Any other typeId starts no exit animation.
     */
    public final void playExitAnimation() {
        if (typeId == 505050) {
            animation.skeleton.setLoopingByName(droneType + "_exitRight", false);
        } else if (typeId == 606060) {
            animation.skeleton.setLoopingByName(droneType + "_exitLeft", false);
        }
    }

    public final float readFloatAttribute(String key) {
        // The map attribute wins over the booster config. If neither has the key, getOrDefault
        // yields null and Float.parseFloat throws a NullPointerException.
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key)));
    }

    public void setSpawnScale(float spawnScale) {
        this.spawnScale = spawnScale;
    }

    /**
     * The dictionary is stored by reference, and getSpawnerProperties returns it unchanged, so
     * later edits to it reach spawners created after those edits.
     */
    public void setSpawnerProperties(BoosterParent parent, DictionaryKeyValue<String, String> spawnerProperties) {
        this.spawnerProperties = spawnerProperties;
    }


    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {

    }

    @Override
    public void handleIntEvent(int trackIndex) {
        // trackIndex is compared as an animation-name id, so either exit animation finishing
        // removes the drone.
        if (PlatformService.idToString(trackIndex).equals(droneType + "_exitRight")) {
            setRemove(true);
        } else if (PlatformService.idToString(trackIndex).equals(droneType + "_exitLeft")) {
            setRemove(true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // After the base reset, the HUD is sent the message "drone".
        HUDManager.onMessage("drone");
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // The root rotation is forced back to -90 on every draw, before the skeleton and its
        // collision box are drawn at the camera offset.
        animation.skeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawSkeletonAt(g, animation.skeleton.skeleton, cameraOffset);
        collision.draw(g, cameraOffset);
    }
}
