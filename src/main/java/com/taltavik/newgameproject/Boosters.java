/*
 * Builds boosters and drone boosters at the player's current position and keeps the most recently
 * built one in the shared static current. Both create methods follow the same path: clear current,
 * fill a fresh EntityMapInfo from a generated property dictionary (unique name, player x/y with z
 * 9.0, unit scale, rotation (0, 0, 270)), give it a new attributes map, then construct the variant
 * picked by the id. getDroneParams reads current.name, so it must run after current holds an
 * object; createDroneBooster assigns the new drone to current before calling it. deactivateCurrent
 * acts only on whatever current holds at that moment.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * All members are static, so only one booster is tracked at a time across every caller.
 */
public class Boosters {
    /** The most recently created booster; reset to null at the start of each create call. */
    public static BoosterParent current;

    /**
     * Build a booster of the requested variant at the player's position.
     * Variants (case-insensitive):
     * <ul>
     *   <li>{@code "airstrike"} → {@link AirstrikeBooster}</li>
     *   <li>{@code "magnet"}    → {@link MagnetBooster}</li>
     *   <li>{@code "shield"}    → {@link ShieldBooster}</li>
     *   <li>{@code "laser"}     → {@link LaserBooster}</li>
     * </ul>
     *
     * @param id variant id.
     * @return the constructed booster, or null if the id is unknown.
     */
    public static BoosterParent createBooster(String id) {
        // Cleared first, so an unknown id leaves current null and the previously built booster is
        // no longer reachable through current or deactivateCurrent.
        current = null;
        EntityMapInfo mapInfo = new EntityMapInfo();
        // The spawn point is sampled once here; the booster does not follow later player movement
        // through this data.
        Point pos = ViewGameplay.playerQuery.getPlayer().position;
        float x = pos.x;
        float y = pos.y;
        DictionaryKeyValue<String,String> pr= new DictionaryKeyValue<>();
        // getUniqueId makes each name distinct even when the same variant is built repeatedly,
        // e.g. two "magnet" calls give two different BoosterVariant_magnet_ names.
        pr.put("name","BoosterVariant_" + id + "_"+ PlatformService.getUniqueId());
        // The position string holds the player's x and y with a fixed z of 9.0, in the tuple
        // format that loadFromProperties parses.
        pr.put("position","("+x+", "+y+" , 9.0)");
        pr.put("type","gameObject");
        pr.put("mapPath", EntityMapInfo.lastMapPath);
        pr.put("scale","("+1.0f+", "+1.0f+", "+1.0f+")");
        pr.put("rotation","(0, 0, 270)");

        // The map info must be loaded before attributes is assigned below, because the next
        // assignment replaces whatever attributes map it holds after loading.
        mapInfo.loadFromProperties(PolygonMap.getInstance(), pr);
        DictionaryKeyValue<String,String> attribs= new DictionaryKeyValue<>();

        attribs.put("enableButton","true");

        // The booster's attributes therefore contain only enableButton=true, with no per-map
        // overrides.
        mapInfo.attributes = attribs;
        // Lower-casing makes the match case-insensitive, so "Shield" and "SHIELD" both build a
        // ShieldBooster; a null id throws a NullPointerException here.
        switch (id.toLowerCase()) {
            case "airstrike":
                current  = new AirstrikeBooster(101010,mapInfo);
                break;
            case "magnet":
                current  = new MagnetBooster(202020,mapInfo);
                break;
            case "shield":
                current  = new ShieldBooster(303030,mapInfo);
                break;
            case "laser":
                current  = new LaserBooster(404040,mapInfo);
                break;
        }

        // Returns null for an unknown id, and current is null too.
        return current;
    }

    /**
     * Spawner attributes for a {@link DroneBooster} variant, parented to
     * {@link #current}. Variant ids:
     * <ul>
     *   <li>{@code chaserDroneLeft} / {@code chaserDroneRight}</li>
     *   <li>{@code laserDroneLeft} / {@code laserDroneRight}</li>
     *   <li>{@code machineGunDroneLeft} / {@code machineGunDroneRight}</li>
     *   <li>{@code targetingDroneLeft} / {@code targetingDroneRight}</li>
     * </ul>
     * Unknown ids return {@code null}.
     */
    public static DictionaryKeyValue<String,String> getDroneParams (String droneVariantId) {
        // A new dictionary is built on each call, so every caller gets its own map to change.
        DictionaryKeyValue<String,String> droneProperties = new DictionaryKeyValue<>();

        // Unlike createBooster, this match is case-sensitive: "ChaserDroneLeft" falls to the
        // default branch.
        switch (droneVariantId) {
            case "chaserDroneLeft":
            case "chaserDroneRight":
                // Each branch reads current.name, so calling this while current is null throws a
                // NullPointerException; from createDroneBooster, current is the drone just
                // constructed.
                droneProperties.put("parent", current.name);
                droneProperties.put("activate", "true");
                droneProperties.put("angleRange", "80,90,100");
                droneProperties.put("animation", "missileChaserDrone");
                droneProperties.put("bulletDamage", "2");
                droneProperties.put("bulletSpeedRange", "15");
                droneProperties.put("isAdditiveAnim", "false");
                droneProperties.put("parentBone", "shoot");
                droneProperties.put("playerBullets", "true");
                droneProperties.put("spawnInterval", "5");
                droneProperties.put("simultaneousBullets", "3");
                droneProperties.put("isChaser", "true");
                return  droneProperties;
            // Left and Right ids share one property set per family; the side differs only through
            // the offset keys set in createDroneBooster. This family sets no "activate" key,
            // unlike the other three.
            case "laserDroneLeft":
            case "laserDroneRight":
                droneProperties.put("parent", current.name);
                droneProperties.put("angleRange", "90");
                droneProperties.put("animation", "laserBeam");
                droneProperties.put("bulletDamage", "0.05");
                droneProperties.put("bulletSpeedRange", "30");
                droneProperties.put("isAdditiveAnim", "false");
                droneProperties.put("parentBone", "shoot");
                droneProperties.put("playerBullets", "true");
                droneProperties.put("spawnInterval", "0.1");
                droneProperties.put("simultaneousBullets", "0");
                droneProperties.put("spawnLaser", "true");
                droneProperties.put("laserLenght", "2200");
                droneProperties.put("dontRotateWithParentBone", "true");
                return  droneProperties;
            case "machineGunDroneLeft":
            case "machineGunDroneRight":
                droneProperties.put("parent", current.name);
                droneProperties.put("activate", "true");
                droneProperties.put("angleRange", "90");
                droneProperties.put("animation", "playerBulletMGDrone");
                droneProperties.put("bulletDamage", "0.3");
                droneProperties.put("bulletSpeedRange", "35");
                droneProperties.put("isAdditiveAnim", "false");
                droneProperties.put("parentBone", "shoot");
                droneProperties.put("playerBullets", "true");
                droneProperties.put("spawnInterval", "0.1");
                droneProperties.put("simultaneousBullets", "2");
                // Only the machine-gun set carries the offsetXGap and offsetXNoOfBullets keys.
                droneProperties.put("offsetXGap", "30");
                droneProperties.put("offsetXNoOfBullets", "2");
                return  droneProperties;
            case "targetingDroneLeft":
            case "targetingDroneRight":
                droneProperties.put("parent", current.name);
                droneProperties.put("activate", "true");
                // Only the targeting set carries activationTimer, targetNearestEnemy and
                // maxNoOfBullets.
                droneProperties.put("activationTimer", "3");
                droneProperties.put("angleRange", "90");
                droneProperties.put("animation", "missileTargetingDrone");
                droneProperties.put("bulletDamage", "5");
                droneProperties.put("bulletSpeedRange", "20");
                droneProperties.put("isAdditiveAnim", "false");
                droneProperties.put("parentBone", "shoot");
                droneProperties.put("playerBullets", "true");
                droneProperties.put("spawnInterval", "0.2");
                droneProperties.put("simultaneousBullets", "1");
                droneProperties.put("targetNearestEnemy", "true");
                droneProperties.put("maxNoOfBullets", "5");
                return  droneProperties;
            // A null result passed to setSpawnerProperties cannot occur from createDroneBooster,
            // because its switch builds a drone only for the eight ids matched here.
            default:
                return null;
        }
    }

    /**
     * Create a {@link DroneBooster} of the requested variant with the given
     * left/right offset, then apply {@link #getDroneParams(String)} through
     * {@link DroneBooster#setSpawnerProperties} and call
     * {@link DroneBooster#recreateSpawner()}. The result is also stored in
     * {@link #current}.
     *
     * @param droneVariantId drone variant id.
     * @param offsetX        X offset from parent.
     * @param offsetY        Y offset from parent.
     * @return the configured booster, or null when the variant id is unknown.
     */
    public static DroneBooster createDroneBooster(String droneVariantId, float offsetX, float offsetY) {
        // Cleared first, as in createBooster, so an unknown id returns null and drops the earlier
        // tracked booster.
        current = null;
        EntityMapInfo mapInfo = new EntityMapInfo();
        Point pos = ViewGameplay.playerQuery.getPlayer().position;
        float x = pos.x;
        float y = pos.y;
        DictionaryKeyValue<String,String> pr= new DictionaryKeyValue<>();
        pr.put("name","BoosterVariant_" + droneVariantId + "_"+PlatformService.getUniqueId());
        pr.put("position","("+x+", "+y+" , 9.0)");
        pr.put("type","gameObject");
        pr.put("mapPath", EntityMapInfo.lastMapPath);
        pr.put("scale","("+1.0f+", "+1.0f+", "+1.0f+")");
        pr.put("rotation","(0, 0, 270)");

        mapInfo.loadFromProperties(PolygonMap.getInstance(), pr);
        // Starts empty; unlike createBooster, enableButton is not added, and only the two offset
        // keys for the chosen side are added.
        mapInfo.attributes = new DictionaryKeyValue<>();

        // Case-sensitive switch over the same eight ids as getDroneParams, so any id that builds a
        // drone also has a property set.
        switch (droneVariantId) {
            case "chaserDroneLeft":
                // Offsets are stored as strings through concatenation, e.g. offsetX 12.5f becomes
                // "12.5" under LeftOffsetX.
                mapInfo.attributes.put("LeftOffsetX",offsetX +"");
                mapInfo.attributes.put("LeftOffsetY",offsetY +"");
                // Left drones pass 505050 and right drones 606060 to the constructor. current must
                // be assigned before getDroneParams runs, because that method reads current.name
                // as the parent.
                current  = new DroneBooster(505050,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "chaserDroneRight":
                mapInfo.attributes.put("RightOffsetX",offsetX +"");
                mapInfo.attributes.put("RightOffsetY",offsetY +"");
                current  = new DroneBooster(606060,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "laserDroneLeft":
                mapInfo.attributes.put("LeftOffsetX",offsetX +"");
                mapInfo.attributes.put("LeftOffsetY",offsetY +"");
                // Only the laser drones call setSpawnScale(1f), and they do so before the spawner
                // properties are applied and the spawner is recreated.
                current  = new DroneBooster(505050,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnScale(1f);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "laserDroneRight":
                mapInfo.attributes.put("RightOffsetX",offsetX +"");
                mapInfo.attributes.put("RightOffsetY",offsetY +"");
                current  = new DroneBooster(606060,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnScale(1f);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "machineGunDroneLeft":
                mapInfo.attributes.put("LeftOffsetX",offsetX +"");
                mapInfo.attributes.put("LeftOffsetY",offsetY +"");
                current  = new DroneBooster(505050,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "machineGunDroneRight":
                mapInfo.attributes.put("RightOffsetX",offsetX +"");
                mapInfo.attributes.put("RightOffsetY",offsetY +"");
                current  = new DroneBooster(606060,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "targetingDroneLeft":
                mapInfo.attributes.put("LeftOffsetX",offsetX +"");
                mapInfo.attributes.put("LeftOffsetY",offsetY +"");
                current  = new DroneBooster(505050,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
            case "targetingDroneRight":
                mapInfo.attributes.put("RightOffsetX",offsetX +"");
                mapInfo.attributes.put("RightOffsetY",offsetY +"");
                current  = new DroneBooster(606060,mapInfo,droneVariantId);
                ((DroneBooster) current).setSpawnerProperties(current, getDroneParams(droneVariantId));
                ((DroneBooster) current).recreateSpawner();
                break;
        }
        // Casting a null current yields null, so an unknown id returns null instead of throwing.
        return (DroneBooster) current;
    }

    /** Deactivate the currently tracked booster, if any. */
    public static void deactivateCurrent() {
        // Whatever current holds receives the call, whether it came from createBooster or
        // createDroneBooster; after a create call with an unknown id, current is null and nothing
        // is deactivated.
        if (current != null) current.deactivate();
    }
}
