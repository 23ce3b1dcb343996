/*
 * Runs per-frame collision detection over static, process-wide state. That state is a layer table,
 * whose symmetric 0/1 matrix decides which layer pairs may interact, and a per-call set of pair
 * keys that stops the same two objects being handled twice in one call. checkCollisions first
 * tests the player against the bullet manager's active bullets. Then, for each grid cell listed in
 * PolygonMap.updateCells, it tests the cell's entities against secondary bullets and against each
 * other, and finally hands off to the bullet manager's own checkCollisions. Each accepted pair has
 * its contacts cleared and its shapes tested with collidesWith, and on contact gets
 * isCollidingWith in both directions. Layers must be added with addLayer before setLayerCollision
 * names them; registerDefaultLayers does both for a fixed set.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

/**
 * All members are static, so there is one shared collision state for the program, and the scratch
 * fields below are overwritten on every checkCollisions call.
 */
public class CollisionManager {
    //==================================
    //MARK: - Static Variables
    //==================================
    public static DictionaryKeyValue<String, Integer> layerIndexByName = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Color> layerColorByIndex = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, String> layerNameByIndex = new DictionaryKeyValue<>();
    /**
     * Square matrix with one row and column per layer, indexed by layer index; a 1 at [a][b] lets
     * layers a and b interact and a 0 blocks them. setLayerCollision always writes both [a][b] and
     * [b][a], so the matrix stays symmetric and the order of the two indices in the checks does
     * not matter.
     */
    public static int[][] collisionMatrix = new int[0][0];
    /**
     * Debug counters, reset to zero near the start of each checkCollisions call. collisionCount
     * counts pairs that pass the layer and duplicate checks, whether or not their shapes then
     * touch.
     */
    public static int collisionCount = 0, collisionQueries = 0;

    /**
     * Reassigned to the current cell's entity map while cells are scanned, so after a call it
     * holds the last cell visited.
     */
    public static DictionaryKeyValue<Integer, Entity> entityMap = new DictionaryKeyValue<>();
    public static HashSet<Entity> entitySet = new HashSet<>();
    /**
     * Keys from Utility.pairIndex for pairs already handled in the current call. It is cleared at
     * the start of each call, so a pair found in several cells, or in both a bullet pass and a
     * cell pass, is processed once per call.
     */
    public static DictionaryKeyValue<Integer, Integer> collidedPairs = new DictionaryKeyValue<>();
    /**
     * Keys of the current cell's entity map, read by index in the pairwise pass.
     */
    public static Object[] cellEntityIds;
    /**
     * The pair currently being tested; both references are replaced for every candidate pair.
     */
    public static GameObject firstCollider;
    public static GameObject secondCollider;
    /**
     * Holds the same array reference as PolygonMap.updateCells for the current call.
     */
    public static int [] gridCellIndices;

    //==================================
    //MARK: - PUBLIC API
    //==================================
    public static void checkCollisions() {
        // Without a camera view rectangle nothing is checked, and the counters and pair keys keep
        // their values from the previous call.
        if (CameraController.viewRect == null) return;
        long startTime = System.currentTimeMillis();
        collidedPairs.clearDic();
        if (Debug.debugMode) {
            DebugScreenDisplay.instance.clearCollisionLog();
        }
        collisionCount = 0;
        collisionQueries = 0;
        int camWidth = (int) CameraController.getWidth();
        int camHeight = (int) CameraController.getViewHeight();
        CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        // Local tallies of bullet pre-filter hits and misses, published only in debug mode.
        int missedCollisions=0, successCollisions =0;
        PolygonMap polygonMap =PolygonMap.getInstance();
        customBulletManager.initCaches();
        ArrayList<CustomBullet> bullets = customBulletManager.getActiveBullets();
        Player player = ViewGameplay.playerQuery.getPlayer();
        // initCaches and then computeSlots for the player both run before any isOverlapping call
        // in the bullet loop below.
        customBulletManager.computeSlots(player,polygonMap.cameraPosition,camWidth,camHeight);
        // For the player against each active bullet, the bullet manager's isOverlapping acts as a
        // pre-filter; a miss only increments missedCollisions and skips the layer and shape tests.
        for (int i = 0; i < bullets.size(); i++) {
            CustomBullet bullet = bullets.get(i); // read once
            firstCollider = player;
            if (customBulletManager.isOverlapping(player,bullet, polygonMap.cameraPosition,camWidth,camHeight )) {
                successCollisions++;
                secondCollider = bullet;
                // A pair proceeds only when both objects have a collision, the bullet is in play,
                // and the matrix allows the player's layer against the bullet's layer.
                if (secondCollider.collision != null && secondCollider.isInPlay() && firstCollider.collision != null && collisionMatrix[firstCollider.collision.layerIndex][secondCollider.collision.layerIndex] == 1) {
                    // Example: if the two entity ids give key K, this pass stores K and any later
                    // pair yielding K in this call is skipped.
                    int allReadyCollided = Utility.pairIndex(firstCollider.entityId, secondCollider.entityId);
                    if (!collidedPairs.containsKey(allReadyCollided)) {
                        collisionCount++;
                        if (Debug.debugMode) {
                            DebugScreenDisplay.logCollision(firstCollider, secondCollider);
                        }
                        collidedPairs.put(allReadyCollided, 1);
                        
                        // Both clearCollisionContacts calls run before the shape test on the next line, so
                        // they happen for every new pair that passes the layer check, whether or
                        // not collidesWith then reports contact.
                        firstCollider.clearCollisionContacts();
                        secondCollider.clearCollisionContacts();
                        // Only the shape test decides contact. The first collider's callback runs
                        // first, and both collisions are re-checked before the reverse callback,
                        // so it is skipped if either collision is null by then.
                        if (firstCollider.collision.collidesWith(secondCollider.collision)) {
                            firstCollider.isCollidingWith(secondCollider);
                            if (firstCollider.collision != null && secondCollider.collision != null) {
                                secondCollider.isCollidingWith(firstCollider);
                                if (firstCollider.collision != null) {
                                    Collision collision = secondCollider.collision;
                                }
                            }
                        }
                    }
                }
            }else{
                missedCollisions++;
            }
        }
        // A null updateCells skips the whole cell phase, including the enemiesInScreen and
        // bulletInScreen values below.
        gridCellIndices = PolygonMap.updateCells;
        if (gridCellIndices != null) {
            int enemyInScreen = 0, bulletInScreen = 0;
            for (int i = 0; i < gridCellIndices.length; i++) {
                // Indices below 0 or past the last grid cell are skipped, so a -1 in updateCells
                // is simply ignored.
                if (gridCellIndices[i] >= 0 && gridCellIndices[i] <= polygonMap.grid.cells.length - 1) {
                    entityMap = polygonMap.grid.getCell(gridCellIndices[i]).getEntities();
                    cellEntityIds = entityMap.getKeys();
                    entitySet = polygonMap.grid.getCell(gridCellIndices[i]).getEntitySet();
                    // The secondary bullet list is fetched again for every cell, so bulletInScreen
                    // ends with the size from the last valid cell.
                    ArrayList<CustomBullet> pitfallBullets = customBulletManager.getSecondaryBullets();
                    bulletInScreen =pitfallBullets.size();
                    Iterator<Entity> enemyItr = entitySet.iterator();
                    while (enemyItr.hasNext()){
                        // Grows once per entity per cell, so an entity present in two cells is
                        // counted twice.
                        enemyInScreen++;
                        Entity enemy = enemyItr.next();
                        // The cast requires each entity in a cell's set to be a GameObject; any
                        // other entity throws ClassCastException here.
                        firstCollider = (GameObject) enemy;
                        customBulletManager.computeSlots(enemy,polygonMap.cameraPosition,camWidth,camHeight);
                        // Each entity is paired with every secondary bullet. Pairs failing the
                        // overlap test count as misses; the rest go through the same layer,
                        // duplicate and shape steps as the player pass.
                        for (int j = 0; j < pitfallBullets.size(); j++) {
                            CustomBullet bullet =pitfallBullets.get(j); // read once
                            if (customBulletManager.isOverlapping(player,bullet, polygonMap.cameraPosition,camWidth,camHeight )) {
                                successCollisions++;
                                secondCollider = bullet;
                                if (secondCollider.collision != null && secondCollider.isInPlay() && firstCollider.collision != null && collisionMatrix[firstCollider.collision.layerIndex][secondCollider.collision.layerIndex] == 1) {
                                    int allReadyCollided = Utility.pairIndex(firstCollider.entityId, secondCollider.entityId);
                                    if (!collidedPairs.containsKey(allReadyCollided)) {
                                        collisionCount++;
                                        if (Debug.debugMode) {
                                            DebugScreenDisplay.logCollision(firstCollider, secondCollider);
                                        }
                                        collidedPairs.put(allReadyCollided, 1);
                                        
                                        firstCollider.clearCollisionContacts();
                                        secondCollider.clearCollisionContacts();
                                        if (firstCollider.collision.collidesWith(secondCollider.collision)) {
                                            firstCollider.isCollidingWith(secondCollider);
                                            if (firstCollider.collision != null && secondCollider.collision != null) {
                                                secondCollider.isCollidingWith(firstCollider);
                                                if (firstCollider.collision != null) {
                                                    Collision collision = secondCollider.collision;
                                                }
                                            }
                                        }
                                    }
                                }
                            }else{
                                missedCollisions++;
                            }
                        }
                    }
                    // Pairwise pass over the cell's entity ids: k starts at j+1, so with ids
                    // [a,b,c] the pairs are a-b, a-c and b-c, each once per cell and never an
                    // entity with itself. If all three are valid first colliders, collisionQueries
                    // rises by 3 outer plus 3 inner, giving 6.
                    for (int j = 0; j < cellEntityIds.length; j++) {
                        collisionQueries++;
                        Entity obj1 = entityMap.get((Integer) cellEntityIds[j]);
                        // The collider is the entity's gameObject field, looked up by its id key
                        // in the cell's map.
                        firstCollider = obj1.gameObject;
                        
                        // If the first entity has no collision or is out of play, its whole inner
                        // loop is skipped and those partner queries are not counted.
                        if (firstCollider.collision != null && firstCollider.isInPlay()) {
                            for (int k = j + 1; k < cellEntityIds.length; k++) {
                                collisionQueries++;
                                Entity obj2 = entityMap.get((Integer) cellEntityIds[k]);
                                secondCollider = obj2.gameObject;
                                // firstCollider.collision is re-checked for every partner because
                                // isCollidingWith callbacks from earlier partners have run since
                                // the check above.
                                if (secondCollider.collision != null && secondCollider.isInPlay() && firstCollider.collision != null && collisionMatrix[firstCollider.collision.layerIndex][secondCollider.collision.layerIndex] == 1) {
                                    int allReadyCollided = Utility.pairIndex(firstCollider.entityId, secondCollider.entityId);
                                    if (!collidedPairs.containsKey(allReadyCollided)) {
                                        collisionCount++;
                                        if (Debug.debugMode) {
                                            DebugScreenDisplay.logCollision(firstCollider, secondCollider);
                                        }
                                        collidedPairs.put(allReadyCollided, 1);
                                        
                                        firstCollider.clearCollisionContacts();
                                        secondCollider.clearCollisionContacts();
                                        if (firstCollider.collision.collidesWith(secondCollider.collision)) {
                                            firstCollider.isCollidingWith(secondCollider);
                                            if (firstCollider.collision != null && secondCollider.collision != null) {
                                                secondCollider.isCollidingWith(firstCollider);
                                                if (firstCollider.collision != null) {
                                                    Collision collision = secondCollider.collision;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Published whenever updateCells is non-null, regardless of debug mode.
            DebugScreenDisplay.setValue("enemiesInScreen", enemyInScreen);
            DebugScreenDisplay.setValue("bulletSuccess", bulletInScreen);
        }
        // After both passes, the bullet manager runs its own collision check against the camera
        // position.
        customBulletManager.checkCollisions(PolygonMap.getInstance().cameraPosition);
        long endTime = System.currentTimeMillis();
        if(Debug.debugMode){
            DebugScreenDisplay.setValue("collisionCount", collisionCount);
            DebugScreenDisplay.setValue("collisionQueries", collisionQueries);
            // Misses from the bullet pre-filters are shown as bulletEliminations, and
            // bulletSuccess here overwrites the bulletInScreen value written under the same key
            // earlier.
            DebugScreenDisplay.setValue("bulletEliminations", missedCollisions);
            DebugScreenDisplay.setValue("bulletSuccess", successCollisions);
        }
        // Elapsed wall-clock time in milliseconds from System.currentTimeMillis, published even
        // outside debug mode.
        DebugScreenDisplay.setValue("collisionTime",endTime-startTime );
    }
    
    /**
     * Registers twenty layers in order, so on an empty matrix defaultLayer gets index 0 and
     * onlyWithPlayer index 19. defaultLayer and ignoreCollisions appear in no setLayerCollision
     * call, so their rows stay all zero and they interact with nothing.
     */
    public static void registerDefaultLayers(){
        addLayer("defaultLayer", Color.RED);
        addLayer("playerLayer", Color.OLIVE);
        addLayer("playerBullet", Color.GREEN);
        addLayer("enemyLayer", Color.BLUE);
        addLayer("enemyBulletDestroyable", Color.GOLD);
        addLayer("enemyBulletNonDestroyable", Color.SALMON);
        addLayer("playerExplosion", Color.NAVY);
        addLayer("enemyExplosion", Color.FIREBRICK);
        addLayer("layerPowerUp", Color.CLEAR);
        addLayer("rideableVehicle", Color.MAGENTA);
        addLayer("switch", Color.LIME);
        addLayer("switch_with_bullet", Color.LIME);
        addLayer("environmentalDamage", Color.YELLOW);
        addLayer("bulletCollidePlatform", Color.BROWN);
        addLayer("bulletIgnorePlatform", Color.CHARTREUSE);
        addLayer("enemyRide", Color.CYAN);
        addLayer("ignoreCollisions", new Color(1, 1, 1, 0));
        addLayer("explosiveObject", Color.ROYAL);
        addLayer("switch_with_enemy", Color.GOLDENROD);
        addLayer("onlyWithPlayer",Color.OLIVE );
        
        // Each call links the first layer with every listed one in both directions, so a pair
        // listed under only one layer, such as playerLayer with enemyLayer here, still collides
        // both ways. A second registerDefaultLayers call skips the duplicate layers and rewrites
        // the same 1s, leaving the matrix unchanged.
        setLayerCollision("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet","onlyWithPlayer");
        setLayerCollision("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
        setLayerCollision("enemyLayer", "rideableVehicle", "environmentalDamage");
        setLayerCollision("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        setLayerCollision("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        setLayerCollision("layerPowerUp", "rideableVehicle");
        setLayerCollision("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet","onlyWithPlayer");
        setLayerCollision("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        setLayerCollision("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
        setLayerCollision("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        setLayerCollision("enemyExplosion", "playerLayer", "rideableVehicle");
        // explosiveObject lists itself, setting its diagonal entry so two explosive objects can
        // interact; no other default layer does this.
        setLayerCollision("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        setLayerCollision("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        setLayerCollision("switch_with_enemy","enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
    }
    
    /**
     * Clears per-call state and scratch references; layer names, colors and the collision matrix
     * are kept.
     */
    public static void deallocate() {
        entityMap.clearDic();
        collidedPairs.clearDic();
        cellEntityIds = null;
        firstCollider = secondCollider = null;
        gridCellIndices = null;
    }

    public static void addLayer(String layer, Color color) {
        // A duplicate name is logged and ignored, leaving indices, colors and the matrix
        // unchanged.
        if (layerIndexByName.containsKey(layer)) {
            Debug.log(layer + "already exists unable to create new one", (short) 2);
            return;
        }
        // The new layer's index equals the current matrix size; with 3 layers, the new one becomes
        // index 3 in all three maps.
        int length = collisionMatrix.length;
        layerIndexByName.put(layer, length);
        layerColorByIndex.put(length, color);
        layerNameByIndex.put(length, layer);
        int newLength = collisionMatrix.length + 1;
        // The matrix grows by one row and one column. Old entries are copied and the new row and
        // column start at 0, so a new layer collides with nothing until setLayerCollision links
        // it.
        int[][] newCollisionsMatrix = new int[newLength][newLength];
        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                newCollisionsMatrix[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = newCollisionsMatrix;
    }

    public static void setLayerCollision(String layer1, String... layers) {
        // Unknown names throw RuntimeException; entries already set for earlier names in the same
        // call stay set.
        Integer layer1Value = layerIndexByName.get(layer1);
        if (layer1Value == null) {
            throw new RuntimeException("CollisionManager : Layer With Name " + layer1 + " does not exists");
        }
        for (int i = 0; i < layers.length; i++) {
            Integer layer2Value = layerIndexByName.get(layers[i]);
            if (layer2Value == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + layers[i] + " does not exists");
            }
            collisionMatrix[layer1Value][layer2Value] = 1;
            collisionMatrix[layer2Value][layer1Value] = 1;
        }
    }

    public static int getLayerIndex(String layer) {
        Integer value = layerIndexByName.get(layer);
        if (value == null) {
            Debug.log("No Layer Found With Name " + layer + " setting to Default", (short) 2);
            // An unknown name falls back to defaultLayer's index after logging. If defaultLayer
            // itself was never added, the null from get is unboxed and throws
            // NullPointerException.
            return layerIndexByName.get("defaultLayer");
        }
        return value;
    }

    /**
     * An index with no entry returns Color.LIGHT_GRAY after logging, rather than null.
     */
    public static Color getLayerColor(int index) {
        Color value = layerColorByIndex.get(index);
        if (value == null) {
            Debug.log("No Layer Found With index " + index + " setting to Default", (short) 2);
            return Color.LIGHT_GRAY;
        }
        return value;
    }
    
}
