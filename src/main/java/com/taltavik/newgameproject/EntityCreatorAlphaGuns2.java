/*
 * Builds the game's objects from map entries and adds objects made while the level runs.
 * createGameObject reads an entry into an EntityMapInfo, sends unknown textured GAMEOBJECTs to the
 * enemy path and all others through getGameObject, applies any "typeId", then register files the
 * result in PolygonMap's static tables. createCustomObject handles camera and cinematic entries.
 * The static add* helpers are the ways run-time objects reach the map's lists or the custom bullet
 * manager.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.SlowMoDrawOrder;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.HoverBoard;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game's side of map loading (PolygonMap.loadMap): turns each GAMEOBJECT, WAVE_MANAGER, WAVE,
 * SPAWNPOINT, SPAWNPOINTPLAYER and custom map entry into the game's object and puts it in the map's
 * tables.
 *
 * A GAMEOBJECT is named after its class, as the map editor names copies: "BulletSpawner.003",
 * "ExplosiveObjectBarrel2.001", "Checkpoint.002". The first entry of CLASS_NAMES the name starts
 * with picks the class (longer names before the shorter ones they start with); power-ups go by
 * their variant names (PowerUps.isPowerUpVariant). A GAMEOBJECT of no known name is an enemy
 * (EnemyCustomAnim) when it has a Spine skeleton ("texture"), else an invisible EmptyObject.
 *
 * A vehicle the player can ride is an enemy whose entry has "playerRide" (its facing) and "typeId", the vehicle it
 * is (PlayerManager.TransferInfo.spawnPlayerFromEnemy: 19, 21, 22, 85 a tank, 51, 52 a submarine, any other an
 * aircraft).
 *
 * Where each object goes: an object with a "parentWave" attribute waits in
 * PolygonMap.gameObjectsByName until its wave spawns it; waves go to wavesByName, spawn points to
 * otherGameObjects (WaveManager.linkWaves / linkGameObjects join them to their manager); every
 * other object is live at once (addToList). All are known by name in entitiesByName.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    /**
     * className returns the first entry a name starts with, so order decides ties.
     * "Checkpoint.002" gives "Checkpoint", and "SwitchA.001" gives "Switch". A new entry that
     * starts with an existing one must go before it.
     */
    public static final String[] CLASS_NAMES = {
            "BulletSpawner", "Checkpoint", "SafePoint", "Switch", "Parachute", "HoverBoard", "DecorationTruck",
            "ExplosiveObject", "RewardBasket", "SimpleObject", "EmptyObject", "CameraObject", "DirectionPointer",
            "ObjectSpawner", "FormationAttack", "BombSite", "BubbleGenerator", "SniperMarkerCreator",
            "EnemyDamagingObject", "CustomVFX", "TutorialPanel", "TutorialMessage", "HelpText", "SlowMoDrawOrder",
            "GlobalObject", "MusicNode", "SoundNode", "EnemyCustomAnim", "LaserNode", "Watch"
    };

    /** Type ids of the two map objects whose class takes one from its creator. */
    public static final int EXPLOSIVE_OBJECT_TYPE = 352;
    public static final int REWARD_BASKET_TYPE = 113;

    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> properties) {
        // Everything that follows reads type, name, attributes and properties from this parsed
        // EntityMapInfo.
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadFromProperties(map, properties);
        Entity entity;
        // The enemy test applies only to GAMEOBJECT entries, and the enemy is built from the raw
        // properties rather than from mapInfo.
        if (mapInfo.type.equals("GAMEOBJECT") && isEnemy(mapInfo)) {
            entity = map.createEnemyCustomAnimation(properties);
        } else {
            entity = getGameObject(map, mapInfo);
        }
        // The map's "typeId" is applied after construction, so it is the final value whatever the
        // constructor set. Text that is not an integer throws NumberFormatException and stops this
        // entry before it is registered.
        if (entity != null && mapInfo.attributes.containsKey("typeId"))
            entity.typeId = Integer.parseInt(mapInfo.attributes.get("typeId"));
        // An entry that yields no object is dropped, and nothing goes into any table.
        if (entity != null)
            register(map, entity, mapInfo);
    }

    /**
     * A new object for a map entry, by its type and for GAMEOBJECT by its class name; the wave
     * manager also calls it to rebuild the entities of a wave that plays again. Enemies need the
     * entry's properties (PolygonMap.createEnemyCustomAnimation).
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo mapInfo) {
        // The entry type is checked before the name, so a WAVE entry whose name starts with a
        // class name still becomes a Wave.
        switch (mapInfo.type) {
            case "WAVE_MANAGER":
                return new WaveManager(mapInfo, this);
            case "WAVE":
                return new Wave(mapInfo);
            case "SPAWNPOINT":
                return new WaveManagerSpawnPoint(mapInfo);
            case "SPAWNPOINTPLAYER":
                Player player = new Player(mapInfo);
                player.initFromMapInfo(mapInfo, true);
                return player;
        }
        // Power-up variants are checked before CLASS_NAMES, so a variant name that starts with one
        // of those entries still becomes PowerUps.
        if (PowerUps.isPowerUpVariant(mapInfo.name))
            return new PowerUps(mapInfo);
        switch (className(mapInfo.name)) {
            case "BulletSpawner":
                return new BulletSpawner(mapInfo);
            case "Checkpoint":
                return new Checkpoint(mapInfo);
            case "SafePoint":
                return new SafePoint(mapInfo);
            case "Switch":
                Switch_v2 sw = new Switch_v2(mapInfo);
                sw.create(); // its init reads its rules, activation and collision
                return sw;
            case "Parachute":
                return new Parachute(mapInfo);
            case "HoverBoard":
                return new HoverBoard(mapInfo);
            case "DecorationTruck":
                return new DecorationTruck(mapInfo);
            case "ExplosiveObject":
                return new ExplosiveObject(EXPLOSIVE_OBJECT_TYPE, mapInfo);
            case "RewardBasket":
                return new RewardBasket(REWARD_BASKET_TYPE, mapInfo);
            case "SimpleObject":
                return new SimpleObject(mapInfo);
            case "EmptyObject":
                return new EmptyObject(mapInfo);
            case "CameraObject":
                return new CameraObject(mapInfo);
            case "DirectionPointer":
                return new DirectionPointer(mapInfo);
            case "ObjectSpawner":
                return new ObjectSpawner(mapInfo);
            case "FormationAttack":
                return new FormationAttack(mapInfo);
            case "BombSite":
                return new BombSite(mapInfo);
            case "BubbleGenerator":
                return new BubbleGenerator(mapInfo);
            case "SniperMarkerCreator":
                return new SniperMarkerCreator(mapInfo);
            case "EnemyDamagingObject":
                return new EnemyDamagingObject(mapInfo);
            case "CustomVFX":
                return new CustomVFX(mapInfo);
            case "TutorialPanel":
                return new TutorialPanel(mapInfo);
            case "TutorialMessage":
                return new TutorialMessage(mapInfo);
            case "HelpText":
                return new HelpText(mapInfo);
            case "SlowMoDrawOrder":
                return new SlowMoDrawOrder(mapInfo);
            case "GlobalObject":
                return GlobalObject.getInstance(mapInfo);
            case "MusicNode":
                return new MusicNode(mapInfo);
            case "SoundNode":
                return new SoundNode(mapInfo);
            case "EnemyCustomAnim":
                return map.createEnemyCustomAnimation(mapInfo.properties);
            case "LaserNode":
                return new LaserNode(skeletonOf(map, mapInfo), mapInfo);
            case "Watch":
                return new Watch(skeletonOf(map, mapInfo), mapInfo);
            default:
                // This is the same test as isEnemy. createGameObject has already sent such
                // GAMEOBJECT entries to the enemy path, so this branch serves other callers, such
                // as the wave manager rebuilding a wave.
                if (mapInfo.properties != null && mapInfo.properties.containsKey("texture"))
                    return map.createEnemyCustomAnimation(mapInfo.properties);
                return new EmptyObject(mapInfo);
        }
    }

    /**
     * The Spine skeleton a map entry names, loaded as enemies load theirs
     * (PolygonMap.createEnemyCustomAnimation).
     */
    public static SkeletonResources skeletonOf(PolygonMap map, EntityMapInfo mapInfo) {
        // A separate EntityMapInfo is used only to read the skeleton's attachment path and map
        // path, leaving mapInfo untouched.
        EntityMapInfo spine = new EntityMapInfo();
        spine.loadSpineAttachment(map, mapInfo.properties);
        return map.loadSkeletonResources(spine.attachedSpinePath, spine.mapPath);
    }

    /** The entry of CLASS_NAMES that name starts with, or "" for none. */
    public static String className(String name) {
        // A null name counts as unknown, so isEnemy and getGameObject fall through to their
        // default handling.
        if (name == null)
            return "";
        for (int i = 0; i < CLASS_NAMES.length; i++) {
            if (name.startsWith(CLASS_NAMES[i]))
                return CLASS_NAMES[i];
        }
        return "";
    }

    /** A GAMEOBJECT of no known class name that has a Spine skeleton is an enemy. */
    public static boolean isEnemy(EntityMapInfo mapInfo) {
        // This must stay in step with getGameObject's default branch, which applies the same
        // texture rule.
        return className(mapInfo.name).equals("") && !PowerUps.isPowerUpVariant(mapInfo.name)
                && mapInfo.properties != null && mapInfo.properties.containsKey("texture");
    }

    /** Puts a newly read map object into the tables named in the class comment. */
    public final void register(PolygonMap map, Entity entity, EntityMapInfo mapInfo) {
        // Every entity is known by name, even one held back for its wave. A later entity with the
        // same name replaces the earlier one here.
        PolygonMap.entitiesByName.put(entity.name, entity);
        // A Wave goes into wavesByName and is also made live through addToList.
        if (entity instanceof Wave) {
            PolygonMap.wavesByName.put(entity.name, (Wave) entity);
            addToList(map, entity, entity.name, mapInfo.attributes);
        } else if (entity instanceof WaveManagerSpawnPoint) {
            // Spawn points are not added to the live lists, so they are neither drawn nor updated
            // from here.
            PolygonMap.otherGameObjects.put(entity.name, (GameObject) entity);
        } else if (entity instanceof GameObject && mapInfo.attributes.containsKey("parentWave")) {
            PolygonMap.gameObjectsByName.put(entity.name, (GameObject) entity);
        } else {
            // Players join playerQuery before they join the map's lists.
            if (entity instanceof Player)
                ViewGameplay.playerQuery.addPlayer((Player) entity);
            addToList(map, entity, entity.name, mapInfo.attributes);
        }
    }

    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> properties, String type) {
        // The position is parsed for every custom type before the switch, including CINEMATICNODE,
        // which does not use it.
        float[] position = Utility.parseFloatArray(properties.get("position"));
        switch (type) {
            case "CAMNODE":
                String attributes = properties.get("attributes");
                // The "area=" attribute is tested first, so a node with both that attribute and a
                // teleport name becomes a level-select node. toLowerCase lets "Teleport_A" match
                // as well.
                if (attributes != null && attributes.contains("area="))
                    CameraController.createLevelSelectNode(position, properties);
                else if (properties.get("name").toLowerCase().contains("teleport"))
                    CameraController.createTeleportNode(position, properties);
                else
                    CameraController.createCamNode(position, properties);
                break;
            case "CAMRECT":
                CameraController.addCameraRect(position, properties);
                break;
            case "CINEMATICNODE":
                EntityMapInfo mapInfo = new EntityMapInfo();
                mapInfo.loadFromProperties(map, properties);
                // A cinematic goes only into entitiesByName, not into the live lists, so it is
                // reached by name.
                PolygonMap.entitiesByName.put(mapInfo.name, new Cinematic(mapInfo));
                break;
            default:
                // An unknown custom type is only reported; no object is made.
                Debug.print("EntityCreatorAlphaGuns2: no object for map type " + type + ", " + properties.get("name"));
        }
    }

    /** GUI entries are the menu's own (buttons and their decorations); the gameplay creator makes none. */
    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> properties, String type) {
        // Reports the skipped entry and creates nothing.
        Debug.print("EntityCreatorAlphaGuns2: GUI entity " + type + " " + properties.get("name") + " not created");
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> properties) {
    }

    @Override
    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
    }

    // ----- adding objects made while the level runs

    /**
     * Makes an object live in the map: drawn and updated (entities), colliding (gameObjects),
     * counted as an enemy (enemies), and put into the grid once the grid exists. name and
     * attributes are those of the map entry that made it (a wave, a drone's line, a power-up's
     * section). An object already in a list is not added twice.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        if (Debug.debugMode)
            Debug.print("addToList: " + entity.name + " from " + name);
        // The contains checks make repeated calls leave each list without duplicates.
        if (!map.entities.contains(entity))
            map.entities.add(entity);
        if (entity instanceof GameObject && !map.gameObjects.contains((GameObject) entity))
            map.gameObjects.add((GameObject) entity);
        if (entity instanceof Enemy && !map.enemies.contains((Enemy) entity))
            map.enemies.add((Enemy) entity);
        // While the grid is still null during loading, neither onCreated nor the grid update runs
        // here. Once the grid exists, both run on every call, even for an entity already in all
        // the lists.
        if (map.grid != null) {
            entity.onCreated();
            map.grid.updateEntity(entity);
        }
    }

    /** A bullet or effect that draws and collides: the entity and game-object lists. */
    public static void addtoEntityAndCollisionList(PolygonMap map, GameObject object, String name) {
        // An object that is also an Enemy is added to the enemy list as well, through addToList.
        addToList(map, object, name, null);
    }

    /** An object that only draws and updates: the entity list. */
    public static void addElementEntityList(PolygonMap map, Entity entity, String name) {
        // Only the entity list is used: the object is not put into gameObjects or enemies, and
        // there is no onCreated or grid update.
        if (!map.entities.contains(entity))
            map.addEntity(entity);
    }

    /** An enemy custom bullet: updated, drawn and collided by the CustomBulletManager. */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        // The bullet goes straight into this manager's active list, skipping the allBullets
        // handoff used for player bullets.
        if (!manager.activeBullets.contains(bullet))
            manager.activeBullets.add(bullet);
    }

    /**
     * A player custom bullet: a new bullet of the CustomBulletManager, which moves it to its
     * player bullets on its next update and updates, draws and collides it from there.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        // allBullets is static, so a player bullet is queued in one list shared across all
        // managers.
        if (!CustomBulletManager.allBullets.contains(bullet))
            CustomBulletManager.allBullets.add(bullet);
    }
}
