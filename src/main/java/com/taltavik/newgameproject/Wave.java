package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * A wave of entities spawned under a WaveManager.
 *
 * Two spawn modes are supported, selected by the "isSequence" attribute
 * (the wave's own attribute first, then falling back to the global config):
 *
 *   Random order  (isSequence = false)
 *       Each next entity is drawn from spawnPool.
 *
 *   Sequential order  (isSequence = true)
 *       Entities are spawned one after another in their "order_in_wave" order.
 *
 * In both modes the time to the next spawn is drawn from the
 * "intervalBetweenTwoObjects" range; an entity whose parent was just spawned
 * gets a zero-second timer so it appears immediately after it.
 */
public class Wave extends GameObject implements EntityLifecycleListener {

    // =========================================================================
    // CONFIGURATION DATA
    // =========================================================================

    /** Global defaults loaded once from Wave.csv; per-instance attributes override these. */
    public static ConfigrationAttributes config;

    // =========================================================================
    // SPAWN STATE
    // =========================================================================

    public boolean waitForEnemies;              // If true, the wave does not end until all spawned enemies are dead
    public String[] spawnIntervals;             // Spawn interval range: [min, max] seconds
    public boolean isSequence;                  // True: entities spawn one-by-one in sequence. False: random order from the pool.

    public boolean countsAsSurvival;                // Set by the "countAsSurvivalWave" attribute

    public int spawnedCount;                       // Number of entities spawned so far in this wave
    public Timer spawnTimer;                    // Timer for spawning the next entity
    public int currentIndex;                    // Index of the entity being spawned
    public int totalCount;                      // Total number of spawnable entities in this wave
    public int remainingCount;                  // Number of entities not yet spawned — drives wave progression
    public Entity currentEntity;         // The entity currently being spawned/processed
    public int survivalAliveCount;              // Spawned enemies not yet dead; checked when waitForEnemies is set

    // Pool of spawnable entity indices; drives selection in non-sequential mode
    public NumberPool<Integer> spawnPool;

    // =========================================================================
    // CHILD ENTITY HANDLING
    // =========================================================================

    /**
     * Maps a VFX entityId to the Entity to add once that VFX finishes.
     * Filled for type 432 entities that appear after a ray VFX.
     */
    public DictionaryKeyValue<Integer, Entity> vfxEntities;

    /**
     * Prevents recursive re-entry into disposeFields() when child objects (waveManager, endSwitches)
     * are disposed within this object's own disposeFields() body.
     */
    public boolean disposingWave = false;

    // =========================================================================
    // MISC
    // =========================================================================

    public boolean waveRunning;                  // True while the wave is running
    public float spawnScale;                     // Passed to the WaveManager when the wave begins

    // =========================================================================
    // ENTITY POOL
    // =========================================================================

    public ArrayList<Entity> entities;    // All spawnable entities in this wave

    public ArrayList<Switch_v2> endSwitches;       // Switches that are activated when this wave ends
    public int numberOfEntities;

    public int aliveCount;                      // Currently alive spawned enemies — compared against spawnLimit each tick
    public int spawnLimit;                    // Maximum number of alive enemies allowed at once
    public boolean hasSpawnLimit = false;           // True when "limitSpawnedEnemies" is set
    public WaveManager waveManager;              // The manager that owns this wave

    public Wave(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        loadConfig();
        vfxEntities = new DictionaryKeyValue<Integer, Entity>();
        loadAttributes(mapInfo.attributes);
        entities = new ArrayList<>();
        addLifecycleListener(this);
    }

    /** Clears the shared config reference. */
    public static void resetConfig() {
        config = null;
    }

    /** Loads Wave.csv once. Subsequent calls return immediately. */
    public static void loadConfig() {
        // The config is loaded once and shared by every Wave. It is only reloaded after
        // resetConfig or resetStatics clears it.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs" + "/GameObjects/Wave.csv");
    }

    // =========================================================================
    // LEVEL / ENTITY SETUP
    // =========================================================================

    /**
     * Links each entity to its parent Wave, applies the entity's wave attributes,
     * then sorts waves flagged as isSequence.
     */
    public static void attachEntities(DictionaryKeyValue entities) {
        // Entities whose parentWave names no wave in PolygonMap.waveMap keep their spawn locations
        // and scale but are not attached to any wave.
        Object[] enemeis = entities.getKeys();
        for (int i = 0; i < enemeis.length; i++) {
            Entity entity = (Entity) entities.get(enemeis[i]);
            String parentName = applyEntityConfig(entity);
            Wave parent = PolygonMap.wavesByName.get(parentName);
            if (parent != null) {
                parent.addEntity(entity);
                applyOrderInWave(entity);
                entity.onAllObjectsCreated();
            }
        }
        Iterator<String> it = PolygonMap.wavesByName.keyIterator();
        while (it.hasNext()) {
            Wave wave = PolygonMap.wavesByName.get(it.next());
            if (wave.isSequence)
                wave.sortByOrder();
        }
    }

    /** Reads the entity's spawn locations and scale, and returns the name of its parent wave. */
    public static String applyEntityConfig(Entity entity) {
        String parent = entity.mapInfo.attributes.get("parentWave");
        entity.eventParams = Utility.splitByRegex(entity.mapInfo.attributes.get("spawnlocations"), ",");
        // The scale attribute is optional, and the entity's scale is only changed when it is
        // present.
        if (entity.mapInfo.attributes.get("scale") != null) entity.setScale(Float.parseFloat(entity.mapInfo.attributes.get("scale")));
        return parent;
    }

    /** Extracts the optional "order_in_wave" integer used by sequential spawn mode. */
    public static void applyOrderInWave(Entity entity) {
        // A missing order_in_wave defaults to 0. In a sequential wave, two entities without it
        // therefore collide in sortByOrder.
        entity.orderInWave = Integer.parseInt(entity.mapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    /** Releases the shared config object. */
    public static void resetStatics() {
        // Unlike resetConfig, this also releases the loaded config before dropping the reference.
        if (config != null) config.release();
        config = null;
    }

    /** While active, a wave of a single entity only checks for its end; otherwise the timed spawn runs. */
    @Override
    public void updateMovement() {
        if (waveRunning) {
            // A one-entity wave was fully spawned by beginWave, so only the end check runs and the
            // spawn timer is never advanced.
            if (entities.size() == 1) {
                checkSequentialEnd();
            } else {
                updateTimedSpawn();
            }
        }
    }

    /** Activates all end-of-wave switches. */
    public final void activateEndSwitches() {
        if (endSwitches == null) return;
        Iterator<Switch_v2> it = endSwitches.iterator();
        while (it.hasNext()) {
            Switch_v2 s = it.next();
            s.activate();
        }
    }

    /** True once as many entities have been spawned as this wave holds. */
    public boolean isAllSpawned() {
        // A null entity list never counts as fully spawned.
        return entities != null && spawnedCount >= entities.size();
    }

    /**
     * Returns true when the wave is free to end.
     * If waitForEnemies is false, the wave always proceeds immediately.
     * If waitForEnemies is true, the wave waits until all spawned enemies are dead.
     */
    public final boolean canProceed() {
        // Zero or fewer alive enemies counts as cleared.
        return !waitForEnemies || survivalAliveCount <= 0;
    }

    /**
     * Finishes the spawn of currentEntity. Type 9992 moves straight on to the next
     * spawn (or the end check); type 432 with paused set is added after a ray VFX;
     * every other type except 44 is added to the map right away.
     */
    public final void addSpawnedEntity() {
        Entity added = null;
        // Type 9992 is never added to the map. Stopping the timer and calling advanceWave at once
        // moves straight to the next entry, so such entries cost no spawn interval.
        if (currentEntity.typeId == 9992) {
            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceWave();
            } else if (remainingCount <= 0) {
                checkWaveEnd();
            }
        } else if (currentEntity.typeId != 44) {
            // Only a paused type 432 that tracks the player on one axis gets a ray VFX. With
            // neither axis flag set, added stays null and the entity is added to the map
            // immediately.
            if (currentEntity.typeId == 432 && currentEntity.paused) {
                if (currentEntity.spawnAtPlayerX) {
                    added = VFX.spawn(VFX.rayVertical, currentEntity.position.x,
                            Utility.screenToWorldY(GameManager.screenHeight / 2.0f), 120, 5.0f, this);
                } else if (currentEntity.spawnAtPlayerY) {
                    added = VFX.spawn(VFX.rayHorizontal, Utility.screenToWorldX(GameManager.screenWidth / 2.0f),
                            currentEntity.position.y, 120, 5.0f, this);
                }
            }
            if (added != null) {
                System.out.println("Adding TO list = " + added.entityId + " currentGameEntity " + currentEntity);
                // The VFX id is used as the key. onVFX looks the entity up by this id and adds it
                // to the map once the ray finishes.
                vfxEntities.put(added.entityId, currentEntity);
            } else EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, mapInfo.name, mapInfo.attributes);
        }
    }

    /**
     * Creates spawnPool with the numeric indices of all entities in this wave.
     * Called once before the first spawn in non-sequential mode.
     */
    public final void createSpawnPool() {
        Integer array[] = new Integer[entities.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = i;
        }
        spawnPool = new NumberPool<Integer>(array);
    }

    /**
     * Picks the next entity to spawn, positions it, and schedules the following timer.
     *
     * Sequential spawn mode:
     *   Uses the running currentIndex counter.
     *
     * Otherwise:
     *   Draws the next index from spawnPool.
     *
     * Both modes scale the entity's health, resolve the spawn location,
     * position the entity, start the next timer and finish the spawn.
     */
    public final void spawnNextEntity() {
        // Sequential mode stops spawning once currentIndex reaches the list size. When isSequence
        // is true, the branch below is not reached.
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = entities.get(currentIndex);
            // Adds healthIncreaseSteps × healthIncreasePercent % of the current maxHP. For
            // example, maxHP 100 with 2 steps at 10% gives 100 + 2·100·0.1 = 120. It reads the
            // entity's current maxHP, so spawning the same object again compounds the increase.
            currentEntity.maxHP = currentEntity.maxHP + waveManager.healthIncreaseSteps * currentEntity.maxHP * (waveManager.healthIncreasePercent / 100.0f);
            if (LevelInfo.currentGameMode.bossMode && currentEntity.visible) {
                // The level-select area multiplier is applied after the step increase, and only
                // for visible entities in a health-scaling game mode. For example, 120 × 1.5 gives
                // 180.
                currentEntity.maxHP = currentEntity.maxHP * AreaInfo.levelSelectArea.healthMultiplier;
                currentEntity.setHealth(currentEntity.maxHP);
            }
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.wave = this;
            if (currentEntity.enemy != null) currentEntity.enemy.ready = true;
            currentEntity.onChildEvent(606, currentEntity);
            GameObject spawnPoint = findSpawnPoint();
            // A copy of the spawn point's Point, so the player-axis overrides below leave the
            // spawn point where it is.
            Point spawn = new Point(spawnPoint.position);
            // Line the spawn point up with the player on the tracked axis
            if (currentEntity.spawnAtPlayerX) {
                spawn.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.spawnAtPlayerY) {
                spawn.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }
            if (currentEntity.mapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawn);
                currentEntity.spawnParachute();
                if (currentEntity.enemy != null) {
                    // A parachute descent can keep an enemy off screen for a while, so its
                    // off-screen timer is set to 10 seconds.
                    currentEntity.enemy.offScreenTimer.setDurationSeconds(10.0f);
                }
            } else if (currentEntity.typeId == 9992) {
                // keeps its own position
            } else currentEntity.position.set(spawn);
            Enemy e = currentEntity.enemy;
            if (e != null) e.faceTowardPlayerOnLoad();
            currentEntity.onChildEvent(604, waveManager);

            // Start the entity on its path, if it has one
            if (currentEntity.path != null) currentEntity.path.assignEntity(currentEntity, -1);

            // 0-second timer so child entities appear immediately after their parent
            if (entities.size() > currentIndex + 1 && entities.get(currentIndex + 1).parent.equals(currentEntity)) {
                // A zero-length timer fires on the next updateTimedSpawn tick, so the child
                // follows its parent with no interval.
                spawnTimer = new Timer(0.0f);
            } else
                spawnTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(spawnIntervals[0]), Float.parseFloat(spawnIntervals[1])));
            spawnTimer.start();
            addSpawnedEntity();
        }
        // Non-sequential spawn
        else if (spawnedCount <= entities.size()) {
            currentIndex = spawnPool.getNext();
            currentEntity = entities.get(currentIndex);
            currentEntity.maxHP = currentEntity.maxHP + waveManager.healthIncreaseSteps * currentEntity.maxHP * (waveManager.healthIncreasePercent / 100.0f);
            currentEntity.currentHP = currentEntity.maxHP;
            if (LevelInfo.currentGameMode.bossMode && currentEntity.visible) {
                currentEntity.maxHP = currentEntity.maxHP * AreaInfo.levelSelectArea.healthMultiplier;
                currentEntity.setHealth(currentEntity.maxHP);
            }
            currentEntity.setRemove(false);
            currentEntity.wave = this;
            if (currentEntity.enemy != null) currentEntity.enemy.ready = true;
            currentEntity.onChildEvent(606, currentEntity);
            GameObject spawnPoint = findSpawnPoint();
            Point spawn = new Point(spawnPoint.position);

            // Line the spawn point up with the player on the tracked axis
            if (currentEntity.spawnAtPlayerX) {
                spawn.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.spawnAtPlayerY) {
                spawn.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }
            if (currentEntity.mapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawn);
                currentEntity.spawnParachute();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.offScreenTimer.setDurationSeconds(10.0f);
                }
            } else if (currentEntity.typeId == 9992) {
                // keeps its own position
            } else currentEntity.position.set(spawn);
            if (currentEntity.enemy != null) currentEntity.enemy.faceTowardPlayerOnLoad();
            currentEntity.onChildEvent(604, waveManager);
            // Start the entity on its path, if it has one
            if (currentEntity.path != null) currentEntity.path.assignEntity(currentEntity, -1);

            // 0-second timer so child entities appear immediately after their parent
            if (entities.size() > currentIndex + 1 && entities.get(currentIndex + 1).parent.equals(currentEntity)) {
                spawnTimer = new Timer(0.0f);
            } else
                spawnTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(spawnIntervals[0]), Float.parseFloat(spawnIntervals[1])));
            spawnTimer.start();
            addSpawnedEntity();
        }
    }

    /**
     * Called once the wave is over. Stops the spawn timer, activates the end switches
     * and tells the WaveManager it has ended. For a survival wave the player
     * profile is saved first; when health scaling applies and the current area is
     * unlocked, the players' states are reset and nothing else is done.
     */
    public final void onWaveFinished() {
        if (spawnTimer != null) spawnTimer.stop();
        if (countsAsSurvival) {
            // Progress is saved before either survival branch, so it happens even on the early
            // return.
            PlayerProfile.saveProgress();

            // In this case the players' states are reset and the method returns early. The score
            // is not set, the end switches do not fire, and the WaveManager's onWaveEnded is not
            // called.
            if (LevelInfo.currentGameMode.bossMode && AreaInfo.isUnlocked(PlayerProfile.getCurrentAreaId())) {
                Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
                while (it.hasNext()) {
                    Player player = it.next();
                    player.stateManager.resetState();
                }
                return;
            }
            HUDManager.setScore(waveManager.levelData.getScore());
        }
        activateEndSwitches();
        waveManager.onWaveEnded();
    }

    /**
     * Resolves the spawn location for the current entity.
     *
     * If enabled WaveManagerSpawnPoints match the entity's "spawnlocations", one of
     * them is picked: the one whose X is closest to the player when spawnAtPlayerX is
     * set, else a random one. Otherwise the same choice is made among all enabled
     * spawn points, also picking the one whose Y is closest to the player when
     * spawnAtPlayerY is set. With no spawn points at all the WaveManager is returned.
     */
    public GameObject findSpawnPoint() {
        ArrayList<WaveManagerSpawnPoint> spawnPoints = new ArrayList<>();
        // eventParams holds the names split from "spawnlocations" by applyEntityConfig. Names are
        // compared case-insensitively.
        String[] checkpoints = currentEntity.eventParams;

        // Collect all enabled spawn points matching the checkpoint names
        for (int i = 0; i < checkpoints.length; i++) {
            String checkpoint = checkpoints[i];
            for (int j = 0; j < waveManager.spawnPoints.size(); j++) {
                WaveManagerSpawnPoint sp = waveManager.spawnPoints.get(j);
                if (sp.enabled && sp.name.equalsIgnoreCase(checkpoint)) {
                    spawnPoints.add(sp);
                }
            }
        }

        int size = spawnPoints.size();
        if (size > 0) {
            // This closest-point search uses only the X axis. An entity with spawnAtPlayerY and
            // matching named points gets a random one of them.
            if (currentEntity.spawnAtPlayerX) {
                int index = -1;
                // 9999 is the starting distance. A point 9999 or more units away from the player
                // never wins this search, so the code falls through to a random pick.
                float offset = 9999;
                for (int i = 0; i < spawnPoints.size(); i++) {
                    WaveManagerSpawnPoint sp = spawnPoints.get(i);
                    float temp = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - sp.position.x);
                    if (temp < offset) {
                        offset = temp;
                        index = i;
                    }
                }
                if (index >= 0) {
                    return spawnPoints.get(index);
                }
            }

            // Return a random spawn point
            return spawnPoints.get(PlatformService.nextRandomInt(spawnPoints.size()));
        } else {
            // No matching spawn point: fall back to every enabled spawn point
            if (waveManager.spawnPoints.size() > 0 && waveManager.spawnPoints.get(0) != null) {
                ArrayList<WaveManagerSpawnPoint> waveSpawnPoints = new ArrayList<>();
                for (int j = 0; j < waveManager.spawnPoints.size(); j++) {
                    if (waveManager.spawnPoints.get(j).enabled) {
                        waveSpawnPoints.add(waveManager.spawnPoints.get(j));
                    }
                }
                if (waveSpawnPoints.size() == 0) return waveManager;
                if (currentEntity.spawnAtPlayerX) {
                    int index = -1;
                    float offset = 9999;
                    for (int i = 0; i < waveSpawnPoints.size(); i++) {
                        WaveManagerSpawnPoint sp = waveSpawnPoints.get(i);
                        float temp = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - sp.position.x);
                        if (temp < offset) {
                            offset = temp;
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        return waveSpawnPoints.get(index);
                    }
                    return waveSpawnPoints.get(PlatformService.nextRandomInt(waveSpawnPoints.size()));
                } else if (currentEntity.spawnAtPlayerY) {
                    int index = -1;
                    float offset = 9999;
                    for (int i = 0; i < waveSpawnPoints.size(); i++) {
                        WaveManagerSpawnPoint sp = waveSpawnPoints.get(i);
                        float temp = Math.abs(ViewGameplay.playerQuery.getPlayer().position.y - sp.position.y);
                        if (temp < offset) {
                            offset = temp;
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        return waveSpawnPoints.get(index);
                    }
                    return waveSpawnPoints.get(PlatformService.nextRandomInt(waveSpawnPoints.size()));
                }
                return waveSpawnPoints.get(PlatformService.nextRandomInt(waveSpawnPoints.size()));
            }
            // No spawn points at all — return the WaveManager as the fallback origin
            return waveManager;
        }
    }

    /** Increments the index and spawned count and spawns the next entity. */
    public final void advanceWave() {
        currentIndex++;
        spawnedCount++;
        // remainingCount is always recomputed from the totals and never decremented on its own.
        // With totalCount 5, the second call to advanceWave leaves spawnedCount 3 and
        // remainingCount 2.
        remainingCount = totalCount - spawnedCount;
        spawnNextEntity();
    }

    // =========================================================================
    // COLLISION / RENDER (inactive)
    // =========================================================================

    @Override
    public boolean isCollidingWith(GameObject dObj1) {
        return false;
    }

    @Override
    public void handleIntEvent(int eventID) {
    }

    @Override
    public boolean isVisibleIn(Rect cam) {
        // The wave has no visibility of its own and follows its WaveManager.
        return waveManager.isVisible;
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameID, String data) {
    }

    @Override
    public void updateLogic() {
    }

    /** Stops this wave from updating. */
    public void stopWave() {
        waveRunning = false;
    }

    /** Lets this wave update again. */
    public void resumeWave() {
        waveRunning = true;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cam) {
        boolean debugEnabled = Debug.debugMode;
        // Outside debug mode nothing is drawn.
        if (!debugEnabled) return;
        if (waveRunning && debugEnabled) {
            DebugScreenDisplay.showValue(this, Integer.valueOf(survivalAliveCount));
        }
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Ends the wave once nothing is left to spawn.
     *
     * Non-last wave: once canProceed() is true, the wave is marked for removal and finished.
     * Last wave: once canProceed() is true, or when it is the only active wave left,
     * the wave is reset and finished.
     */
    public final void checkSequentialEnd() {
        if (remainingCount <= 0) {
            // A non-last wave is removed from the map. The last wave is instead reset through
            // updatePhysics, so it stays in place.
            if (!waveManager.isLastWave && canProceed()) {
                setRemove(true);
                onWaveFinished();
            } else if (waveManager.isLastWave && canProceed()) {
                updatePhysics();
                onWaveFinished();
            } else if (waveManager.isLastWave && waveManager.activeWaves.size() == 1) {
                updatePhysics();
                onWaveFinished();
            }
        }
    }

    /**
     * Sorts the entity list by "order_in_wave" so sequential spawn fires in the
     * authored order regardless of the order entities were added during level parsing.
     */
    public final void sortByOrder() {
        Entity[] orderedArray = new Entity[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            try {
                // Every order_in_wave value must be unique and within 0..size-1. A duplicate
                // throws a RuntimeException, which is not caught here. An out-of-range value is
                // reported through GameError and leaves its slot null.
                if (orderedArray[e.orderInWave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + name + ", order:" + e.orderInWave);
                }
                orderedArray[e.orderInWave] = e;
            } catch (ArrayIndexOutOfBoundsException ex) {
                GameError.showError(name + ": invalid order_in_wave: " + e.orderInWave + ", " + e.name);
            }
        }

        // The list is rebuilt from the array, so any slot left empty becomes a null entry in
        // entities.
        entities.clear();
        for (Entity en : orderedArray) {
            entities.add(en);
        }
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public boolean isOnScreen(Rect cam) {
        return true;
    }

    /** Registers an entity as part of this wave's spawn pool. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Starts this wave: computes totalCount, prepares the spawn pool in
     * non-sequential mode, and spawns the first entity.
     */
    public void beginWave() {
        if (countsAsSurvival) {
            HUDManager.resumeHud();
        }

        totalCount = entities.size();

        // Initialize spawn pool if non-sequential
        if (!isSequence) createSpawnPool();

        // The first spawn is counted before it happens, so remainingCount already excludes it.
        // With 3 entities, spawnedCount becomes 1 and remainingCount 2, and spawnNextEntity then
        // spawns entity 0.
        spawnedCount++;
        remainingCount = totalCount - spawnedCount;
        waveRunning = true;
        waveManager.setSpawnScale(spawnScale);

        // Fire the first entity immediately
        spawnNextEntity();

    }

    /**
     * Per-tick update for timed spawn mode.
     *
     * Checks the alive-enemy limit, applies the power-up interval bonus if active,
     * advances the timer by (animationSpeed + bonus), and spawns the next entity
     * when the timer fires.
     *
     * Falls through to checkWaveEnd() when there are no remaining entities to spawn.
     */
    public final void updateTimedSpawn() {
        if (remainingCount <= 0) {
            checkWaveEnd();
        } else {
            // Hard cap: do not spawn while the alive-enemy count has hit the limit
            if (hasSpawnLimit && aliveCount >= spawnLimit) return;

            float additionOfTiming = 0;

            // The "reducePowerUpInterval" ability speeds up the spawn timer
            if (AbilityManager.isActive("reducePowerUpInterval") && waveManager.reduceIntervals) {
                additionOfTiming = ViewGameplay.playerQuery.getPlayer().powerUpIntervalBonus;
            }

            // Advance the timer; spawn on pulse
            if (spawnTimer != null && spawnTimer.advance(animationSpeed + additionOfTiming)) {
                spawnTimer.stop();
                advanceWave();
            }
        }
    }

    /**
     * Zeroes out all counters and flags and stops the spawn timer.
     */
    @Override
    public void updatePhysics() {
        totalCount = 0;
        remainingCount = 0;
        // This also rewinds currentIndex and spawnedCount, so a later beginWave starts from the
        // first entity.
        currentIndex = 0;
        spawnedCount = 0;
        waveRunning = false;
        if (spawnTimer != null) spawnTimer.stop();
    }

    // Not a hook of Entity; nothing calls it.
    public boolean isActive() {
        return false;
    }

    /**
     * Reads the interval, sequence, survival, wait and enemy limit settings from the wave's attribute map.
     * Per-instance values take priority; falls back to global config defaults.
     */
    public final void loadAttributes(DictionaryKeyValue<String, String> attributes) {
        // The wave's own attribute wins over the Wave.csv default. The value is expected as
        // "min-max" seconds, for example "1-3".
        String temp = attributes.containsKey("intervalBetweenTwoObjects") ? attributes.get("intervalBetweenTwoObjects") : config.intervalBetweenTwoObjects;
        spawnIntervals = Utility.splitByRegex(temp, "-");
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean(attributes.get("isSequence")) : config.isSequence;
        // Only the presence of countAsSurvivalWave matters; its value is ignored.
        countsAsSurvival = attributes.containsKey("countAsSurvivalWave") ? true : false;
        // waitForEnemies defaults to true, so a wave waits for its enemies unless
        // waitForEnemiesToDie is explicitly false.
        waitForEnemies = Boolean.parseBoolean(attributes.getOrDefault("waitForEnemiesToDie","true"));
        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            // This must parse as an int. It can later be overridden by the limitSpawnedEnemies
            // switch event.
            spawnLimit = Integer.parseInt(attributes.get("limitSpawnedEnemies"));
        }
    }

    @Override
    public void disposeFields() {
        // disposeFields on the WaveManager or the switches can call back into this object. The flag
        // makes such a re-entry a no-op.
        if (disposingWave) return;
        disposingWave = true;
        if (waveManager != null) waveManager.disposeFields();
        waveManager = null;
        // The timer is pulsed once before its reference is dropped.
        if (spawnTimer != null) spawnTimer.pulse();
        spawnTimer = null;
        spawnPool = null;
        if (endSwitches != null) {
            for (int i = 0; i < endSwitches.size(); i++) {
                if (endSwitches.get(i) != null) endSwitches.get(i).disposeFields();
            }
            endSwitches.clear();
        }
        endSwitches = null;

        super.disposeFields();
        // The flag is cleared afterwards, so a later disposeFields call runs in full again.
        disposingWave = false;
    }

    /** Counts alive spawned enemies: 606 is sent when an entity is spawned, 607 when it is gone. */
    @Override
    public void onChildEvent(int code, Entity child) {
        // The base handling runs first, then the counts. A 607 without a matching 606 can push
        // both counters below zero; canProceed treats zero or less as cleared.
        super.onChildEvent(code, child);
        if (code == 606) {
            survivalAliveCount++;
            aliveCount++;
        } else if (code == 607) {
            survivalAliveCount--;
            aliveCount--;
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {

    }

    @Override
    public void onEntityAdded(Entity myEntity) {

    }

    @Override
    public void onEnterPlay() {

    }

    /**
     * Wires up any end-of-wave switches. The "waveEndSwitch" attribute is a
     * comma-separated list of switch names that fire when this wave ends.
     */
    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        // Resolve end-of-wave switch references
        if (mapInfo.attributes.containsKey("waveEndSwitch")) {
            // A name missing from PolygonMap.entityMap adds a null entry. disposeFields skips null
            // entries.
            endSwitches = new ArrayList<>();
            String[] endSwitchNames = Utility.splitByRegex(mapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < endSwitchNames.length; i++) {
                Switch_v2 s = (Switch_v2) PolygonMap.entitiesByName.get(endSwitchNames[i]);
                endSwitches.add(s);
            }
        }
    }

    /**
     * Two-pass entity rebuild.
     *
     * Pass 1: replaces every non-excluded pool entry whose type is not 9992 with a freshly
     *         created instance from the WaveManager's entity creator, keeping the same list index
     *         and registering the new object in PolygonMap under its name.
     *
     * Pass 2: re-links those entities to their parents via ChildParentManager.linkToParent(),
     *         re-applies wave config and order_in_wave, then re-wires paths via PathWay.assignPaths().
     */
    public void prepareEntities() {
        int index;
        // Pass 1: replace pool entries with fresh instances
        for (int i = 0; i < this.entities.size(); i++) {
            Entity previous = this.entities.get(i);
            if (Constants.isExcludedType(previous.typeId) || previous.typeId == 9992)
                continue;
            EntityMapInfo mapInfo = previous.originalMapInfo;
            index = i;
            // Removing and re-inserting at the same index keeps the list order, so sequence order
            // and spawnPool indices stay valid.
            this.entities.remove(index);


            Entity replacement = waveManager.entityCreator.getGameObject(PolygonMap.getInstance(), mapInfo);
            this.entities.insert(index, replacement);
            // The new instance replaces the previous one under the same name, so lookups by name
            // find the instance that will be spawned.
            PolygonMap.entitiesByName.put(replacement.name, replacement); // replace the previous version in polymap
        }
        // Pass 2: re-link connections for every entity in the pool
        for (int i = 0; i < this.entities.size(); i++) {
            Entity e = this.entities.get(i);
            if (Constants.isExcludedType(e.typeId)) continue;
            if (e.typeId == 9992) continue;
            // Parents are linked in a second pass because a child's parent may only be replaced
            // later in pass 1.
            ChildParentManager.linkToParent(e);
            e.onAllObjectsCreated();
            applyEntityConfig(e);
            applyOrderInWave(e);
        }

        // Paths are assigned after both passes, so they attach to the replacement instances rather
        // than the old ones.
        PathWay.assignPaths(PolygonMap.getInstance().paths, entities);
    }

    /** Checks whether the wave has ended and, if so, removes or resets it and finishes it. */
    public final void checkWaveEnd() {
        // Non-last wave: end once all entities are spawned and enemies are cleared
        if (isAllSpawned() && !waveManager.isLastWave && canProceed()) {
            setRemove(true);
            onWaveFinished();
        }
        // Last wave: stop when all spawned and cleared
        else if (isAllSpawned() && waveManager.isLastWave && canProceed()) {
            updatePhysics();
            onWaveFinished();
        }
        // Last wave: also stop when it is the only active wave left
        else if (isAllSpawned()) {
            if (waveManager.isLastWave && waveManager.activeWaves.size() == 1) {
                updatePhysics();
                onWaveFinished();
            }
        }
    }

    @Override
    public void onVFX(VFX vfx, int id) {

        System.out.println("VFX oomplete = " + vfx.entityId + " anim " + PlatformService.getStringForHash(id));
        super.onVFX(vfx, id);
        Entity e = vfxEntities.get(Integer.valueOf(vfx.entityId));
        if (e != null) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), e, mapInfo.name, mapInfo.attributes);
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 source, String event, float param) {
        switch (event) {
            case "limitSpawnedEnemies":
                hasSpawnLimit = true;
                // The float parameter is truncated toward zero, for example 3.9 becomes 3.
                spawnLimit = (int) param;
                break;
        }
    }

}
