/*
 * Runs the game's bullets each frame, draws them in layered passes and pairs primary bullets
 * against secondary bullets, laser beams and rotating shields for collision callbacks. One lazily
 * created instance holds the lists and caches, while the static allBullets list queues bullets
 * that the next update moves from the active to the secondary list. Each update frees every
 * bullet's entry in a fixed visibility table and registers the bullets still visible, and render
 * draws only that registered set plus queued entities. A separate three-level grid turns positions
 * and bounds into cell indices through shared cell-size fields, so each level's grid must be set
 * up before its cell math runs. cacheTemplate stores per-animation vertex, index and texture data
 * taken from a skeleton.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class CustomBulletManager {
    /**
     * Laser beams tested against the primary bullets in checkCollisions; reset replaces the list
     * with an empty one.
     */
    public ArrayList<LaserBeam> laserBeams;
    /**
     * Visibility table of 2000 entries indexed by entityId modulo its length, with -1 marking a
     * free entry. Ids that differ by a multiple of 2000 share one entry, so only the first of them
     * registered in a frame is kept.
     */
    public int[] bulletSlots = new int[2000];
    /**
     * Divisors for the three grid levels: 2, 4 and 8 cells per side, so level 0 is the coarsest
     * and level 2 the finest.
     */
    public static final int[] gridScales = {(int) Math.pow(2, 1), (int) Math.pow(2, 2), (int) Math.pow(2, 3)};
    /**
     * Cell size and counts of the grid level last set by setupGrid; every grid method reads these
     * shared values, so they only hold for the level most recently set up.
     */
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int rows;
    /**
     * Cells covered by the bounded entity at each grid level, written by computeSlots and read by
     * isOverlapping; the initial one-element rows hold cell 0 until computeSlots runs.
     */
    public int[][] slotIndices = new int[3][1];
    public DictionaryKeyValue<Integer, CustomBullet> bulletMap;
    /**
     * Template geometry from cacheTemplate, keyed by animation id and then by skeleton slot index:
     * vertices here, quad triangle indices and textures in the next two maps.
     */
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> trailFloats;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> trailShorts;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> renderCache;
    public DictionaryKeyValue<Integer, BulletTrailMetaData> trailMetaDataMap;
    public ArrayList<Entity> activeEntities;
    /**
     * Primary bullets: updated each frame and tested against secondary bullets, lasers and
     * shields.
     */
    public ArrayList<CustomBullet> activeBullets;
    public ArrayList<CustomBullet> secondaryBullets;
    /**
     * Entities queued by addEntity; render draws their background once and then empties the list.
     */
    public ArrayList<Entity> pendingEntities;
    /**
     * Size of each slot cache and modulus for its index. It stays 0 until initCaches, and
     * getCachedSlot divides by it, so initCaches must run first.
     */
    public int capacity = 0;
    /**
     * Per-level cached cell index of a bullet, indexed by entityId modulo capacity. 0 marks an
     * empty entry, so a cached cell 0 is recomputed on every call.
     */
    public short[] slotCache0;
    public short[] slotCache1;
    public short[] slotCache2;

    public static CustomBulletManager instance = null;
    /**
     * Bullets waiting to move from the active to the secondary list; the next update performs the
     * move and empties it. Being static, it is shared by every instance.
     */
    public static ArrayList<CustomBullet> allBullets;


    /**
     * Starts with empty collections and every visibility entry free; the slot caches stay
     * unallocated until initCaches.
     */
    public CustomBulletManager() {
        reset();
    }

    /**
     * Lazily creates the shared instance on first call; update reaches the lists through it.
     */
    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    /**
     * Adds the bullet to this frame's render list only when its visibility entry is free, so
     * neither it nor another bullet mapped to the same entry is added twice in one frame.
     */
    public final void registerBullet(CustomBullet b) {
        if (bulletSlots[b.entityId % bulletSlots.length] != -1) return;
        activeEntities.add(b);
        bulletSlots[b.entityId % bulletSlots.length] = b.entityId;
        if (Debug.debugMode) {
            DebugScreenDisplay.addDrawnEntity(b);
        }
    }

    /**
     * Replaces every collection with a new empty one and frees all visibility entries. Capacity
     * and the slot caches are left as they are.
     */
    public void reset() {
        if (allBullets != null) {
            allBullets.clear();
        }
        allBullets = null;
        allBullets = new ArrayList<>();

        pendingEntities = new ArrayList<>();
        activeBullets = new ArrayList<>();
        secondaryBullets = new ArrayList<>();
        laserBeams = new ArrayList<>();
        activeEntities = new ArrayList<>();
        bulletMap = new DictionaryKeyValue<>();
        trailFloats = new DictionaryKeyValue<>();
        trailShorts = new DictionaryKeyValue<>();
        renderCache = new DictionaryKeyValue<>();
        trailMetaDataMap = new DictionaryKeyValue<>();
        trailMetaDataMap = new DictionaryKeyValue<>();
        for (int i = 0; i < bulletSlots.length; i++) {
            bulletSlots[i] = -1;
        }
    }

    public ArrayList<CustomBullet> getActiveBullets() {
        return activeBullets;
    }

    /**
     * Resets the collections and then reallocates the slot caches, so every cached cell index is
     * cleared.
     */
    public void dispose() {
        reset();
        initCaches();
    }

    /**
     * Bullets kept apart from the active bullets; each of them is checked for collisions against the active bullets.
     *
     * @return - The bullets
     */
    public ArrayList<CustomBullet> getSecondaryBullets() {
        return secondaryBullets;
    }

    /**
     * Runs one frame for both bullet lists in the same steps: free the bullet's visibility entry,
     * skip deactivated ones, bring it into play, place it in the grid, run its frame logic unless
     * the entity editor is open, then either remove it or re-register it for rendering and refresh
     * its grid placement. An exception from one bullet is logged and the loop goes on with the
     * next.
     */
    public void update() {

        // Move newly created bullets to the secondary collection
        for (int i = 0; i < allBullets.size(); i++) {
            CustomBullet b = allBullets.get(i);
            getInstance().getActiveBullets().remove(b);
            getInstance().getSecondaryBullets().add(b);
        }

        allBullets.clear();

        // The render list is rebuilt below from the bullets visible in PolygonMap.paintRect.
        activeEntities.clear();


        Iterator<CustomBullet> collectionIterator = activeBullets.iterator();

        PolygonMap.pendingCount += activeBullets.size();

        bulletMap.clear();

        PolygonMap map = PolygonMap.getInstance();

        while (collectionIterator.hasNext()) {

            CustomBullet entity = collectionIterator.next();

            if (entity == null) continue;

            // The slot is freed before the deactivated check, so entities skipped below never stay
            // registered from an earlier frame.
            bulletSlots[entity.entityId % bulletSlots.length] = -1;

            // Deactivated bullets keep their place in the list but get no update, rendering or
            // grid refresh.
            if (entity.deactivated) continue;

            if (!entity.isInPlay()) {
                entity.enterPlay();
            }


            map.updateEntityGridCells(entity);
            try{
                if(!DebugEntityEditor.editorActive){
                    entity.runFrameUpdate();
                }
            } catch (Exception e){
                e.printStackTrace();
                PlatformService.logException("BulletException", e);
            }


            if (Debug.debugMode) {
                DebugScreenDisplay.updatedEntityCount++;
                DebugScreenDisplay.addUpdatedEntity(entity);
            }
            // Removal goes through the iterator so the walk can continue; the bullet's game object
            // and its children are dropped from the map as well.
            if (entity.getRemoveOnSteam()) {
                entity.release();
                collectionIterator.remove();
                if (entity.gameObject != null) {
                    entity.gameObject.releaseChildren();
                    map.gameObjects.remove(entity.gameObject);
                }
                continue;
            }
            // Only bullets inside the paint rectangle enter this frame's render list.
            if(entity.isVisibleIn(PolygonMap.paintRect)){
                registerBullet(entity);
            }
            entity.onCreated();
            if (entity.gameObject != null) {
                map.grid.updateEntity(entity);
            }

        }

        // Secondary bullets follow the same steps; failures here are reported through GameError
        // instead of PlatformService.
        collectionIterator = secondaryBullets.iterator();
        while (collectionIterator.hasNext()) {

            CustomBullet entity = collectionIterator.next();

            if (entity == null) continue;

            bulletSlots[entity.entityId % bulletSlots.length] = -1;

            if (entity.deactivated) continue;

            if (!entity.isInPlay()) {
                entity.enterPlay();
            }


            map.updateEntityGridCells(entity);
            try{
                if(!DebugEntityEditor.editorActive){
                    entity.runFrameUpdate();
                }
            } catch (Exception e){
                e.printStackTrace();
                try {
                    GameError.logError("Exception in: " +entity);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (Debug.debugMode) {
                DebugScreenDisplay.updatedEntityCount++;
                DebugScreenDisplay.addUpdatedEntity(entity);
            }
            if (entity.getRemoveOnSteam()) {
                entity.release();
                collectionIterator.remove();
                if (entity.gameObject != null) {
                    entity.gameObject.releaseChildren();
                    map.gameObjects.remove(entity.gameObject);
                }
                continue;
            }

            if(entity.isVisibleIn(PolygonMap.paintRect)){
                registerBullet(entity);
            }

            entity.onCreated();
            if (entity.gameObject != null) {
                map.grid.updateEntity(entity);
            }

        }

    }

    /**
     * Draws in layers: debug output for mapped bullets, then backgrounds of visible bullets and
     * queued entities, then each visible bullet's bounded body and overlay, so every foreground is
     * painted over all backgrounds. Entities flagged for removal are skipped in each pass.
     */
    public void render(PolygonSpriteBatch g) {
        Iterator<Integer> keys = bulletMap.keys();
        PolygonMap map = PolygonMap.getInstance();
        // Render mapped bullets
        while (keys.hasNext()) {
            CustomBullet bullet = bulletMap.get(keys.next());

            bullet.onRenderDebug(g);
        }

        for (int i = 0; i < activeEntities.size(); i++) {
            Entity entity = activeEntities.get(i);

            if (entity.getRemoveOnSteam()) continue;

            entity.renderBackground(g, PolygonMap.getInstance().cameraPosition);
        }
        // Background render of the pending entities, which are cleared afterwards
        for (int i = 0; i < pendingEntities.size(); i++) {
            Entity entity = pendingEntities.get(i);

            if (entity.getRemoveOnSteam()) continue;

            entity.renderBackground(g, map.cameraPosition);
        }

        // Queued entities are drawn once; addEntity must queue them again for the next frame.
        pendingEntities.clear();

        for (int i = 0; i < activeEntities.size(); i++) {
            Entity entity = activeEntities.get(i);
            if (entity.getRemoveOnSteam()) continue;

            entity.renderWithBounds(g, map.cameraPosition);
            entity.renderOverlay(g, map.cameraPosition);
        }

    }

    /**
     * Keeps the template bullet's slots, posed at the origin with scale 1, under its animation id:
     * renderOverlay draws every other bullet of that animation from them.
     */
    public void cacheTemplate(int animationId, Skeleton skeleton) {
        // Only slots showing a region attachment are cached, so the slot-index keys can have gaps.
        DictionaryKeyValue<Integer, float[]> vertices = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, short[]> triangles = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, Texture> textures = new DictionaryKeyValue<>();
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            Slot slot = skeleton.getSlots().get(i);
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) slot.getAttachment();
                // clone gives the cache its own copy of the vertex array. The two triangles 0-1-2
                // and 2-3-0 cover the four corners of the region quad.
                vertices.put(i, region.updateWorldVertices(slot, false).clone());
                triangles.put(i, new short[]{0, 1, 2, 2, 3, 0});
                textures.put(i, region.getRegion().getTexture());
            }
        }
        // Replaces any entry previously cached under the same animation id.
        trailFloats.put(animationId, vertices);
        trailShorts.put(animationId, triangles);
        renderCache.put(animationId, textures);
    }

    /**
     * Allocates three zeroed caches of 800 entries, one per grid level, which clears any cached
     * cell.
     */
    public void initCaches() {
        capacity = 800;
        slotCache0 = new short[capacity];
        slotCache1 = new short[capacity];
        slotCache2 = new short[capacity];
    }

    /**
     * Computes the bounded entity's cells at all three grid levels for later isOverlapping calls,
     * which must pass the same origin and world size. Each computeCells follows its setupGrid
     * because it reads the cell size set there.
     */
    public void computeSlots(Entity boundedEntity, Point origin, int worldWidth, int worldHeight) {

        setupGrid(0, worldWidth, worldHeight);
        slotIndices[0] = computeCells(boundedEntity, origin);

        setupGrid(1, worldWidth, worldHeight);
        slotIndices[1] = computeCells(boundedEntity, origin);

        setupGrid(2, worldWidth, worldHeight);
        slotIndices[2] = computeCells(boundedEntity, origin);
    }

    /**
     * True only when e2's cell is among the bounded entity's cells at all three levels, checked
     * from coarsest to finest and stopping at the first miss. Example with world size 800 by 800
     * and origin (0,0): cells are 400, 200 and 100 wide, and e2 at (250, 150) lies in cells 0, 1
     * and 10 (2 + 1 * 8).
     */
    public boolean isOverlapping(Entity e1, Bullet e2, Point origin, int worldWidth, int worldHeight) {
        boolean shouldReturnTrue;
        for (int i = 0; i < 3; i++) {
            setupGrid(i, worldWidth, worldHeight);
            int[] slots1 = slotIndices[i];
            shouldReturnTrue = false;
            // A non-zero cached cell is returned as stored, so a moved bullet keeps its earlier
            // cell here until initCaches clears the caches.
            final int size = getCachedSlot(i, e2, origin);
            for (int n : slots1) {
                if (size == n) {
                    shouldReturnTrue = true;
                    break;
                }
            }

            if (shouldReturnTrue) {
                if (i == 2) {
                    return true;
                } else continue;
            }
            break;
        }
        return false;
    }

    /**
     * Counts are taken once at the start, so bullets added to the lists while collisions are
     * handled are not tested in this call.
     */
    public void checkCollisions(Point cameraPosition) {

        int numSecondaryBullets = secondaryBullets.size();
        int numPrimaryBullets = activeBullets.size();


        // With no secondary bullets, primary bullets are tested only while at least one laser beam
        // exists, and shields are tested once per bullet.
        if (numSecondaryBullets == 0 && laserBeams.size() > 0) { // No secondary bullets, so only the laser beams and shields can hit the primary bullets
            for (int i2 = 0; i2 < laserBeams.size(); i2++) {
                GameObject beam = laserBeams.get(i2);
                for (int j = 0; j < numPrimaryBullets; j++) {
                    CustomBullet bullet = activeBullets.get(j);

                    collideWithBullet(beam, bullet);
                    if (i2 == 0 && RotatingShield.hasInstance()) {
                        collideWithBullet(RotatingShield.getInstance(), bullet);
                    }

                    if (i2 == 0 && RotatingBouncyShield.hasInstance()) {
                        collideWithBullet(RotatingBouncyShield.getInstance(), bullet);
                    }

                    if (i2 == 0 && RotatingLaserShield.hasInstance()) {
                        collideWithBullet(RotatingLaserShield.getInstance(), bullet);
                    }

                    beam = laserBeams.get(i2);
                }
            }


        } else if (numSecondaryBullets > 0) {   // Case where the primary bullet can be collided with by a laser beam AND a secondary bullet

            // Each secondary bullet meets every primary bullet, while lasers and shields are
            // tested only while i is 0, so each primary bullet meets them once per call rather
            // than once per secondary bullet.
            for (int i = 0; i < numSecondaryBullets; i++) {
                GameObject secondaryBullet = secondaryBullets.get(i);

                // Collide the secondary bullet with each primary bullet


                for (int j = 0; j < numPrimaryBullets; j++) {
                    CustomBullet primaryBullet = activeBullets.get(j);


                    collideWithBullet(secondaryBullet, primaryBullet);
                    for (int i2 = 0; i == 0 && i2 < laserBeams.size(); i2++) {
                        collideWithBullet(laserBeams.get(i2), primaryBullet);
                    }

                    if (i == 0 && RotatingShield.hasInstance()) {
                        collideWithBullet(RotatingShield.getInstance(), primaryBullet);
                    }


                    if (i == 0 && RotatingBouncyShield.hasInstance()) {
                        collideWithBullet(RotatingBouncyShield.getInstance(), primaryBullet);
                    }

                    if (i == 0 && RotatingLaserShield.hasInstance()) {
                        collideWithBullet(RotatingLaserShield.getInstance(), primaryBullet);
                    }


                    secondaryBullet = secondaryBullets.get(i);

                }
            }
        } else {
            // Reached only with no secondary bullets and no laser beams, so the laser loop runs
            // zero times and only the shields are tested.
            for (int i = 0; i < numPrimaryBullets; i++) {
                CustomBullet primaryBullet = activeBullets.get(i);

                for (int i2 = 0; i2 < laserBeams.size(); i2++) {
                    collideWithBullet(laserBeams.get(i2), primaryBullet);
                }
                if (RotatingShield.hasInstance()) {
                    collideWithBullet(RotatingShield.getInstance(), primaryBullet);
                }

                if (RotatingBouncyShield.hasInstance()) {
                    collideWithBullet(RotatingBouncyShield.getInstance(), primaryBullet);
                }

                if (RotatingLaserShield.hasInstance()) {
                    collideWithBullet(RotatingLaserShield.getInstance(), primaryBullet);
                }
            }
        }

    }

    /**
     * Tests one pair only when the collision matrix lets the game object's layer hit the bullet's
     * layer; the reverse entry is not consulted. On contact the game object is notified first,
     * then the bullet.
     */
    public final void collideWithBullet(GameObject go, CustomBullet b) {
        if (b.collision == null) return;
        if (go.collision == null) return;
        // Only bullets in play can collide.
        if (!b.isInPlay()) return;
        if (CollisionManager.collisionMatrix[go.collision.layerIndex][b.collision.layerIndex] == 1) { // this go is set to collide with bullet
            if (go.collision.collidesWith(b.collision)) {
                go.isCollidingWith(b);
                // A handler can clear a collision, so each side is re-checked before the other is
                // notified.
                if (go.collision == null) return;
                if (b.collision != null) {
                    b.isCollidingWith(go);
                    if (go.collision == null) return;
                    if (b.collision == null) return;
                }
            }
        }
    }

    /**
     * Returns the bullet's cell at grid level ind, read from that level's cache when stored. A
     * miss computes the cell from the position relative to origin using the grid last set by
     * setupGrid and stores it. Example: cells 100 wide and high, 8 columns, position (350, 220)
     * and origin (0,0) give 3 + 2 * 8 = 19.
     */
    public final int getCachedSlot(int ind, Entity bounded, Point origin) {
        // -999 marks a cache miss; an index outside 0 to 2 leaves it set and falls through to
        // computing the cell without storing it.
        int a = -999;
        switch (ind) {
            case 0:
                if (slotCache0[bounded.entityId % capacity] != 0) {
                    a = slotCache0[bounded.entityId % capacity];
                }
                ;
                break;
            case 1:
                if (slotCache1[bounded.entityId % capacity] != 0) {
                    a = slotCache1[bounded.entityId % capacity];
                }
                ;
                break;
            case 2:
                if (slotCache2[bounded.entityId % capacity] != 0) {
                    a = slotCache2[bounded.entityId % capacity];
                }
                ;
                break;
        }

        if (a != -999) {
            return a;
        } else {
            Point b = bounded.position;
            float xD = b.x - origin.x;
            float yD = b.y - origin.y;

            // Cell index of the entity's position, relative to origin
            short value = (short) ((int) xD / cellWidth + (int) yD / cellHeight * columns);
            switch (ind) {
                case 0:
                    slotCache0[bounded.entityId % capacity] = value;
                    break;
                case 1:
                    slotCache1[bounded.entityId % capacity] = value;
                    break;
                case 2:
                    slotCache2[bounded.entityId % capacity] = value;
                    break;
            }

            return value;
        }

    }

    // Returns the indices of every grid cell that the entity's bounds overlap
    public final int[] computeCells(Entity bounded, Point origin) {

        // Offsets of the bounds corners from origin: slot1 uses left and top, slot2 left and
        // bottom, slot3 right and top.
        float minXOut = bounded.boundLeft;
        float minXIn = origin.x;
        float minYOut = bounded.boundTop;
        float minYIn = origin.y;
        float maxXOut = bounded.boundRight;
        float maxXIn = origin.x;
        float maxYOut = bounded.boundBottom;
        float maxYIn = origin.y;

        float xD = minXOut - minXIn;
        float yD = minYOut - minYIn;
        float xDR = maxXOut - maxXIn;
        float yDR = maxYOut - maxYIn;

        int slot1 = (int) xD / cellWidth + ((int) yD / cellHeight) * columns;
        int slot2 = (int) xD / cellWidth + ((int) yDR / cellHeight) * columns;
        int slot3 = (int) xDR / cellWidth + ((int) yD / cellHeight) * columns;

        // All points are in the same cell
        if (slot1 == slot2 && slot2 == slot3) {
            // Quit early, only slot1 will ever be used
            return new int[]{slot1};
        }

        // Example with cells 100 wide and high, 4 columns and origin (0,0): bounds left 150, top
        // 50, right 260, bottom 180 give slot1 1, slot2 5 and slot3 2, so a is 2, b is 2 and the
        // result is 1, 5, 2, 6, filled column by column.
        int diffXSlot = Math.abs(slot1 - slot3);
        int diffYSlot = Math.abs(slot1 - slot2);

        // Number of columns
        int a = diffXSlot + 1;
        // Number of rows
        int b = diffYSlot / columns + 1;

        int[] slots = new int[a * b];
        int index = 0;
        int offset;
        do {
            offset = slot1;
            slots[index++] = slot1;
            // Cells below in the same column
            for (int i = 1; i < b; i++) {
                offset += columns;
                slots[index++] = offset;
            }
            slot1++;
            a--;
        } while (a > 0);

        return slots;

    }

    /**
     * Sets the shared cell size and counts for grid level c. Example: world width 1001 at level 2
     * (scale 8) gives cellWidth 125 and columns 8, since both divisions truncate.
     */
    public final void setupGrid(int c, float worldWidth, float worldHeight) {
        int gridScale = gridScales[c];
        cellWidth = (int) (worldWidth / gridScale);
        cellHeight = (int) (worldHeight / gridScale);
        columns = (int) (worldWidth / cellWidth);
        rows = (int) (worldHeight / cellHeight);
    }


    /**
     * Queues an entity for a single background pass in the next render.
     */
    public void addEntity(Entity entity) {
        pendingEntities.add(entity);
    }
}
