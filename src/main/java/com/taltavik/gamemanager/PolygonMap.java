/*
 * Loads a level from one or more map files into entities, colliders, paths and name tables, then
 * runs the per-frame culling, update and draw passes over them. loadMap prepares textures,
 * loadEntityData splits each file into key-value records, and processEntityList builds objects
 * through createEntity and the creator callback before buildGrid links them by name and places
 * them in a spatial Grid. Each frame updateScene scales several camera rectangles, updates
 * entities near the view and fills activeEntities, overlayEntities and onTopEntities, which draw,
 * drawOnTopEntities and renderOnTopEntities then render. The name tables, view rectangles and cell
 * arrays are static and shared through the static instance field. unloadAll disposes that shared
 * state, while resetStatics only drops references to it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

public class PolygonMap {

    /**
     * Set by createInstance and nulled by unloadAll and resetStatics; getInstance and getCurrent
     * both return it. spawnAdditiveObjectManagers adds to this instance's entities rather than to
     * the object it is called on.
     */
    public static PolygonMap instance;
    /**
     * Marks entity ids already updated during the cell pass of updateScene, so an entity listed in
     * several update cells runs runFrameUpdate at most once per frame. It is cleared right after
     * that pass, so it is empty between frames.
     */
    public DictionaryKeyValue<Integer, Integer> spawnedThisFrame = new DictionaryKeyValue<>(); // {"<id>":1 }
    /**
     * Replaced by parseMapInfo with the MAPINFO record's attributes; createEntityFromList reads
     * levelType, cashMultiplier and xpMultiplier from it, falling back to defaults for the
     * multipliers.
     */
    public DictionaryKeyValue<String, String> mapAttributes = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Entity> entitiesByName; //Where the entities set up in the map by name will be placed
    /**
     * Passed to WaveManager.linkWaves in buildGrid, and walked by updateEntities, so it must have
     * been created by initCollections before either runs.
     */
    public static DictionaryKeyValue<String, Wave> wavesByName;
    /**
     * Passed to ChildParentManager.linkChildren and to Wave.attachEntities during buildGrid;
     * unloadAll calls disposeFields on each value before clearing it.
     */
    public static DictionaryKeyValue<String, GameObject> gameObjectsByName;
    /**
     * Passed to WaveManager.linkGameObjects in buildGrid and disposed by unloadAll in the same way
     * as the other name tables.
     */
    public static DictionaryKeyValue<String, GameObject> otherGameObjects;
    /**
     * unloadAll clears and drops each spawner's spawnedBullets list before clearing this table;
     * initCollections and resetStatics leave it as it is.
     */
    public static DictionaryKeyValue<String, BulletSpawner> bulletSpawnersByName;
    /**
     * Cache keyed by bitmap name with the file extension removed. processEntityList seeds it from
     * preloaded bitmaps named after their file, loadBitmap adds to it on a miss, and
     * disposeResources disposes every value.
     */
    public DictionaryKeyValue<String, Bitmap> bitmaps;
    /**
     * Cache used by loadFont, keyed by the exact name passed in, so repeated lookups of one name
     * share one GameFont.
     */
    public DictionaryKeyValue<String, GameFont> fonts;
    /**
     * Cache keyed by the raw path given to loadSkeletonResources, including any leading slash, so
     * two spellings of one path load twice.
     */
    public DictionaryKeyValue<String, SkeletonResources> skeletonResources;
    /**
     * updateScene walks this list every frame, locking it for the walk and removing released
     * entities through its iterator.
     */
    public LinkedList<Entity> entities; //list of all entities on the Map
    /**
     * Camera view scaled by 1.8 in updateScene; entities on screen in it are updated and its cells
     * give updateCells.
     */
    public static Rect updateRect;
    /**
     * Camera view widened by one percent over its zoomed scale; this class only sets it up each
     * frame and outlines it in debug mode.
     */
    public static Rect soundRect;
    /**
     * Scaled 1.3 in survival mode and 1.2 otherwise; this class only sets it up and outlines it in
     * debug mode.
     */
    public static Rect objectRemoveRect;
    /**
     * Scaled uniformly by 0.97 times the aspect factor, slightly inside the camera view; this
     * class only sets it up and outlines it in debug mode.
     */
    public static Rect bulletRemoveRect;
    /**
     * Camera view scaled by 1.1 without applyZoom. Entities inside it are queued for drawing, and
     * most game object queries here filter candidates by it.
     */
    public static Rect paintRect;
    /**
     * Message of the last exception caught while loading bitmaps, fonts or map files; only
     * resetStatics clears it.
     */
    public static String lastErrorMessage;
    /**
     * Cell ids from grid.getActiveCells on the last updateScene; the enemy animation queries walk
     * these cells.
     */
    public static int[] activeCells;
    /**
     * Cells covering updateRect on the last updateScene. Entities the cells hold for update get a
     * second update pass, and the nearest and random object queries search these cells.
     */
    public static int[] updateCells;
    /**
     * Cells covering paintRect; their paint entities inside paintRect are added to activeEntities
     * each frame.
     */
    public static int[] paintCells;
    /**
     * Searched by getButtonAt, which returns null while this is null.
     */
    public LinkedList<GUIButtonAbstract> buttons;
    public static GUIButtonAbstract selectedButton;
    public ArrayList<CollisionPoly> collisionPolys; //List of all colliders on this map
    public ArrayList<StaticLight> staticLights; //List of all static lights on this map
    public ArrayList<GameObject> gameObjects; //List of all game objects on this map
    public ArrayList<Entity> onTopEntities; //Entities drawn on top of the map: GUI entities and those queued by queueDrawOnTop
    public ArrayList<Enemy> enemies; //List of all enemies on this map
    public ArrayList<Entity> staticEntities; //List of static entities (like decorations)
    /**
     * Rebuilt by every updateScene from entities inside paintRect and from the paint cells, with
     * activeSlots blocking duplicates, then sorted by sortKey before drawing.
     */
    public ArrayList<Entity> activeEntities;   //List of all the Entities on the Map Screen
    /**
     * Entities flagged drawnLate that lie inside paintRect; drawn after activeEntities and guarded
     * against duplicates by lateSlots.
     */
    public ArrayList<Entity> overlayEntities;
    /**
     * Cleared at the start of every updateScene and drawn with renderOverlay after the bullets.
     */
    public ArrayList<Entity> foregroundEntities;
    public DictionaryKeyValue<String, PathWay> paths; //list of Polygonmap Paths
    /**
     * Static; unloadAll disposes each bar, while resetStatics and initCollections replace it with
     * an empty list.
     */
    public static ArrayList<GUIDataBarUpgradable> dataBars;
    /**
     * Added to touch coordinates in getButtonAt to get world coordinates and passed to drawOnTop
     * by drawOnTopEntities; resetStatics sets it to a fixed starting point.
     */
    public static Point cameraOffset;
    /**
     * These six counters are zeroed together by resetCounters, which runs at the end of loadMap
     * and before each message-queue paint.
     */
    public static int pendingScrollX;
    public static int pendingScrollY;
    public static float pendingZoom;
    public static int pendingCount;
    public static int pendingIndex;
    public static int pendingLimit;
    /**
     * Top-left corner of mapBounds after parseMapInfo; drawing and collider painting subtract it
     * from world positions.
     */
    public Point origin;
    public Point cameraPosition;
    /**
     * Starts as a very large rectangle in initCollections until parseMapInfo replaces it;
     * buildGrid sizes the grid from whatever it holds at that time.
     */
    public Rect mapBounds;
    public String[] mapFiles;
    /**
     * Stored without dots; loadBitmap appends it when a bitmap is neither packed nor present as a
     * png.
     */
    public String fileExtension;
    /**
     * Inserted between a map file's directory and the asset name when loading bitmaps, fonts and
     * skeletons.
     */
    public String subFolder;
    /**
     * Spatial index built in buildGrid; static entities, colliders and game objects are placed in
     * its cells, and all cell lookups here go through it.
     */
    public Grid grid;
    /**
     * Created at the end of processEntityList; updateGameObjects and paintMessageQueue use it, so
     * they need a map that loaded at least one record.
     */
    public MessageQueue messageQueue;
    public ArrayList<GUIButtonScrollable> scrollButtons;
    /**
     * Set by loadMap. The value 101 changes where decorations are placed, whether additive
     * managers spawn and how updateScene ends, and 102 skips texture loading and progress updates.
     */
    public int mapType;
    public int culledCount;
    /**
     * Size of activeEntities just after sorting in the last updateScene, before GUI entities are
     * moved out.
     */
    public int activeCount;

    public int totalActiveCount; //number of entities being drawn on the Map
    /**
     * Reset at each updateScene and raised in updateEntityGridCells once per occupied cell of each
     * drawnLate entity being removed.
     */
    public int removedCount = 0;
    /**
     * Indexed by entityId modulo the array length, so ids 5 and 10005 both use slot 5 and the
     * second is skipped while the first holds it during a frame.
     */
    public int[] activeSlots; //records the id of a current active entity, -1 marks a free slot
    public Set<Integer> seenIds;
    public int[] lateSlots; //same as activeSlots, for the late-drawn entities

    public Set<Integer> visitedIds;
    /**
     * The point queries overwrite it with the table of the cell they searched; disposeResources
     * releases whatever polygons it holds at that time.
     */
    public DictionaryKeyValue<Integer, CollisionPoly> polysAtPoint; // polygons of the last looked-up grid cell
    /**
     * Cleared at the start of every updateScene; disposeResources calls disposeFields on its
     * entries.
     */
    public ArrayList<Entity> dynamicEntities;
    public HashSet<String> loadedNames;
    public HashSet<Switch_v2> switches;
    /**
     * Scratch tables for pickRandomGameObject: the table removes duplicate ids seen in several
     * cells, and the id list gives an index to pick from at random.
     */
    public DictionaryKeyValue<Integer, GameObject> hitCandidates;
    public ArrayList<Integer> hitCandidateIds;
    /**
     * loadMap sets it false; while it is true, createDecorationImage skips images whose depth
     * position[2] is 18 or more.
     */
    public boolean inLoadPhase;

    /**
     * Tears down all static state and then the instance's own resources. Each static name table
     * has its values disposed before it is cleared and nulled, so after this call a lookup through
     * those tables throws NullPointerException until initCollections runs again. Bitmap packages
     * are disposed after the spawner table and before the entity tables, and the view rectangles
     * are disposed and nulled along with the cell arrays.
     */
    public static void unloadAll() {
        if (bulletSpawnersByName != null) {
            Iterator<String> keys = bulletSpawnersByName.keys();
            while (keys.hasNext()) {
                BulletSpawner spawner = bulletSpawnersByName.get(keys.next());
                if (spawner.spawnedBullets != null)
                    spawner.spawnedBullets.clear();
                spawner.spawnedBullets = null;
            }
            bulletSpawnersByName.clear();
        }
        bulletSpawnersByName = null;
        Bitmap.disposePackages();
        if (entitiesByName != null) {
            Iterator<String> keys = entitiesByName.keys();
            while (keys.hasNext()) {
                Entity entity = entitiesByName.get(keys.next());
                if (entity != null) {
                    entity.disposeFields();
                }
            }
            entitiesByName.clear();
        }
        entitiesByName = null;
        if (wavesByName != null) {
            Iterator<String> keys = wavesByName.keys();
            while (keys.hasNext()) {
                Wave wave = wavesByName.get(keys.next());
                if (wave != null) {
                    wave.disposeFields();
                }
            }
            wavesByName.clear();
        }
        wavesByName = null;
        if (gameObjectsByName != null) {
            Iterator<String> keys = gameObjectsByName.keys();
            while (keys.hasNext()) {
                GameObject gameObject = gameObjectsByName.get(keys.next());
                if (gameObject != null) {
                    gameObject.disposeFields();
                }
            }
            gameObjectsByName.clear();
        }
        gameObjectsByName = null;
        if (otherGameObjects != null) {
            Iterator<String> keys = otherGameObjects.keys();
            while (keys.hasNext()) {
                GameObject gameObject = otherGameObjects.get(keys.next());
                if (gameObject != null) {
                    gameObject.disposeFields();
                }
            }
            otherGameObjects.clear();
        }
        otherGameObjects = null;
        if (updateRect != null)
            updateRect.dispose();
        updateRect = null;
        if (soundRect != null)
            soundRect.dispose();
        soundRect = null;
        if (objectRemoveRect != null)
            objectRemoveRect.dispose();
        objectRemoveRect = null;
        if (bulletRemoveRect != null)
            bulletRemoveRect.dispose();
        bulletRemoveRect = null;
        if (paintRect != null)
            paintRect.dispose();
        paintRect = null;
        activeCells = null;
        updateCells = null;
        paintCells = null;
        if (selectedButton != null)
            selectedButton.disposeFields();
        selectedButton = null;
        if (dataBars != null) {
            for (int i = 0; i < dataBars.size(); i++) {
                if (dataBars.get(i) != null) {
                    dataBars.get(i).disposeFields();
                }
            }
            dataBars.clear();
        }
        dataBars = null;
        // instance is nulled even when disposeResources returns early because a disposal is
        // already in progress.
        if (instance != null) instance.disposeResources();
        instance = null;
    }

    /**
     * Drops references to the static tables, rectangles and cell arrays without disposing them,
     * unlike unloadAll. It installs an empty dataBars list and a fresh cameraOffset;
     * bulletSpawnersByName and the pending counters are left untouched.
     */
    public static void resetStatics() {
        entitiesByName = null;
        wavesByName = null;
        gameObjectsByName = null;
        otherGameObjects = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastErrorMessage = null;
        activeCells = null;
        updateCells = null;
        paintCells = null;
        selectedButton = null;
        dataBars = new ArrayList<>();
        cameraOffset = new Point(-2713.0f, -737.0f, 0.0f);
        instance = null;
    }


    /**
     * Replaces the static instance with a new, empty map; the previous instance is not disposed
     * here, and all collections stay null until loadMap calls initCollections.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    public static PolygonMap getInstance() {
        return instance;
    }

    public static PolygonMap getCurrent() {
        return getInstance();
    }

    public static void resetCounters() {
        pendingScrollX = 0;
        pendingScrollY = 0;
        pendingZoom = 0;
        pendingCount = 0;
        pendingIndex = 0;
        pendingLimit = 0;
    }

    /**
     * Guards disposeResources against being entered again while it runs; it is set back to false
     * at the end, so a later call runs the whole sequence again.
     */
    public boolean disposed = false;


    /**
     * Disposes or releases each owned table and list, then nulls the field. The bitmap, font,
     * skeleton and path tables have each value disposed; colliders and polysAtPoint entries are
     * released; gameObjects, onTopEntities, enemies, staticEntities, scrollButtons and
     * dynamicEntities have disposeFields called on each element. The entities, buttons and
     * activeEntities lists and seenIds are only dropped. The map cannot be updated or drawn
     * afterwards.
     */
    public void disposeResources() {

        if (this.disposed)
            return; //Prevent re-entrant disposal of the polygon map

        // Set before anything is disposed, so a call made while disposal is in progress returns at
        // once.
        this.disposed = true;

        if (this.bitmaps != null) {
            Iterator<String> keys = this.bitmaps.keys();
            while (keys.hasNext()) {
                Bitmap bitmap = this.bitmaps.get(keys.next());
                if (bitmap != null) {
                    bitmap.dispose();
                }
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;

        if (this.fonts != null) {
            Iterator<String> keys = this.fonts.keys();
            while (keys.hasNext()) {
                GameFont font = this.fonts.get(keys.next());
                if (font != null) {
                    font.dispose();
                }
            }
            this.fonts.clear();
        }
        this.fonts = null;

        if (this.skeletonResources != null) {
            Iterator<String> keys = this.skeletonResources.keys();
            while (keys.hasNext()) {
                SkeletonResources skeleton = this.skeletonResources.get(keys.next());
                if (skeleton != null) {
                    skeleton.dispose();
                }
            }
            this.skeletonResources.clear();
        }
        this.skeletonResources = null;

        this.entities = null;

        this.buttons = null;

        if (this.collisionPolys != null) {
            for (int i = 0; i < this.collisionPolys.size(); i++) {
                if (this.collisionPolys.get(i) != null) {
                    this.collisionPolys.get(i).release();
                }
            }
            this.collisionPolys.clear();
        }

        this.collisionPolys = null;

        if (this.staticLights != null) {
            this.staticLights.clear();
        }
        this.staticLights = null;

        if (this.gameObjects != null) {
            for (int i = 0; i < this.gameObjects.size(); i++) {
                if (this.gameObjects.get(i) != null) {
                    this.gameObjects.get(i).disposeFields();
                }
            }
            this.gameObjects.clear();
        }
        this.gameObjects = null;

        if (this.onTopEntities != null) {
            for (int i = 0; i < this.onTopEntities.size(); i++) {
                if (this.onTopEntities.get(i) != null) {
                    this.onTopEntities.get(i).disposeFields();
                }
            }
            this.onTopEntities.clear();
        }
        this.onTopEntities = null;

        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.size(); i++) {
                if (this.enemies.get(i) != null) {
                    this.enemies.get(i).disposeFields();
                }
            }
            this.enemies.clear();
        }
        this.enemies = null;

        if (this.staticEntities != null) {
            for (int i = 0; i < this.staticEntities.size(); i++) {
                if (this.staticEntities.get(i) != null) {
                    this.staticEntities.get(i).disposeFields();
                }
            }
            this.staticEntities.clear();
        }
        this.staticEntities = null;

        this.activeEntities = null;

        if (this.paths != null) {
            Iterator<String> keys = this.paths.keys();
            while (keys.hasNext()) {
                PathWay path = this.paths.get(keys.next());
                if (path != null) {
                    path.dispose();
                }
            }
            this.paths.clear();
        }
        this.paths = null;

        if (origin != null)
            this.origin.dispose();
        this.origin = null;

        if (cameraPosition != null)
            this.cameraPosition.dispose();
        this.cameraPosition = null;

        if (mapBounds != null)
            this.mapBounds.dispose();
        this.mapBounds = null;

        this.mapAttributes = null;

        if (grid != null)
            this.grid.release();
        this.grid = null;

        if (this.messageQueue != null)
            this.messageQueue.dispose();
        this.messageQueue = null;

        if (this.scrollButtons != null) {
            for (int i = 0; i < this.scrollButtons.size(); i++) {
                if (this.scrollButtons.get(i) != null) {
                    this.scrollButtons.get(i).disposeFields();
                }
            }
            this.scrollButtons.clear();
        }
        this.scrollButtons = null;

        this.seenIds = null;

        if (this.polysAtPoint != null) {
            Iterator<Integer> keys = this.polysAtPoint.keys();
            while (keys.hasNext()) {
                CollisionPoly poly = this.polysAtPoint.get(keys.next());
                if (poly != null) {
                    poly.release();
                }
            }
            this.polysAtPoint.clear();
        }
        this.polysAtPoint = null;

        if (this.dynamicEntities != null) {
            for (int i = 0; i < this.dynamicEntities.size(); i++) {
                if (this.dynamicEntities.get(i) != null) {
                    this.dynamicEntities.get(i).disposeFields();
                }
            }
            this.dynamicEntities.clear();
        }
        this.dynamicEntities = null;

        // By now every guarded field above is null, so a second call only assigns null again.
        this.disposed = false;
    }

    /**
     * Moves every GUI entity out of activeEntities into onTopEntities, after emptying
     * onTopEntities. The index steps back after each removal because the next element shifts
     * into the current position.
     */
    public void moveGuiEntitiesOnTop() {
        this.onTopEntities.clear();
        for (int i = 0; i < this.activeEntities.size(); i++) {
            Entity e = this.activeEntities.get(i);
            if (e.isGUI) {
                this.onTopEntities.add(e);
                this.activeEntities.removeElement(e);
                i--;
            }
        }
    }

    /**
     * Runs after loading: tells every dynamic entity, every static entity and every wave that all
     * objects now exist. Exceptions from dynamic entities are swallowed and printed only in debug
     * mode, while those from static entities and waves reach the caller. For mapType 101, when
     * there are entities and no AdditiveObjectManager yet, it adds two around the player.
     */
    public void updateEntities() {
        for (int i = 0; i < this.entities.size(); i++) {
            try {
                this.entities.get(i).onAllObjectsCreated();
            } catch (Exception e) {
                if (Debug.debugMode)
                    e.printStackTrace();
            }
        }

        for (int i = 0; i < this.staticEntities.size(); i++) {
            this.staticEntities.get(i).onAllObjectsCreated();
        }


        Iterator<String> keys = wavesByName.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Wave w = wavesByName.get(key);
            w.onAllObjectsCreated();
        }
        DecorationPolygon.updateStatics();

        // The instances check keeps repeated calls from adding another pair of managers.
        if (this.entities.size() != 0 && mapType == 101 && AdditiveObjectManager.instances.size() == 0) {
            spawnAdditiveObjectManagers();
        }
    }

    /**
     * Loads the spine attachment info, takes the skeleton from the cache or builds it, and returns
     * the data-specific animation from createEnemyAnim or else a plain EnemyCustomAnim. The result
     * is not added to any list or name table here; the caller decides where it lives.
     */
    public Entity createEnemyCustomAnimation(DictionaryKeyValue<String, String> debugInfo) {

        Debug.print("createEnemyCustomAnimation: " + debugInfo.get("name"));

        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpineAttachment(this, debugInfo);

        SkeletonResources res = this.loadSkeletonResources(
                mapInfo.attachedSpinePath, mapInfo.mapPath
        );

        EnemyCustomAnim anim = this.createEnemyAnim(res, mapInfo);
        String subType = mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        if (anim != null)
            return anim;
        else
            return new EnemyCustomAnim(res, mapInfo);
    }

    /**
     * Builds one neutral map info, with zero rotation, unit scale, full tint and empty attributes,
     * and creates two managers at the player's x and y: one at depth minus one and one at depth
     * plus one. A player at depth 10 gets managers at depths 9 and 11. ViewGameplay.playerQuery
     * must be set when this runs.
     */
    public final void spawnAdditiveObjectManagers() {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.rotation = new float[3];
        mapInfo.scale = new float[]{1, 1, 1};
        mapInfo.tint = new float[]{255, 255, 255, 255};
        mapInfo.attributes = new DictionaryKeyValue<>();
        mapInfo.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth() - 1};


        getInstance().entities.add(new AdditiveObjectManager(mapInfo));

        // position is replaced with a new array rather than changed in place, so the first array
        // stays as it was.
        mapInfo.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth() + 1};
        getInstance().entities.add(new AdditiveObjectManager(mapInfo));

    }

    public ArrayList<CustomBullet> getCustomBullets() {
        return CustomBulletManager.getInstance().getActiveBullets();
    }

    public Rect getMapBounds() {
        return this.mapBounds;
    }

    /**
     * Scans every active grid cell for live EnemyCustomAnim objects, skipping any already
     * collected from another cell. An object passes when its left or right bound lies inside the
     * camera's horizontal span: with a span of 100 to 900, bounds 50 to 150 pass on boundRight,
     * while bounds 0 to 1000 fail because neither edge lies inside.
     */
    public ArrayList<GameObject> getEnemyCustomAnimsOnScreen() {

        ArrayList<GameObject> xList = new ArrayList<>();
        for (int i = 0; i < activeCells.length; i++) {
            DictionaryKeyValue<Integer, GameObject> cellEntities = this.grid.getCell(activeCells[i]).getGameObjects();
            Iterator<Integer> keys = cellEntities.keys();
            while (keys.hasNext()) {

                Integer eID = keys.next();

                GameObject o = cellEntities.get(eID);

                if (o instanceof EnemyCustomAnim && !xList.contains(o)) {
                    // Keep only objects whose horizontal bounds touch the camera's range
                    if ((o.boundLeft >= CameraController.getLeft() && o.boundLeft <= CameraController.getRightEdge())
                            || (o.boundRight >= CameraController.getLeft() && o.boundRight <= CameraController.getRightEdge())) {

                        if (o.currentHP > 0) {
                            xList.add(cellEntities.get(eID));
                        }

                    }
                }
            }
        }

        return xList;
    }

    /**
     * Creates every list, table and rectangle a load needs, both instance and static, and resets
     * CinematicManager, so it must run before any record is parsed. mapBounds starts very large so
     * buildGrid still has bounds if no MAPINFO record replaces it, and paintRect is given type
     * 1001.
     */
    public final void initCollections() {

        this.switches = new HashSet<>();
        this.dynamicEntities = new ArrayList<>();
        dataBars = new ArrayList<>();

        bitmaps = new DictionaryKeyValue<>();
        this.fonts = new DictionaryKeyValue<>();
        this.skeletonResources = new DictionaryKeyValue<>();
        this.entities = new LinkedList<>();
        this.staticEntities = new ArrayList<>();
        this.collisionPolys = new ArrayList<>();
        this.buttons = new LinkedList<>();
        this.staticLights = new ArrayList<>();
        this.gameObjects = new ArrayList<>();
        this.activeEntities = new ArrayList<>();
        this.overlayEntities = new ArrayList<>();
        this.foregroundEntities = new ArrayList<>();
        this.onTopEntities = new ArrayList<>();
        this.seenIds = new java.util.HashSet<>();

        this.enemies = new ArrayList<>();
        entitiesByName = new DictionaryKeyValue<>();
        gameObjectsByName = new DictionaryKeyValue<>();
        wavesByName = new DictionaryKeyValue<>();
        otherGameObjects = new DictionaryKeyValue<>();
        paths = new DictionaryKeyValue<>();
        loadedNames = new HashSet<>();
        CinematicManager.reset();
        origin = new Point(0, 0);
        cameraPosition = new Point(0, 0);
        mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.setType(1001);
        scrollButtons = new ArrayList<GUIButtonScrollable>();
        this.hitCandidates = new DictionaryKeyValue<>();
        this.hitCandidateIds = new ArrayList<>();

        if (Game.isStartupDone) {
            String[] preloadedFiles = new String[]{
                    "Images/GameObjects/particleEffects/blood/",
                    "Images/GameObjects/particleEffects/decoSmokeAndSpark/",
                    "Images/GameObjects/particleEffects/explosions/",
                    "Images/GameObjects/particleEffects/fire/",
                    "Images/GameObjects/particleEffects/trail/",
            };
        } else {
            String[] preloadedFiles = new String[]{
                    "Images/GameObjects/particleEffects/test/",
            };
        }
    }

    /**
     * Runs after every record is created. It first links children to parents, paths, colliders,
     * cinematic nodes, waves and wave game objects by name, then builds the grid over mapBounds.
     * Static entities outside mapBounds are left out of the grid and only logged. Cells are
     * initialized after static entities are added and before colliders are inserted and game
     * objects placed. It ends by allocating the two 10000-entry slot arrays that updateScene
     * needs, filled with -1 to mark free slots.
     */
    public final void buildGrid() {
        ChildParentManager.linkChildren(this.entities, entitiesByName, this.staticEntities, gameObjectsByName);
        PathWay.linkPaths(paths);
        CollisionPoly.linkColliders(this.collisionPolys);
        CinematicManager.linkNodes();

        WaveManager.linkWaves(wavesByName);
        WaveManager.linkGameObjects(otherGameObjects);
        Wave.attachEntities(gameObjectsByName);

        this.grid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());
        //Adding Entities to grid if they are geometrically within bounds
        for (int i = 0; i < staticEntities.size(); i++) {
            if (staticEntities.get(i).isInRect(mapBounds)) {
                grid.addEntity(staticEntities.get(i));
            } else {
                Debug.printColored(" Ignoring  " + staticEntities.get(i).name, (short) (1), "\u001b[30m", "\u001b[46m");
            }
        }
        for (int c = 0; c < grid.cells.length; c++) {
            grid.cells[c].initialize();
        }
        for (int j = 0; j < this.collisionPolys.size(); j++) {

            grid.insert(this.collisionPolys.get(j));

        }

        for (int i = 0; i < this.gameObjects.size(); i++) {
            if (gameObjects.get(i).typeId == 9991) {
                Debug.print("This is Wrong");
            }


            // Each game object gets onCreated, has its gameObject link pointed at itself and is
            // then placed in the grid by its current bounds.
            gameObjects.get(i).onCreated();
            gameObjects.get(i).gameObject = gameObjects.get(i);
            grid.updateEntity(gameObjects.get(i));
        }

        this.activeSlots = new int[10000];
        for (int i = 0; i < activeSlots.length; i++) {
            activeSlots[i] = -1;
        }
        visitedIds = new java.util.HashSet<>();
        this.lateSlots = new int[10000];
        for (int i = 0; i < lateSlots.length; i++) {
            lateSlots[i] = -1;
        }
    }

    /**
     * Sorts activeEntities in place by ascending sortKey; the size check avoids calling the sort
     * with a high index of -1 on an empty list.
     */
    public final void sortActiveEntities() {
        if (activeEntities.size() > 0)
            quickSortEntities(0, activeEntities.size() - 1, activeEntities);
    }

    /**
     * Per-frame culling and update. It rebuilds the view rectangles from the camera and then walks
     * every map entity. On-screen entities not deactivated are updated and re-gridded, removed entities
     * are released, and the cells under the update and paint rectangles are processed. Finally it
     * sorts what will be drawn.
     */
    public void updateScene() {

        if (Debug.debugMode) {
            DebugScreenDisplay.drawnCount = 0;
            DebugScreenDisplay.drawnEntityNames.clear();
            DebugScreenDisplay.drawnEntityIds.clear();
        }

        // The frame lists start empty and are refilled below from the entity walk and the paint
        // cells.
        activeEntities.clear();
        overlayEntities.clear();
        foregroundEntities.clear();
        dynamicEntities.clear();
        culledCount = 0;

        // Without a camera view rectangle nothing can be culled, so the frame is skipped after
        // logging, leaving the frame lists empty.
        if (CameraController.viewRect == null) {
            PlatformService.logException("CamNull ", new NullPointerException());
            return;
        }


        // Each rectangle starts as the camera view, most with zoom applied, and then gets its own
        // scale factor.
        CameraController.applyViewRect(updateRect);
        CameraController.applyZoom(updateRect);
        // Shrinks the vertical scale when the viewport is inset vertically. For example, a
        // viewOffsetX of 40 gives (1280 - 80) / 1280 = 0.9375, so updateRect is scaled 1.8 by
        // about 1.69.
        float aspectRatio = (1280.0f - GameManager.viewOffsetX * 2) / 1280.0f;
        updateRect.setScale(1.8f, 1.8f * aspectRatio);

        CameraController.applyViewRect(soundRect);
        CameraController.applyZoom(soundRect);
        // soundRect keeps its zoomed scale and grows it by one percent, with the aspect factor on
        // the vertical axis.
        soundRect.setScale(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f * aspectRatio);

        CameraController.applyViewRect(objectRemoveRect);
        CameraController.applyZoom(objectRemoveRect);

        GameMode mode = LevelInfo.currentGameMode;
        if (mode != null && mode.modeId == ViewSurvival.SURVIVAL_MODE) {
            objectRemoveRect.setScale(1.3f, 1.3f * aspectRatio);
        } else {
            objectRemoveRect.setScale(1.2f, 1.2f * aspectRatio);
        }

        CameraController.applyViewRect(bulletRemoveRect);
        CameraController.applyZoom(bulletRemoveRect);
        // bulletRemoveRect is scaled equally on both axes by the aspect factor rather than only
        // vertically.
        bulletRemoveRect.setUniformScale(0.97f * aspectRatio);

        // paintRect is taken from the view without applyZoom before its 1.1 scale.
        CameraController.applyViewRect(paintRect);
        paintRect.setScale(1.1f, 1.1f * aspectRatio);

        // The cell arrays are recomputed here every frame and read later by the object queries, so
        // those queries reflect the view of the last updateScene.
        activeCells = grid.getActiveCells();

        updateCells = grid.getCellsForScale(updateRect.getScaleX(), updateRect.getScaleX());
        paintCells = grid.getCellsForScale(paintRect.getScaleX(), paintRect.getScaleY());


        // In the entity editor the update and paint rectangles are forced to the screen converted
        // to world space, and both cell lists cover exactly that area.
        if (DebugEntityEditor.editorActive) {
            float sLeft = Utility.toWorldX(0);
            float sRight = Utility.toWorldX(GameManager.screenWidth);
            float sTop = Utility.toWorldY(0);
            float sBottom = Utility.toWorldY(GameManager.screenHeight);

            float width = sRight - sLeft;
            updateRect.setUniformScale(width / updateRect.getWidth());
            paintRect.setUniformScale(width / paintRect.getWidth());
            updateRect.left = sLeft;
            updateRect.right = sRight;
            updateRect.top = sTop;
            updateRect.bottom = sBottom;
            paintRect.left = sLeft;
            paintRect.right = sRight;
            paintRect.top = sTop;
            paintRect.bottom = sBottom;
            updateCells = grid.getCellIds(sLeft, sRight, sTop, sBottom);
            paintCells = grid.getCellIds(sLeft, sRight, sTop, sBottom);


        }

        WaveManagerSpawnPoint.resetAll();
        // Using an iterator so that iter.remove() can be used during iteration
        Iterator<Entity> iter = new Iterator<Entity>(entities.getList());
        // The list stays locked during the walk and is unlocked after sorting at the end; the
        // camera check above returns before the lock is taken.
        entities.lock();

        removedCount = 0;


        while (iter.hasNext()) {
            Entity e = iter.next();
            if (e == null) {
                continue;
            }

            try {
                if (!e.drawnLate) {
                    // Frees this entity's slot so the first add this frame can take it again;
                    // slots are only freed one entity at a time, here and for static entities
                    // below.
                    activeSlots[e.entityId % activeSlots.length] = -1;
                } else {
                    lateSlots[e.entityId % lateSlots.length] = -1;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Entities that are inside the update area and not deactivated get marked, re-gridded and
            // updated here, then continue.
            if (e.isOnScreen(updateRect) && !e.deactivated) {
                // enterPlay runs once when an entity comes into the update area; the code at the
                // end of the loop calls leavePlay when it goes out.
                if (!e.isInPlay()) {
                    e.enterPlay();
                }
                this.updateEntityGridCells(e);

                // In debug mode update exceptions reach the caller; otherwise they are printed and
                // logged and the walk goes on. With the editor open, only CustomVFX entities
                // update, and only outside debug mode.
                if (Debug.debugMode) {
                    if (!DebugEntityEditor.editorActive) {
                        e.runFrameUpdate();
                    }
                } else {
                    try {
                        if (!DebugEntityEditor.editorActive) {
                            e.runFrameUpdate();
                        } else {
                            if (e instanceof CustomVFX) {
                                e.runFrameUpdate();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PlatformService.logException("EntityException", ex);
                    }

                }

                if (Debug.debugMode) {
                    DebugScreenDisplay.drawnCount++;
                    DebugScreenDisplay.showEntity(e);
                }

                // An entity that asked to be removed during its update is released and taken out
                // of the list before it can be queued for drawing; its game object's children are
                // released and the game object leaves gameObjects.
                if (e.getRemoveOnSteam()) {
                    e.release();
                    iter.remove();
                    if (e.gameObject != null) {
                        e.gameObject.releaseChildren();
                        this.gameObjects.removeElement(e.gameObject);
                    }
                    continue;
                }

                // Only entities also inside paintRect are queued for drawing, drawnLate ones into
                // overlayEntities.
                if (e.isInRect(paintRect)) {
                    if (!e.drawnLate) {
                        addToActiveEntities(e);
                    } else {
                        addToLateEntities(e);
                    }
                }

                // onCreated runs again each frame before grid reinsertion, the same steps
                // refreshEntityInGrid performs.
                e.onCreated();
                if (e.gameObject != null)
                    this.grid.updateEntity(e); //reinsert because of a potentially new position
                continue;
            }

            // Removed entities that are outside the update area also get their grid cells cleared
            // after release.
            if (e.getRemoveOnSteam()) {
                e.release();
                iter.remove();
                if (e.gameObject != null) {
                    e.gameObject.releaseChildren();
                    this.gameObjects.removeElement(e.gameObject);

                }
                // Grid cleanup comes after the release here, while entities inside the update area
                // go through updateEntityGridCells before their update.
                updateEntityGridCells(e);
                continue;
            }

            // An entity back outside the update area leaves play.
            if (e.isInPlay()) {
                e.leavePlay();
            }
            e.onCreated();
        }

        // Bullets update after all entities; cinematics update only while the editor is closed.
        CustomBulletManager.getInstance().update();

        if (!DebugEntityEditor.editorActive)
            CinematicManager.update();

        // Second pass over the entities that the update cells hold for update. Ids outside the
        // grid's range are skipped, and spawnedThisFrame stops an entity spanning several cells
        // from updating twice: one in cells 3 and 4 updates in cell 3, and in cell 4 its id is
        // already marked.
        for (int cID : updateCells) {

            if (cID < 0)
                continue;

            if (cID > (grid.cells.length - 1)) {
                continue;
            }

            GridCell gc = grid.getCell(cID);

            for (int i = 0; i < gc.getUpdateEntityCount(); i++) {
                Entity entity = gc.getUpdateEntity(i);
                entity.onCreated();
                if (entity.isInRect(updateRect) && spawnedThisFrame.get(entity.getEntityId()) == null) {
                    spawnedThisFrame.put(entity.getEntityId(), 1);
                    entity.runFrameUpdate();
                }
            }
        }
        spawnedThisFrame.clear();

        // Static entities' active slots are freed before the paint pass so each can be queued once
        // this frame.
        for (int i = 0; i < staticEntities.size(); i++) {
            Entity e = staticEntities.get(i);
            activeSlots[e.entityId % activeSlots.length] = -1;
        }
        // Paint-cell entities inside paintRect join activeEntities; the slot check drops those
        // already added by the walk above or by an earlier cell.
        for (int cID : paintCells) {

            if (cID < 0)
                continue;

            if (cID > (grid.cells.length - 1)) {
                continue;
            }

            GridCell gc = grid.getCell(cID);

            for (int i = 0; i < gc.getPaintEntityCount(); i++) {
                Entity entity = gc.getPaintEntity(i);
                if (entity.isInRect(paintRect)) {
                    addToActiveEntities(entity);
                }
            }
        }


        // Sorting happens before GUI entities are moved out, so onTopEntities receive them in
        // sorted order.
        sortActiveEntities();

        this.entities.unlock();
        // Counted before moveGuiEntitiesOnTop, so for map types other than 101 it includes GUI
        // entities.
        this.activeCount = activeEntities.size();

        // For the one mapType value, particle effects are updated instead of moving GUI entities
        // to the on-top list.
        if (mapType != 101) {
            moveGuiEntitiesOnTop();
        } else {
            ParticleEffectManager.updateAll();
        }

    }

    /**
     * Processes queued messages, then updates each on-top entity. Any that report removal are
     * dropped from the list and from the entity tables of the cells they occupy.
     */
    public void updateGameObjects() {
        this.messageQueue.update();

        for (int i = 0; i < this.onTopEntities.size(); i++) {
            Entity e = this.onTopEntities.get(i);
            e.runFrameUpdate();
            if (e.getRemoveOnSteam()) {
                this.onTopEntities.removeAt(i);
                // Only the cells' entity tables are cleaned here, keyed by the boxed id.
                if (e.gridCellIds != null) {
                    for (int j = 0; j < e.gridCellIds.length; j++) {
                        grid.getCell(e.gridCellIds[j]).getEntities().remove(e.boxedId);
                    }
                }
            }
        }


    }

    /**
     * Builds a StaticLight from the record's polygon data and registers it as a static entity and
     * by name; static entities reach the grid only in buildGrid.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue<String, String> debugInfo) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadPolygon(this, debugInfo);

        StaticLight staticLight = new StaticLight(mapInfo);

        this.staticEntities.add(staticLight);
        entitiesByName.put(mapInfo.name, staticLight);

        return staticLight;
    }

    /**
     * Repeats the per-frame step updateScene performs for updated entities: onCreated, then grid
     * reinsertion only for entities linked to a game object.
     */
    public void refreshEntityInGrid(Entity e) {
        e.onCreated();
        if (e.gameObject != null)
            this.grid.updateEntity(e);
    }

    /**
     * Removes the entity's boxed id from the entity table of each cell listed in gridCellIds. A
     * cell id out of range is logged and skipped so the remaining cells are still cleaned.
     * gridCellIds must not be null here, unlike in updateEntityGridCells, which checks it.
     */
    public void removeFromGrid(Entity e) {
        for (int i = 0; i < e.gridCellIds.length; i++) {
            try {
                grid.getCell(e.gridCellIds[i]).getEntities().remove(e.boxedId);
            } catch (IndexOutOfBoundsException ex) {
                Debug.printWithLevel("IndexOutOfBoundsException Caught : Removing " + e.name + " from " + e.gridCellIds[i], (short) (4));
                ex.printStackTrace();
            }
        }
    }

    /**
     * In mapType 101 bitmaps loaded for this polygon use default packing. A record with subType
     * moving becomes a dynamic entity and returns before the name table and static list. Other
     * polygons are named and static, reaching the grid in buildGrid.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue<String, String> debugInfo) {
        if (mapType == 101)
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        String name;

        name = debugInfo.get("name");

        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadPolygon(this, debugInfo);

        DecorationPolygon deco = new DecorationPolygon(mapInfo);
        if (mapInfo.attributes != null) {
            String subType = mapInfo.attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                this.entities.add(deco);
                return deco;
            }
        }
        entitiesByName.put(name, deco);
        this.staticEntities.add(deco);

        Bitmap.clearPacking();
        return deco;
    }

    /**
     * For an entity flagged for grid removal, this takes it out of the enemy, visible and entity
     * tables of every in-range cell it occupies. Otherwise the first iteration clears the entity's
     * deactivated flag, except for typeId 100, and returns.
     */
    public void updateEntityGridCells(Entity e) {
        if (e.gridCellIds == null)
            return;
        for (int i = 0; i < e.gridCellIds.length; i++) {
            if (e.needsGridRemoval() || e.getRemoveOnSteam()) {
                if (e.drawnLate) {
                    this.removedCount++;
                }
                // A cell id outside the grid leaves the removal branch and reaches the return
                // below, ending the loop at that cell.
                if (e.gridCellIds[i] >= 0 && e.gridCellIds[i] <= (grid.cells.length - 1)) {
                    // Only entities with typeId 309 are removed from the cell's enemy table.
                    if (e.typeId == 309) {
                        grid.getCell(e.gridCellIds[i]).getEnemies().remove(e.boxedId);
                    }

                    // Visible entities are also removed from the cell's entity set, which is keyed
                    // by the object itself rather than its boxed id.
                    if (e.visible) {
                        grid.getCell(e.gridCellIds[i]).getEntitySet().remove(e);
                    }

                    // This is placed to ensure that re-inserting into the grid will actually take place
                    if (e.gameObject != null) {
                        this.grid.getCell(e.gridCellIds[i]).getEntities().remove(e.boxedId);
                        this.grid.getCell(e.gridCellIds[i]).getGameObjects().remove(e.boxedId);

                    }
                    continue;
                }
            }
            if (e.typeId != Player.ID) {
                e.setNotDeactivated(true);
            }
            return;
        }
    }

    public void clearOnTopEntities() {
        onTopEntities.clear();
    }

    /**
     * Builds the text from its properties, using a data-specific subclass when createTextByData
     * finds one, and registers it by name. In mapType 101 it is static and gridded in buildGrid;
     * otherwise it joins entities and is culled and updated every frame.
     */
    public final DecorationText createDecorationText(DictionaryKeyValue<String, String> debugInfo) {

        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadFromProperties(this, debugInfo);

        String name;

        name = mapInfo.name;

        DecorationText text = createTextByData(mapInfo);

        if (text == null)
            text = new DecorationText(mapInfo);

        if (mapType != 101)
            entities.add(text);
        else
            staticEntities.add(text);
        entitiesByName.put(name, text);

        return text;
    }

    /**
     * Chooses a text subclass from the data attribute. Exact matches are tested first, then a
     * case-insensitive match for itemRC, then substring tests in order, so a value containing both
     * playerInfo and itemInfo gives DecorationTextPlayerInfo. Returns null when nothing matches,
     * and the caller then builds a plain DecorationText.
     */
    public final DecorationText createTextByData(EntityMapInfo mapInfo) {

        String data = mapInfo.attributes.getOrDefault("data", "");

        if (data.equals("staminaStatusText")) {
            return new DecorationTextStaminaStatus(mapInfo);
        } else if (data.equals("noOfStaminaText")) {
            return new DecorationTextPlayerStaminaNum(mapInfo);
        } else if (data.equals("weaponPartOfSelectedItem")) {
            return new DecorationTextWeaponParts(mapInfo);
        } else if (data.equals("staminaBarCompletionTime")) {
            return new DecorationTextStaminaCompletionTime(mapInfo);
        } else if (data.equals("lootCrateRemainingTime")) {
            return new DecorationTextLootCrateRemainingTime(mapInfo);
        } else if (data.equals("crateCost")) {
            return new DecorationTextCrateCost(mapInfo);
        } else if (data.equals("crateNumber")) {
            return new DecorationTextCrateNumber(mapInfo);
        } else if (data.toUpperCase().equals("itemRC".toUpperCase())) {

            return new DecorationTextRCOfSelectedItem(mapInfo);


        } else if (data.contains("playerInfo")) {
            return new DecorationTextPlayerInfo(mapInfo);
        } else if (data.contains("itemInfo")) {
            return new DecorationTextItemInfo(mapInfo);
        } else if (data.contains("unlockRankInfo") || data.contains("itemPriceAndUnlockRank") || data.contains("itemPriceAndPurchaseInfo") || data.contains("itemSpeedBuild")) {
            return new DecorationTextUnlockInfo(mapInfo);
        } else if (data.contains("inGameRank") || data.contains("levelName")) {
            return new DecorationTextInGameRank(mapInfo);
        }

        return null;
    }

    /**
     * Counters are zeroed before every paint, so each paint starts from zero.
     */
    public void paintMessageQueue(PolygonSpriteBatch gr) {
        resetCounters();
        this.messageQueue.paint(gr);
    }

    /**
     * Quicksort on sortKey around the middle element, sorting the range low to high inclusive.
     * Elements equal to the pivot stop both scans and may be swapped, so equal keys do not keep
     * their order. Keys 3, 1, 2 with pivot 1: i stops at 3, j stops at 1, they swap to 1, 3, 2,
     * then the right part 3, 2 is sorted.
     */
    public void quickSortEntities(int low, int high, ArrayList<Entity> list) {
        int i = low, j = high;
        // Get the pivot element from the middle of the list
        Entity pivot = list.get(low + (high - low) / 2);

        // Divide into two lists
        while (i <= j) {
            // Skip elements on the left that are already smaller than the pivot
            while (list.get(i).sortKey < pivot.sortKey) {
                i++;
            }
            // Skip elements on the right that are already larger than the pivot
            while (list.get(j).sortKey > pivot.sortKey) {
                j--;
            }

            // Exchange the out-of-place pair and move both indices on
            if (i <= j) {
                swapEntities(i, j, list);
                i++;
                j--;
            }
        }
        // Recursion
        if (low < j)
            quickSortEntities(low, j, list);
        if (i < high)
            quickSortEntities(i, high, list);
    }

    /**
     * Adds a drawnLate entity to overlayEntities unless its slot is already taken this frame;
     * storing the id makes later calls in the same frame skip it until updateScene frees the slot.
     */
    public final void addToLateEntities(Entity e) {
        if (lateSlots[e.entityId % lateSlots.length] == -1) {
            overlayEntities.add(e);
            lateSlots[e.entityId % lateSlots.length] = e.entityId;
            if (Debug.debugMode) {
                DebugScreenDisplay.trackEntity(e);
            }
        }
    }

    /**
     * Same slot rule as addToLateEntities, applied to activeSlots and activeEntities.
     */
    public void addToActiveEntities(Entity e) {
        if (activeSlots[e.entityId % activeSlots.length] == -1) {
            this.activeEntities.add(e);
            activeSlots[e.entityId % activeSlots.length] = e.entityId;
            if (Debug.debugMode) {
                DebugScreenDisplay.trackEntity(e);
            }
        }
    }

    /**
     * Reads the MAPINFO record. Vertices are relative to position, so mapBounds spans their
     * minimum and maximum shifted by position: position (100, 50) with vertices (0,0), (400,0),
     * (400,300) gives a rectangle at (100, 50) of size 400 by 300. origin is set to that corner
     * and the record's attributes replace mapAttributes.
     */
    public final void parseMapInfo(DictionaryKeyValue<String, String> debugInfo) {

        String name = debugInfo.get("name");

        float[] position = Utility.parseFloatArray(debugInfo.get("position"));

        // The vertex text is split on the separator between tuples before each pair is parsed.
        float[][] xBounds = Utility.parseFloatMatrix(Utility.splitString(debugInfo.get("vertices"), "),("));
        DictionaryKeyValue<String, String> mapAttributes = Utility.toDictionary(Utility.splitString(debugInfo.get("attributes"), ";"), "=");

        // construct the map bounds from the vertices

        float xMin = xBounds[0][0], xMax = xBounds[0][0];
        // Find x
        for (int i = 1; i < xBounds.length; i++) {

            if (xBounds[i][0] < xMin) {
                xMin = xBounds[i][0];
            }
            if (xBounds[i][0] > xMax) {
                xMax = xBounds[i][0];
            }
        }

        // Find y
        float yMin = xBounds[0][1], yMax = xBounds[0][1];
        for (int i = 1; i < xBounds.length; i++) {

            if (xBounds[i][1] < yMin) {
                yMin = xBounds[i][1];
            }
            if (xBounds[i][1] > yMax) {
                yMax = xBounds[i][1];
            }
        }

        mapBounds = new Rect(position[0] + xMin, position[1] + yMin, xMax - xMin, yMax - yMin);
        origin.x = mapBounds.getLeft();
        origin.y = mapBounds.getTop();

        this.mapAttributes = mapAttributes;
    }

    /**
     * Resolves a bitmap next to the map file inside subFolder, returning the cached one when the
     * name is known. The png path is looked up in Bitmap.textureLocations; if the path is neither
     * packed nor present as a resource, fileExtension is appended and filter 1,1 is used instead
     * of 2,2. The cache key has that extension removed, so both forms share one entry. Exceptions
     * are printed, saved in lastErrorMessage and give null.
     */
    public Bitmap loadBitmap(String bitmapName, String mapFile) {

        String fullPath = "";
        if (mapFile != null) {
            if (Bitmap.textureLocations.containsKey(mapFile.substring(0, mapFile.lastIndexOf('/')) + "/" + subFolder + "/" + bitmapName + ".png")) {
                fullPath = Bitmap.textureLocations.get(mapFile.substring(0, mapFile.lastIndexOf('/')) + "/" + subFolder + "/" + bitmapName + ".png");
            } else {
                fullPath = mapFile.substring(0, mapFile.lastIndexOf('/')) + "/" + subFolder + "/" + bitmapName + ".png";
            }
        }

        Bitmap bitmap = null;
        try {
            bitmap = this.bitmaps.get(bitmapName);
            if (bitmap == null) {
                boolean noGlobalReference = false;
                if (!Bitmap.isPacked(fullPath) && !LoadResources.exists(fullPath)) {
                    bitmapName += "." + fileExtension;
                    noGlobalReference = true;
                }
                bitmap = new Bitmap(mapFile.substring(0, mapFile.lastIndexOf('/')) + "/" + subFolder + "/" + bitmapName);
                if (noGlobalReference) {
                    bitmap.setFilter(1, 1);
                } else {
                    bitmap.setFilter(2, 2);
                }
                this.bitmaps.put(bitmapName.replace("." + fileExtension, ""), bitmap);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastErrorMessage = e.getMessage();
        }
        return bitmap;
    }

    /**
     * Returns null and creates nothing for images filtered out: clouds on a LevelSelectScreen map
     * during the no-internet warning, low-end records, images at depth 18 or more during a load
     * phase, and images whose showWhen storage key is missing or whose hideWhen key is present.
     * Otherwise a type-specific image, a plain DecorationImage or, for GUI-flagged records, a
     * GUIDecoImages is built and named.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue<String, String> debugInfo) {
        if (mapType == 101)
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        String name;
        name = debugInfo.get("name");


        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadFromProperties(this, debugInfo);

        if (Game.isNoInternetWarning && mapInfo.mapPath.contains("LevelSelectScreen") && name.contains("cloud"))
            return null;

        if (mapInfo.lowEndDevice || (inLoadPhase && mapInfo.position[2] >= 18))
            return null;

        if (mapInfo.attributes.containsKey("showWhen")) {
            String key = mapInfo.attributes.get("showWhen");
            if (Storage.getString(key, null) == null) {
                Debug.print(name + " not initializing because storage doesn't have the key " + key);
                return null;
            }
        }

        if (mapInfo.attributes.containsKey("hideWhen")) {
            String key = mapInfo.attributes.get("hideWhen");
            if (Storage.getString(key, null) != null) {
                Debug.print(name + " not initializing because storage have the key " + key);
                return null;
            }
        }


        DecorationImage deco = createDecorationImageByType(mapInfo);
        if (deco == null) {
            if (!mapInfo.properties.containsKey("isGUIEntity"))
                deco = new DecorationImage(mapInfo);
            else
                deco = new GUIDecoImages(mapInfo);
        }

        entitiesByName.put(name, deco);

        // Outside mapType 101 images become dynamic entities, except on LevelSelectScreen maps,
        // where only names containing panel do; all others are static and gridded in buildGrid.
        if (mapType != 101 && (!mapInfo.mapPath.contains("LevelSelectScreen") || name.contains("panel")))
            entities.add(deco);
        else
            staticEntities.add(deco);

        Bitmap.clearPacking();
        return deco;
    }

    /**
     * Paints every collider offset by origin, whether on screen or not; draw calls this last each
     * frame.
     */
    public void drawColliders(PolygonSpriteBatch gl2) {

        int len = this.collisionPolys.size();
        for (int i = 0; i < len; i++) {

            this.collisionPolys.get(i).paint(gl2, origin);
        }
    }

    /**
     * Searches only the grid cell containing the point and returns the highest-priority polygon
     * that contains it; on equal priority the first one found in the cell's key order stays. Every
     * containing polygon, not only the winner, records the point in lastCheckX and lastCheckY.
     * Points outside the grid give null.
     */
    public CollisionPoly getCollisionPolyAt(float xAt, float yAt) {

        CollisionPoly polyAt = null;
        CollisionPoly tmpPoly;

        int cellID = this.grid.getCellIndex(xAt, yAt);

        if (cellID < 0 || cellID > this.grid.cells.length - 1) {
            return null;
        }

        // The searched cell's table is also left in polysAtPoint after the call.
        this.polysAtPoint = this.grid.getCell(cellID).getCollisionPolys();

        Iterator<Integer> keys = this.polysAtPoint.keys();
        while (keys.hasNext()) {

            tmpPoly = this.polysAtPoint.get(keys.next());

            if (tmpPoly.isPointInside(xAt, yAt)) {
                // Store the exact position of the check in the polygon
                tmpPoly.lastCheckX = xAt;
                tmpPoly.lastCheckY = yAt;
                if (polyAt == null || tmpPoly.getPriority() > polyAt.getPriority()) {
                    polyAt = tmpPoly;
                }
            }

        }

        return polyAt;
    }

    /**
     * Returns the skeleton cached under this exact path, or builds one with
     * createSkeletonResources, caches it under the same path and sets its path. An exception while
     * building is printed and gives null with nothing cached.
     */
    public SkeletonResources loadSkeletonResources(String path, String mapPath) {

        String fileName = null;
        if (path.startsWith("/")) {
            fileName = path.substring(1, path.length() - 1);
        } else {
            fileName = path;
        }

        if (fileName.endsWith("/")) {
            fileName.substring(0, fileName.length() - 2);
        }

        try {
            SkeletonResources s = this.skeletonResources.get(path);
            SkeletonResources r;
            if (s == null) {
                // Create new resources and cache them for reuse
                r = this.createSkeletonResources(new SkeletonResources(), path, mapPath);
                this.skeletonResources.put(path, r);
                r.setPath(path);
            } else {
                r = s;
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws every on-top entity using cameraOffset.
     */
    public void drawOnTopEntities(PolygonSpriteBatch gl2) {
        boolean isRendering = false;
        for (int i = 0; i < this.onTopEntities.size(); i++) {
            Entity e = this.onTopEntities.get(i);
            if (e.typeId == 1007) {
                if (!isRendering)
                    isRendering = true;
            } else if (isRendering)
                isRendering = false;
            e.drawOnTop(gl2, cameraOffset);
        }
    }

    public GameObject findGameObjectNear(Point evntPos, float radius, ArrayList<Integer> excludedObjectIds) {
        int[] cells = updateCells;
        return null;
    }

    /**
     * Adds a dynamic entity; it is placed in the grid at once only if buildGrid has already
     * created the grid.
     */
    public void addEntity(Entity entity) {
        this.entities.add(entity);
        if (grid != null)
            this.grid.updateEntity(entity);
    }

    /**
     * Entry point for loading a map. Each path loses a leading slash, which also changes the
     * caller's array, and any part after a '|' is dropped and instead flags that file's records as
     * GUI. Unless mapType is 102, textures in the file's directory are loaded from package or
     * packed from gameData, depending on Bitmap.disableRuntimePacking. Then collections are
     * created, records read and objects built.
     */
    public void loadMap(int mapType, String[] mapFiles, Bitmap[] bitmaps, String fileExtension, String subFolder, PolygonMapEntityCreator callback) {
        inLoadPhase = false;
        this.mapType = mapType;


        this.mapFiles = new String[mapFiles.length];

        boolean[] coverUIFlags = new boolean[this.mapFiles.length];

        for (int i = 0; i < mapFiles.length; i++) {
            if (mapFiles[i].startsWith("/")) {
                mapFiles[i] = mapFiles[i].substring(1);
            }

            String[] splitParts = Utility.splitByRegex(mapFiles[i], "\\|");
            this.mapFiles[i] = splitParts[0];
            if (splitParts.length > 1) // an extra part after '|' marks the file's entities as GUI entities
                coverUIFlags[i] = true;

            if (mapType != 102) {

                if (Bitmap.disableRuntimePacking) {
                    Bitmap.loadTexture(this.mapFiles[i].substring(0, this.mapFiles[i].lastIndexOf("/")) + "/package");
                } else {
                    Bitmap.packTextures(this.mapFiles[i].substring(0, this.mapFiles[i].lastIndexOf("/")) + "/gameData");
                    if (ViewGameplay.getLoadingScreen() != null)
                        ViewGameplay.getLoadingScreen().setProgress(55);
                }
            }
        }

        this.initCollections();


        ArrayList<DictionaryKeyValue<String, String>> debugInfoList = this.loadEntityData(this.mapFiles, coverUIFlags);

        // With no records, which also happens when the first file fails to read, grid and
        // messageQueue stay null, so updateScene and updateGameObjects would find them null.
        if (debugInfoList.size() == 0)
        {
            return;
        }

        this.processEntityList(debugInfoList, bitmaps, fileExtension, subFolder, callback);
        resetCounters();
    }

    /**
     * Returns an EnemyCustomAnim only for data playerSkin, or victoryClipPose while the
     * no-internet warning is off; otherwise null, and createEnemyCustomAnimation then builds a
     * plain one anyway.
     */
    public EnemyCustomAnim createEnemyAnim(SkeletonResources res, EntityMapInfo mapInfo) {

        if (mapInfo.attributes.get("data") == null) {
            return null;
        } else if (mapInfo.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new EnemyCustomAnim(res, mapInfo);
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isNoInternetWarning)
                return null;
            return new EnemyCustomAnim(res, mapInfo);
        }

        return null;
    }

    /**
     * Picks an image subclass by name first, then by the data attribute. Data containing
     * playerInfo or itemInfo gives DecorationImagePlayerInfo; otherwise the tests run in order and
     * the first match wins, with veryLow tested before low. A panel name with a levelName
     * attribute gives LevelSelectAreaImage. Returns null when nothing matches.
     */
    public final DecorationImage createDecorationImageByType(EntityMapInfo mapInfo) {
        if (mapInfo.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(mapInfo);
        }
        else if(mapInfo.name.contains("GoldRewardsForSurvival"))
        {
            return new GoldRewardsForSurvival(mapInfo);
        }
        else if (!mapInfo.attributes.getOrDefault("data", "").contains("playerInfo") && !mapInfo.attributes.getOrDefault("data", "").contains("itemInfo")) {
            if (mapInfo.attributes.getOrDefault("data", "").contains("adDownload")) {
                return new DecorationImageADDOWNLOAD(mapInfo);
            } else if (mapInfo.attributes.getOrDefault("data", "").contains("selectionPanel")) {
                return new DecorationImageSelectionPanel(mapInfo);
            } else if (mapInfo.name.contains("panel") && mapInfo.attributes.containsKey("levelName")) {
                return new LevelSelectAreaImage(mapInfo);
            } else if(mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("recommeded"))
            {
                return new DecorationImageRecommendedGun(mapInfo);
            }
            else if(mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("veryLow"))
            {
                return new VeryLowIndicator(mapInfo);
            }
            else if(mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("low"))
            {
                return new LowGadgetIndicator(mapInfo);
            }
            else
                return null;
        } else {
            return new DecorationImagePlayerInfo(mapInfo);
        }
    }

    /**
     * Seeds the bitmap cache from preloaded bitmaps keyed by file name without .png, so a path
     * ending in tree.png gives the key tree. It then stores the extension without dots and the
     * subfolder, creates all entities, builds the grid and creates the message queue. loadBitmap
     * during creation needs fileExtension and subFolder set first, and buildGrid needs every
     * record created.
     */
    public final void processEntityList(ArrayList<DictionaryKeyValue<String, String>> debugInfoList, Bitmap[] bitmaps, String fileExtension, String subFolder,
                                   PolygonMapEntityCreator callback) {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {

                Bitmap b = bitmaps[i];

                String name = b.path.substring(b.path.lastIndexOf("/") + 1).replace(".png", "");

                this.bitmaps.put(name, b);

            }
        }

        this.fileExtension = fileExtension.replace(".", "");
        this.subFolder = subFolder;
        this.createEntityFromList(callback, debugInfoList);
        this.buildGrid();
        this.messageQueue = new MessageQueue();
    }

    public final void swapEntities(int p, int ii, ArrayList<Entity> entities) {

        Collections.swap(entities.list, p, ii);


    }

    /**
     * Reads each map file as text when it exists, else the .bin file of the same name. A record is
     * the lines between a start marker line and an end marker line, split on ':' into a key-value
     * table and tagged with mapPath and, for GUI-flagged files, isGUIEntity. Blank lines and lines
     * outside records are skipped. Any exception stops all remaining files, closes the current
     * reader, saves the message and returns the records gathered so far.
     */
    public final ArrayList<DictionaryKeyValue<String, String>> loadEntityData(String[] mapFiles, boolean[] coverUIFlags) {

        ArrayList<DictionaryKeyValue<String, String>> entityInfos = new ArrayList<>();

        FileReader reader = null;
        try {

            for (int i = 0; i < mapFiles.length; i++) {

                Debug.print("loadEntitiesToLoadList : " + mapFiles[i]);

                if (LoadResources.exists(mapFiles[i]))
                {
                    Debug.printWithLevel("Loading..." + mapFiles[i], (short) (64));
                    reader = new StringFileReader(mapFiles[i]);

                } else {
                    Debug.printWithLevel("Loading..." + mapFiles[i].replace(".map", ".bin"), (short) (64));
                    reader = new BinaryFileReader(mapFiles[i].replace(".map", ".bin"));
                }


                String line;
                while ((line = reader.readLine()) != null) {

                    if (line.trim().equals("")) {
                        continue;
                    }

                    if (line.trim().equals("=====###=====")) {
                        // Collect the entity's lines up to the end marker
                        String[] dataInfo = new String[100];
                        String data = "";
                        int k = 0;


                        // A file ending inside a record makes readLine return null and fail here,
                        // which also ends loading through the catch.
                        while (!(data = reader.readLine()).trim().equals("=====***=====")) {
                            dataInfo[k] = data;
                            k++;
                        }
                        String[] d = new String[k];
                        System.arraycopy(dataInfo, 0, d, 0, k);
                        DictionaryKeyValue<String, String> map = Utility.toDictionary(d, ":");
                        map.put("mapPath", mapFiles[i]);
                        entityInfos.add(map);
                        if (coverUIFlags[i]) {
                            map.put("isGUIEntity", "true");
                        }
                    }

                }
                Debug.print("closing Reader");
                reader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] objStack = e.getStackTrace();
            Debug.print("EXCEPTION CAUGHT: " + e.getMessage());
            for (int i11 = 0; i11 < objStack.length; i11++) {
                Debug.print("" + objStack[i11]);
            }

            if (reader != null) {
                try {
                    Debug.print("closing Reader");
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }


        Debug.print("loadEntitiesToLoadList size : " + entityInfos.size());

        return entityInfos;
    }

    /**
     * Returns the closest game object within radius of evntPos from the update cells. Candidates
     * must be locked, inside paintRect, inactive, visible, not excluded and have a gameObject with
     * HP above zero. Distances are compared squared and strictly, so with radius 10 an object 6
     * and 8 away has 36 + 64 = 100 and is rejected.
     */
    public GameObject findGameObjectInRange(Point evntPos, float radius, ArrayList<Integer> excludedObjectIds) {

        int[] cells = updateCells;
        GameObject minObj = null;
        float minDist = Float.MAX_VALUE;

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] < 0 || cells[i] > grid.cells.length - 1)
                continue;
            DictionaryKeyValue<Integer, GameObject> cellObjects = this.grid.getCell(cells[i]).getGameObjects();
            Iterator<Integer> keys = cellObjects.keys();
            while (keys.hasNext()) {

                GameObject obj = cellObjects.get(keys.next());

                if ((obj.locked && obj.isWithinRect(paintRect) && (!obj.isActive))) {
                    if (!obj.visible) {
                        continue;
                    }
                    if (excludedObjectIds != null) {
                        int j;
                        for (j = 0; j < excludedObjectIds.size(); j++) {
                            if (obj.getEntityId() == excludedObjectIds.get(j)) {
                                break;
                            }
                        }
                        if (j < excludedObjectIds.size()) {
                            continue;
                        }
                    }

                    float dist = Utility.distanceSquared(evntPos, obj.position);
                    if (obj.gameObject.currentHP > 0 && dist < (radius * radius) && dist < minDist) {
                        minDist = dist;
                        minObj = obj;
                    }
                }
            }

        }


        return minObj;
    }

    /**
     * Collects distinct locked game objects inside paintRect from the update cells, minus excluded
     * ids, and returns one picked by PlatformService.getRandom over their count. Unlike the
     * nearest-object queries it ignores isActive, visibility and HP, and it returns each object's
     * gameObject link rather than the cell entry. Returns null when nothing qualifies.
     */
    public GameObject pickRandomGameObject(ArrayList<Integer> excludedObjectIds) {
        int[] cells = updateCells;
        hitCandidates.clear();
        hitCandidateIds.clear();

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] < 0 || cells[i] > grid.cells.length - 1)
                continue;
            DictionaryKeyValue<Integer, GameObject> cellObjects = this.grid.getCell(cells[i]).getGameObjects();
            Iterator<Integer> keys = cellObjects.keys();
            while (keys.hasNext()) {

                GameObject obj = cellObjects.get(keys.next());

                if ((obj.locked && obj.isWithinRect(paintRect))) {

                    if (excludedObjectIds != null) {
                        int j;
                        for (j = 0; j < excludedObjectIds.size(); j++) {
                            if (obj.getEntityId() == excludedObjectIds.get(j)) {
                                break;
                            }
                        }
                        if (j < excludedObjectIds.size()) {
                            continue;
                        }
                    }
                    if (hitCandidates.containsKey(obj.entityId)) continue;

                    hitCandidates.put(obj.entityId, obj.gameObject);
                    hitCandidateIds.add(obj.entityId);
                }
            }

        }
        if (hitCandidates.size() == 0) {
            return null;
        }
        int randIndex = PlatformService.getRandom(hitCandidateIds.size());

        Integer entityId = hitCandidateIds.get(randIndex);
        return hitCandidates.get(entityId);
    }

    /**
     * Adds the entity once. The list is emptied by moveGuiEntitiesOnTop during updateScene outside
     * mapType 101 and after each renderOnTopEntities, so an entity stays queued only until one of
     * those runs.
     */
    public void queueDrawOnTop(Entity e) {
        if (!this.onTopEntities.contains(e))
            this.onTopEntities.add(e);
    }


    /**
     * Creates the first MAPINFO record before any other so that mapBounds and mapAttributes are
     * set, removes it, then creates the rest in file order. levelType sets LevelInfo.missionType
     * to 22 for air, 11 for water and 33 otherwise. Loading progress rises from 55 by 35 divided
     * by the original record count: with 10 records the step is 3.5, and after the 9 others it
     * reaches 86.
     */
    public final void createEntityFromList(PolygonMapEntityCreator callback, ArrayList<DictionaryKeyValue<String, String>> debugInfoList) {
        float fatDistributionFactor = 35f;
        float increment = fatDistributionFactor / (debugInfoList.size() * 1f);

        // Read map info first
        for (int i = 0; i < debugInfoList.size(); i++) {
            if (debugInfoList.get(i).get("type").trim().toUpperCase().equals("MAPINFO")) {
                this.createEntity(callback, debugInfoList.get(i));
                debugInfoList.removeAt(i);
                break;
            }
        }

        if (this.mapAttributes != null && this.mapAttributes.get("levelType") != null) {
            if (this.mapAttributes.get("levelType").equalsIgnoreCase("air"))
                LevelInfo.missionType = 22;
            else if (this.mapAttributes.get("levelType").equalsIgnoreCase("water"))
                LevelInfo.missionType = 11;
            else
                LevelInfo.missionType = 33;
        }

        // In boss mode the multipliers come from the selected area; otherwise from map attributes,
        // defaulting to 5 for cash and 1 for xp.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.bossMode) {
            ComboManager.setCashMultiplier(AreaInfo.levelSelectArea.cashMultiplier);
            ComboManager.setXpMultiplier(AreaInfo.levelSelectArea.xpMultiplier);
        } else {
            ComboManager.setCashMultiplier(Float.parseFloat(this.mapAttributes.getOrDefault("cashMultiplier", "5")));
            ComboManager.setXpMultiplier(Float.parseFloat(this.mapAttributes.getOrDefault("xpMultiplier", "1")));
        }

        for (int i = 0; i < debugInfoList.size(); i++) {
            this.createEntity(callback, debugInfoList.get(i));
            if (mapType != 102 && ViewGameplay.getLoadingScreen() != null) {
                ViewGameplay.getLoadingScreen().setProgress((int) (55 + ((i + 1) * increment)));
            }
        }
    }

    /**
     * Dispatches one record by its trimmed, upper-cased type, dropping records with a lowEndDevice
     * key. Colliders, map info, paths, lights and decorations are built here; game objects, waves,
     * spawn points, camera and cinematic nodes, GUI types and unknown types go to the callback and
     * are skipped when callback is null. Each entity built here gets handleCinematicStop and then
     * onEntityCreatedEvent.
     */
    public final void createEntity(PolygonMapEntityCreator callback, DictionaryKeyValue<String, String> debugInfo) {
        Entity entity = null;
        String type = debugInfo.get("type").trim().toUpperCase();
        Debug.print("createEntity:: type:" + type + ", name:" + debugInfo.get("name"));

        if (debugInfo.containsKey("lowEndDevice")) {
            return;
        }

        switch (type) {
            case "COLLIDER":

                CollisionPoly collisionPoly = this.parseCollisionPoly(debugInfo);

                if (callback != null) {
                    callback.onColliderCreatedEvent(collisionPoly, debugInfo);
                }
                break;
            case "MAPINFO":
                this.parseMapInfo(debugInfo);
                break;
            case "DECORATIONPOLYGON":

                DictionaryKeyValue<String, String> mapAttributes = Utility.toDictionary(Utility.splitString(debugInfo.get("attributes"), ";"), "=");

                entity = createDecorationPolygon(debugInfo);
                if (entity == null)
                    return;

                entity.handleCinematicStop();


                if (callback != null) {
                    callback.onEntityCreatedEvent(this, entity);
                }

                break;
            case "DECORATIONTEXT":
                entity = createDecorationText(debugInfo);

                entity.handleCinematicStop();
                if (callback != null) {
                    callback.onEntityCreatedEvent(this, entity);
                }
                break;
            case "DECORATIONIMAGE":
                entity = createDecorationImage(debugInfo);

                if (entity == null)
                    return;

                entity.handleCinematicStop();
                if (callback != null) {
                    callback.onEntityCreatedEvent(this, entity);
                }
                break;
            case "DECORATIONANIMATION":
                entity = createDecorationAnimation(debugInfo);


                entity.handleCinematicStop();
                if (callback != null) {
                    callback.onEntityCreatedEvent(this, entity);
                }
                break;
            case "PATH":

                PathWay p = new PathWay(debugInfo);
                this.paths.put(p.pathName, p);
                break;
            case "STATICLIGHT":
                entity = createStaticLight(debugInfo);


                entity.handleCinematicStop();
                if (callback != null) {
                    callback.onEntityCreatedEvent(this, entity);
                }

                break;
            case "GAMEOBJECT":
            case "WAVE_MANAGER":
            case "WAVE":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER":
                if (callback != null) {
                    callback.createGameObject(this, debugInfo);
                }
                break;
            case "CAMNODE":
            case "CINEMATICNODE":
            case "CAMRECT":
                if (callback != null) {
                    callback.createCustomObject(this, debugInfo, type);
                }
                break;
            default:
                if (type.contains("GUI")) {
                    if (callback != null) {
                        callback.createGUIEntity(this, debugInfo, type);
                    }
                } else {
                    if (callback != null) {
                        callback.createCustomObject(this, debugInfo, type);
                    }
                }
        }
    }



    public void drawAll(PolygonSpriteBatch gl2) {
        draw(gl2);
    }

    public void paint(PolygonSpriteBatch gl2) {
        draw(gl2);
    }

    /**
     * Draws in layers: activeEntities, then overlayEntities, then bullets, then foregroundEntities
     * through renderOverlay, then debug rectangles, the grid when shown, and every collider.
     * Entities flagged for removal are skipped. In debug mode each entity also shows its bounds
     * and its debug lines, starting 100 below its position and each 25 lower in y.
     */
    public void draw(PolygonSpriteBatch gl2) {

        if (Debug.debugMode) {
            DebugScreenDisplay.showValue("total entities", "" + this.entities.size());
            if (mapType == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.showInfo("map ", LevelInfo.getCurrentLevel().getName());
            }
        }

        // Counted before drawing, so it includes entities that are then skipped because they are
        // flagged for removal.
        this.totalActiveCount = this.activeEntities.size() + this.overlayEntities.size();

        for (int i = 0; i < this.activeEntities.size(); i++) {


            Entity e = this.activeEntities.get(i);
            if (!e.getRemoveOnSteam()) {


                e.renderDebugInfo(gl2, origin);

                if ((Debug.debugMode) && !DebugEntityEditor.editorActive)
                    e.renderWithBounds(gl2, origin);

                if (Debug.debugMode && Debug.showDebugStrings) {
                    Point tPoint = (e.position);
                    float xInitial = tPoint.x - origin.x;
                    float yInitial = tPoint.y - origin.y - 100;
                    Iterator<String> keys = e.debugLines.getIterator();

                    while (keys.hasNext()) {
                        Bitmap.drawTextSized(gl2, keys.next(), xInitial, yInitial, 0.9f);
                        yInitial -= 25;
                    }
                }
                if (Debug.showEntityNames && e.name != null && e.position != null) {
                    Bitmap.drawTextAtOffset(gl2, e.name, e.position.x, e.position.y, origin);
                }
            }
        }


        for (int i = 0; i < this.overlayEntities.size(); i++) {
            Entity e = this.overlayEntities.get(i);
            if (!e.getRemoveOnSteam()) {
                e.renderDebugInfo(gl2, origin);
                if ((Debug.debugMode) && !DebugEntityEditor.editorActive) {
                    e.renderWithBounds(gl2, origin);

                }
                if (Debug.debugMode && Debug.showDebugStrings) {
                    Point tPoint = (e.position);
                    float xInitial = tPoint.x - origin.x;
                    float yInitial = tPoint.y - origin.y - 100;
                    Iterator<String> keys = e.debugLines.getIterator();

                    while (keys.hasNext()) {

                        Bitmap.drawTextSized(gl2, keys.next(), xInitial, yInitial, 0.9f);
                        yInitial -= 25;
                    }
                }
                if (Debug.showEntityNames && e.name != null && e.position != null) {
                    Bitmap.drawTextAtOffset(gl2, e.name, e.position.x, e.position.y, origin);
                }
            }
        }

        CustomBulletManager.getInstance().render(gl2);

        for (int i = 0; i < this.foregroundEntities.size(); i++) {
            Entity e2 = this.foregroundEntities.get(i);
            if (!e2.getRemoveOnSteam()) {
                e2.renderOverlay(gl2, origin);
                if ((Debug.debugMode) && !DebugEntityEditor.editorActive)
                    e2.renderWithBounds(gl2, origin);
            }
        }

        if (Debug.debugMode)
        {
            CinematicManager.paint(gl2, origin);
            CinematicManager.paintNodes(gl2, origin);
        }

        if ((Debug.debugMode) && !DebugEntityEditor.editorActive) {
            updateRect.paintDebug(gl2, "updateRect", origin, 0, 255, 0, 255, CameraController.borderWidth);
            soundRect.paintDebug(gl2, "soundRect", origin, 0, 255, 255, 255, CameraController.borderWidth);
            paintRect.paintDebug(gl2, "paintRect", origin, 0, 255, 0, 255, CameraController.borderWidth);
            objectRemoveRect.paintDebug(gl2, "objectRemoveRect", origin, 255, 0, 0, 255, CameraController.borderWidth);
            bulletRemoveRect.paintDebug(gl2, "bulletRemoveRect", origin, 255, 0, 0, 255, CameraController.borderWidth);

        }


        if (Debug.showGrid) {
            grid.drawCells(gl2, origin);
        }

        drawColliders(gl2);

    }

    /**
     * Returns near at once while it still contains the point, skipping the cell search even if a
     * higher-priority polygon also covers it; otherwise it searches like getCollisionPolyAt.
     */
    public CollisionPoly getCollisionPolyNear(float aX, float aY, CollisionPoly near) {

        CollisionPoly polyAt;
        CollisionPoly tmpPoly;

        if (near != null && near.isPointInside(aX, aY)) {
            near.lastCheckX = aX;
            near.lastCheckY = aY;
            return near;
        }

        polyAt = null;

        int cellID = this.grid.getCellIndex(aX, aY);

        if (cellID < 0 || cellID > this.grid.cells.length - 1) {
            return null;
        }

        this.polysAtPoint = this.grid.getCell(cellID).getCollisionPolys();

        Iterator<Integer> keys = this.polysAtPoint.keys();
        while (keys.hasNext()) {

            tmpPoly = this.polysAtPoint.get(keys.next());

            if (tmpPoly.isPointInside(aX, aY)) {
                // Store the exact position of the check in the polygon
                tmpPoly.lastCheckX = aX;
                tmpPoly.lastCheckY = aY;

                if (polyAt == null || tmpPoly.getPriority() > polyAt.getPriority()) {
                    polyAt = tmpPoly;
                }
            }

        }

        return polyAt;
    }

    /**
     * Returns the containing cell's own table, or null outside the grid; unlike the other point
     * queries it leaves polysAtPoint unchanged.
     */
    public DictionaryKeyValue<Integer, CollisionPoly> getCollisionPolysAt(float aX, float aY) {

        int cellID = this.grid.getCellIndex(aX, aY);
        if (cellID < 0 || cellID > this.grid.cells.length - 1) {
            return null;
        }
        return this.grid.getCell(cellID).getCollisionPolys();

    }

    /**
     * Skips polygons whose collisionFlags share any bit with mask. With mask 0b0100, flags 0b0110
     * give 0b0100 and are skipped, while flags 0b0011 give 0 and are kept. Among kept polygons
     * containing the point the highest priority wins.
     */
    public CollisionPoly getCollisionPolyMasked(float aX, float aY, int mask) {

        CollisionPoly polyAt = null;
        CollisionPoly tmpPoly;

        int cellID = this.grid.getCellIndex(aX, aY);

        if (cellID < 0 || cellID > this.grid.cells.length - 1) {
            return null;
        }

        this.polysAtPoint = this.grid.getCell(cellID).getCollisionPolys();

        Iterator<Integer> keys = this.polysAtPoint.keys();
        while (keys.hasNext()) {

            tmpPoly = this.polysAtPoint.get(keys.next());

            if ((tmpPoly.collisionFlags & mask) == 0 && tmpPoly.isPointInside(aX, aY)) {
                // Store the exact position of the check in the polygon
                tmpPoly.lastCheckX = aX;
                tmpPoly.lastCheckY = aY;
                if (polyAt == null || tmpPoly.getPriority() > polyAt.getPriority()) {
                    polyAt = tmpPoly;
                }
            }

        }

        return polyAt;
    }

    /**
     * The near shortcut tests only containment, not the mask; otherwise this matches
     * getCollisionPolyMasked.
     */
    public CollisionPoly getCollisionPolyMaskedNear(float aX, float aY, int mask, CollisionPoly near) {

        CollisionPoly polyAt = null;
        CollisionPoly tmpPoly;

        if (near != null && near.isPointInside(aX, aY)) {
            // Store the exact position of the check in the polygon
            near.lastCheckX = aX;
            near.lastCheckY = aY;
            return near;
        }

        int cellID = this.grid.getCellIndex(aX, aY);

        if (cellID < 0 || cellID > this.grid.cells.length - 1) {
            return null;
        }

        this.polysAtPoint = this.grid.getCell(cellID).getCollisionPolys();

        Iterator<Integer> keys = this.polysAtPoint.keys();
        while (keys.hasNext()) {

            tmpPoly = this.polysAtPoint.get(keys.next());

            if ((tmpPoly.collisionFlags & mask) == 0 && tmpPoly.isPointInside(aX, aY)) {
                // Store the exact position of the check in the polygon
                tmpPoly.lastCheckX = aX;
                tmpPoly.lastCheckY = aY;

                if (polyAt == null || tmpPoly.getPriority() > polyAt.getPriority()) {
                    polyAt = tmpPoly;
                }
            }

        }

        return polyAt;
    }

    /**
     * Builds a new SkeletonResources at scale 1 from the map file's directory, subFolder and
     * fileName. A mapPath without '/' makes lastIndexOf return -1, and substring then throws.
     */
    public final SkeletonResources createSkeletonResources(SkeletonResources resources, String fileName, String mapPath) {

        Debug.print("Loading: " + fileName);

        String path = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + subFolder + "/" + fileName;
        SkeletonResources sr = new SkeletonResources(path, 1f);

        return sr;
    }

    /**
     * Caches by bitmapName and loads from the map directory's subFolder on a miss; a failure is
     * printed, saved in lastErrorMessage and gives null with nothing cached.
     */
    public GameFont loadFont(String bitmapName, String mapFile) {

        GameFont gameFont = null;
        try {
            gameFont = fonts.get(bitmapName);
            if (gameFont == null) {
                gameFont = new GameFont(mapFile.substring(0, mapFile.lastIndexOf('/')) + "/" + subFolder + "/" + bitmapName);
                fonts.put(bitmapName, gameFont);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            lastErrorMessage = e.getMessage();
        }
        return gameFont;
    }

    /**
     * Bounds are offsets from position in the order left, top, right, bottom: position (10, 20)
     * with bounds (-5, -5, 5, 5) gives a box from 5 to 15 across and 15 to 25 down. tooManySides
     * records whether Utility.isSimplePolygon(poly, 15) fails. The polygon joins collisionPolys
     * and reaches the grid only in buildGrid.
     */
    public final CollisionPoly createCollisionPoly(String uid, float[] position, float[] bounds, float[][] vertices, float[][] edges, DictionaryKeyValue<String, String> attributes) {

        float[][] shape = Utility.combineVerticesWithEdges(vertices, edges);

        // Compute the bounding rectangle
        float left = position[0] + bounds[0];
        float top = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float bottom = position[1] + bounds[3];

        CollisionPoly poly = new CollisionPoly(uid, position, shape, left, right, top, bottom, attributes);

        // Warn when the polygon's shape is too complex
        if (!Utility.isSimplePolygon(poly, 15)) {
            Debug.print("Collision poly " + uid + " may cause problems in collision detection due to it's complex shape");
        }

        poly.tooManySides = !Utility.isSimplePolygon(poly, 15);

        this.collisionPolys.add(poly);

        return poly;
    }

    /**
     * Parses a COLLIDER record's position, bounds, vertex and edge tuples and its
     * semicolon-separated key=value attributes; the record's name becomes the polygon's uid.
     */
    public final CollisionPoly parseCollisionPoly(DictionaryKeyValue<String, String> debugInfo) {

        String uid = debugInfo.get("name");

        float[] position = Utility.parseFloatArray(debugInfo.get("position"));

        float[] bounds = Utility.parseFloatArray(debugInfo.get("bounds"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitString(debugInfo.get("vertices"), "),("));
        float[][] edges = Utility.parseFloatMatrix(Utility.splitString(debugInfo.get("edges"), "),("));
        DictionaryKeyValue<String, String> attributes = Utility.toDictionary(Utility.splitString(debugInfo.get("attributes"), ";"), "=");

        return this.createCollisionPoly(uid, position, bounds, vertices, edges, attributes);
    }

    /**
     * Records with isTimelineFX go to createTimelineFX without loading a skeleton. Otherwise the
     * skeleton comes from the cache and a data-specific animation is tried first. A moving
     * animation joins both entities and staticEntities, while a plain one is static in mapType 101
     * and dynamic elsewhere. Data-specific animations are returned without being added to any list
     * or name table.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue<String, String> debugInfo) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.loadSpineAttachment(this, debugInfo);
        if (mapInfo.attributes.get("isTimelineFX") != null) {
            return createTimelineFX(mapInfo);
        }
        String name = debugInfo.get("name");

        Debug.print("createDecorationAnimation: " + name);

        SkeletonResources res = this.loadSkeletonResources(
                mapInfo.attachedSpinePath, mapInfo.mapPath
        );

        DecorationAnimation anim = this.createDecorationAnimationOf(res, mapInfo);

        if (anim == null) {

            String subType = mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
            if (subType.equals("moving")) {
                anim = new DecorationAnimationMoving(res, mapInfo);
                this.entities.add(anim);
                this.staticEntities.add(anim);
            } else {
                anim = new DecorationAnimation(res, mapInfo);
                if (mapType == 101)
                    this.staticEntities.add(anim);
                else
                    this.entities.add(anim);
            }

            entitiesByName.put(name, anim);
        }

        return anim;
    }

    /**
     * Same placement rules as createDecorationAnimation but without skeleton resources; the result
     * is always registered by name.
     */
    public Entity createTimelineFX(EntityMapInfo mapInfo) {
        String name = mapInfo.name;
        Debug.print("createDecorationTimelineFX: " + name);
        DecorationTimelineFX fx;

        String subType = mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        if (subType.equals("moving")) {
            fx = new DecorationTimelineFXMoving(mapInfo);
            this.entities.add(fx);
            this.staticEntities.add(fx);
        } else {
            fx = new DecorationTimelineFX(mapInfo);
            if (mapType == 101)
                this.staticEntities.add(fx);
            else
                this.entities.add(fx);
        }

        entitiesByName.put(name, fx);
        return fx;
    }

    /**
     * Returns a DecoAnimCharacterSkin for data playerSkin, a DecoAnimPlayerClip for
     * victoryClipPose while the no-internet warning is off, and null otherwise, so the caller
     * builds a plain or moving animation.
     */
    public DecorationAnimation createDecorationAnimationOf(SkeletonResources res, EntityMapInfo mapInfo) {

        if (mapInfo.attributes.get("data") == null) {
            return null;
        } else if (mapInfo.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new DecoAnimCharacterSkin(res, mapInfo);
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isNoInternetWarning)
                return null;
            return new DecoAnimPlayerClip(res, mapInfo);
        }

        return null;
    }

    /**
     * Collects live, inactive EnemyCustomAnim objects in paintRect that are not in xList, skipping
     * any with isBoss set.
     */
    public ArrayList<GameObject> getEnemyAnimsOutside(ArrayList<GameObject> xList) {

        ArrayList<GameObject> excludedEnemyAnims1 = new ArrayList<>();

        for (int i = 0; i < activeCells.length; i++) {
            DictionaryKeyValue<Integer, GameObject> cellEntities = this.grid.getCell(activeCells[i]).getGameObjects();
            Iterator<Integer> keys = cellEntities.keys();
            while (keys.hasNext()) {

                Integer eID = keys.next();

                GameObject o = cellEntities.get(eID);
                if (o instanceof EnemyCustomAnim && !excludedEnemyAnims1.contains(o)) {
                    if (o.isWithinRect(paintRect)) {

                        if (o.currentHP > 0 && ((!o.isActive) && !(xList.contains(o)))) {

                            if (((EnemyCustomAnim) o).isBoss)
                                continue;
                            excludedEnemyAnims1.add(cellEntities.get(eID));
                        }

                    }
                }
            }
        }


        return excludedEnemyAnims1;
    }

    /**
     * Same filter as getEnemyAnimsOutside, but paintRect is scaled uniformly by increaseRange
     * during the scan and then given back its earlier x and y scale. With earlier scales 1.1 and
     * 1.0 and increaseRange 2, objects are tested at scale 2 on both axes and paintRect returns to
     * 1.1 and 1.0.
     */
    public ArrayList<GameObject> getEnemyAnimsInRange(ArrayList<GameObject> xList, float increaseRange) {

        ArrayList<GameObject> excludedEnemyAnims1 = new ArrayList<>();
        float oldScaleX = paintRect.getScaleX();
        float oldScaleY = paintRect.getScaleY();
        for (int i = 0; i < activeCells.length; i++) {
            paintRect.setUniformScale(increaseRange);
            DictionaryKeyValue<Integer, GameObject> cellEntities = this.grid.getCell(activeCells[i]).getGameObjects();
            Iterator<Integer> keys = cellEntities.keys();
            while (keys.hasNext()) {

                Integer eID = keys.next();

                GameObject o = cellEntities.get(eID);
                if (o instanceof EnemyCustomAnim && !excludedEnemyAnims1.contains(o)) {
                    if (o.isWithinRect(paintRect)) {

                        if (o.currentHP > 0 && ((!o.isActive) && !(xList.contains(o)))) {

                            if (((EnemyCustomAnim) o).isBoss)
                                continue;
                            excludedEnemyAnims1.add(cellEntities.get(eID));
                        }

                    }
                }
            }
        }
        paintRect.setScaleX(oldScaleX);
        paintRect.setScaleY(oldScaleY);

        return excludedEnemyAnims1;
    }

    /**
     * Returns the live EnemyCustomAnim inside paintRect nearest to obj by point distance, leaving
     * out obj itself and anything in xList, which may be null. Unlike the other enemy queries it
     * ignores isActive and isBoss. Returns null when no candidate qualifies.
     */
    public GameObject getNearestEnemyAnim(GameObject obj, ArrayList<GameObject> xList) {

        ArrayList<GameObject> excluded = new ArrayList<>();
        float minDist = Float.MAX_VALUE;
        GameObject result = null;
        for (int i = 0; i < activeCells.length; i++) {
            DictionaryKeyValue<Integer, GameObject> cellEntities = this.grid.getCell(activeCells[i]).getGameObjects();
            Iterator<Integer> keys = cellEntities.keys();
            while (keys.hasNext()) {

                Integer eID = keys.next();

                GameObject o = cellEntities.get(eID);

                if (o instanceof EnemyCustomAnim && !excluded.contains(o)) {
                    if (o.isWithinRect(paintRect)) {

                        if (o.currentHP > 0 && ((!o.equals(obj)) && (xList == null || !xList.contains(o)))) {
                            float distance = Utility.pointDistance(obj.position, o.position);
                            if (distance < minDist) {
                                result = o;
                                minDist = distance;
                            }
                        }

                    }
                }
            }
        }

        return result;
    }


    /**
     * Same search and filters as findGameObjectInRange: locked, inside paintRect, inactive,
     * visible, not excluded and alive, closest by strictly smaller squared distance within radius
     * squared.
     */
    public GameObject findClosestGameObject(Point evntPos, float radius, ArrayList<Integer> excludedObjectIds) {

        int[] cells = updateCells;
        GameObject minObj = null;
        float minDist = Float.MAX_VALUE;

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] < 0 || cells[i] > grid.cells.length - 1)
                continue;
            DictionaryKeyValue<Integer, GameObject> cellObjects = this.grid.getCell(cells[i]).getGameObjects();
            Iterator<Integer> keys = cellObjects.keys();
            while (keys.hasNext()) {

                GameObject obj = cellObjects.get(keys.next());

                if ((obj.locked && obj.isWithinRect(paintRect) && (!obj.isActive))) {
                    if (!obj.visible) {
                        continue;
                    }
                    if (excludedObjectIds != null) {
                        int j;
                        for (j = 0; j < excludedObjectIds.size(); j++) {
                            if (obj.getEntityId() == excludedObjectIds.get(j)) {
                                break;
                            }
                        }
                        if (j < excludedObjectIds.size()) {
                            continue;
                        }
                    }

                    float dist = Utility.distanceSquared(evntPos, obj.position);
                    if (obj.gameObject.currentHP > 0 && dist < (radius * radius) && dist < minDist) {
                        minDist = dist;
                        minObj = obj;
                    }
                }
            }

        }


        return minObj;
    }

    /**
     * Converts touch coordinates to world ones by adding cameraOffset and truncating, so a touch
     * at (300, 200) with offset (-100, 50) becomes (200, 250). Among buttons with a collider or
     * typeId 1006, 1007 or 1009 that contain the point, the front-most by depth wins: a collider's
     * depth is offset[2], a collider-less button uses position.z, and while the current pick has
     * no collider any later match replaces it.
     */
    public GUIButtonAbstract getButtonAt(int x, int y) {

        GUIButtonAbstract btn = null;
        if (this.buttons == null)
            return null;

        // Change the screen touched co-ordinates into world co-ordinates
        x = (int) (x + cameraOffset.x);
        y = (int) (y + cameraOffset.y);

        Iterator<GUIButtonAbstract> iter = new Iterator<>(this.buttons.getList());


        GUIButtonAbstract obj;
        while (iter.hasNext()) {

            obj = iter.next();

            if (obj.collider != null || obj.typeId == 1006 || obj.typeId == 1007 || obj.typeId == 1009) {


                if (obj.containsPoint(x, y)) {
                    // Prefer the button that lies in front
                    if (btn == null || btn.collider == null || (
                            obj.collider == null
                                    && obj.position.z > btn.collider.offset[2]
                    ) || (
                            obj.collider != null
                                    && obj.collider.offset[2] > btn.collider.offset[2]
                    )
                            ) {
                        btn = obj;
                    }
                }

            }
        }

        return btn;
    }

    /**
     * Passes event to each entity in the dynamic entities list and then to the tutorial when one
     * exists; static entities are not notified.
     */
    public void sendEventToEntities(int event) {
        if (this.entities == null)
            return;

        Iterator<Entity> iter = new Iterator<Entity>(this.entities.getList());
        Entity tmpEntity;

        while (iter.hasNext()) {

            tmpEntity = iter.next();

            if (tmpEntity != null) {
                tmpEntity.onExternalEvent(event);
            }
        }

        GameTutorial tutorial = GUIGameView.tutorial;
        if (tutorial != null) {
            tutorial.onExternalEvent(event);
        }
    }

    /**
     * Shape pass over activeEntities only, offset by origin.
     */
    public void renderActiveEntities(ModelBatch shapeRenderer) {
        for (int i = 0; i < this.activeEntities.size(); i++) {

            this.activeEntities.get(i).renderShapes(shapeRenderer, origin);

        }
    }

    /**
     * While a screen is open, the on-top entities are hidden instead of drawn. The list is
     * emptied either way.
     */
    public void renderOnTopEntities(PolygonSpriteBatch gl2, Point screenOffset) {

        if (this.onTopEntities == null)
            return;

        if (ViewGameplay.currentScreen != null) {
            for (int i = 0; i < this.onTopEntities.size(); i++) {
                this.onTopEntities.get(i).paintEnabled = false;
            }
            this.clearOnTopEntities();
            return;
        }

        for (int i = 0; i < this.onTopEntities.size(); i++) {
            // Draws with the screenOffset passed in, whereas drawOnTopEntities uses cameraOffset.
            this.onTopEntities.get(i).drawOnTop(gl2, screenOffset);
        }

        this.clearOnTopEntities();
    }

}
