/*
 * Abstract base for every map object: it reads an entity's settings from its EntityMapInfo
 * attributes, holds position, scale, health, parent/child links, timelines and spawned VFX, and
 * drives one frame through runFrameUpdate. Each frame saves the previous position, runs either the
 * cinematic timeline or the subclass's updateMovement, runs updateLogic every updateInterval
 * frames, then moves children by the parent's delta and updates the health bar. Spine animation
 * events arrive through animationEvent; they spawn or stop VFX keyed by vfx id and bone, fire
 * switches and bullet spawners, and then reach subclass hooks. Setup runs in stages: the
 * constructor parses attributes, create runs init and notifies lifecycle listeners, and
 * onAllObjectsCreated resolves names to entities once every map entity exists; release and
 * disposeFields undo this state.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {
    /**
     * Shared counter that hands out entityId: each constructed Entity takes the current value and
     * increments it, and resetStatics leaves it alone.
     */
    public static int entityCount;
    public Enemy enemy;
    public Bullet bullet;
    public boolean hasAnimation;
    /**
     * Path followed by movement; setPathType calls path.reset when leaving type 2, and
     * "changeDirection" switch events call into it, so both need it set.
     */
    public PathWay path;
    /**
     * The constructor sets the InvalidEntity sentinel, removeChild restores it and addChild
     * replaces it; a parent with typeId -1 means no parent. disposeFields sets it to null.
     */
    public Entity parent;
    public boolean deactivated;
    /**
     * Bone of the parent's skeleton named by the "parentBone" attribute, looked up once in
     * resolveParentBone.
     */
    public Bone parentBone;
    public boolean spawnAtPlayerX;
    /**
     * children and childNames are parallel lists created by the first addChild and kept in step by
     * addChild and removeChild; both are null before that, and again after releaseChildren or
     * disposeFields.
     */
    public ArrayList<Entity> children;
    public boolean spawnAtPlayerY;
    public String parentName;
    /**
     * Read only when "followPlayerX" is true; it defaults to 0.5 when "followPlayerXLerp" is
     * absent or not a number.
     */
    public float followPlayerXLerp;
    public ArrayList<String> childNames;
    public boolean followPlayerX;
    /**
     * lastX, lastY and lastZ hold the position saved at the start of the frame;
     * moveChildrenByDelta subtracts them from the current position to get this frame's motion.
     */
    public float lastX;
    public CollisionPoly collisionPoly;
    public float lastY;
    public CollisionPoly secondaryCollisionPoly;
    public float lastZ;
    public boolean stopped;
    /**
     * Frame counter for updateInterval; runFrameUpdate sets it back to 0 each time it reaches the
     * interval.
     */
    public int updateCounter;
    public boolean paused;
    public boolean collidable;
    public float startX;
    public boolean visible;
    public float offsetY;
    public boolean enabled;
    public boolean pendingRemoval;
    public boolean destroyed;
    public boolean cinematicCollisionBased;
    public boolean ready;
    public int[] gridCellIds;
    public boolean inPlay;
    /**
     * Defaults to 0, so clearHealthBarsIfDead treats an entity that never got health as dead and
     * drops any global bar it owns.
     */
    public float currentHP;
    public float maxHP;
    public float damage;
    public boolean shouldRemove;
    public boolean snapToEdge;
    /**
     * True while a cinematic's timeline drives the entity; runFrameUpdate then calls
     * updateCinematic instead of updateMovement.
     */
    public boolean cinematicActive;
    /**
     * Slot that attachToBone on another entity attached this one to; while it is set,
     * renderDebugInfo skips the normal render call.
     */
    public Slot attachedBone;
    public Animation animation;
    /**
     * Timeline manager of the cinematic now running, chosen from timeLineManagers by
     * activateCinematic; null when no cinematic is active.
     */
    public EntityTimeLineManager timeLineManager;
    public boolean locked;
    /**
     * When true, handleVFXEvent spawns only for events whose loopCount is 0 or more.
     */
    public boolean blockEventVFX;
    public int mode;
    /**
     * Makes runFrameUpdate return at once; renderWithBounds also fills the bounds in translucent
     * green while it is set.
     */
    public boolean skipUpdate;
    public boolean hidden;
    public String[] eventParams;
    public Entity[] tutorialEntities;
    public Wave wave;
    public boolean dirty;
    public int orderInWave;
    public float spawnScale;
    public boolean wasCreated;
    public boolean frozen;
    public boolean eventsLocked;
    public boolean suspended;
    public Bone followBone;
    /**
     * Draw-order key set by updateSortKey; VFX spawned from animation events take it plus their
     * zOffset and a random fraction.
     */
    public float sortKey;
    public boolean renderWidth;
    /**
     * Type code compared against fixed numbers: -1 marks the InvalidEntity sentinel, and release
     * and handleVFXEvent use other values to choose how to stop a VFX, casting it to ParticleFX,
     * SpriteVFX, GdxParticleVFX or Trail.
     */
    public int typeId;
    public GameObject gameObject;
    /**
     * boundLeft through boundTop are filled by updateBounds overrides; the base class only reads
     * them for debug drawing.
     */
    public float boundLeft;
    public float boundRight;
    public float boundBottom;
    public float boundTop;
    public float rotationY;
    public boolean invincible;
    public boolean moving;
    /**
     * Used as the z rotation: the constructor fills it from rotation[2], and moveChildrenByDelta
     * turns its change into the angle passed to children.
     */
    public float positionZ = 0.0F;
    /**
     * 0 loop, 1 pingPong, 2 once, as mapped by loadPathType and the "changePathType" switch event.
     */
    public int pathType = 0;
    /**
     * Told once on create and once on release; notifyLifecycleDestroyed empties the list after
     * calling it.
     */
    public ArrayList<EntityLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Timeline managers registered by addTimeLine; activateCinematic looks them up by the
     * cinematic's entity id.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> timeLineManagers = new DictionaryKeyValue<>();
    public float currentVolume = 1.0F;
    public float maxVolume = 1.0F;
    public DictionaryKeyValue<Integer, Long> startTimes = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> stopTimes = new DictionaryKeyValue<>();
    public float alphaScale = 1.0F;
    public float speedScale = 1.0F;
    public float lastPlayedEvent = 0.0F;
    /**
     * Re-entry guard for disposeFields, true only while it runs.
     */
    public boolean disposing = false;
    /**
     * -1 none, 0 animation and collision, 1 updateMovement; read by updateCinematic while a
     * cinematic runs.
     */
    public int cinematicUpdateType = -1;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    /**
     * runFrameUpdate calls updateLogic once every this many frames: 1 means every frame, 3 every
     * third frame.
     */
    public int updateInterval = 1;
    public int hitCount = 0;
    /**
     * Field initializers run before either constructor body, so the id is already set when the map
     * constructor calls updateSortKey.
     */
    public final int entityId = Entity.entityCount++;
    public Integer boxedId = entityId;
    public Point position = new Point();
    public Point velocity = new Point();
    public float baseScale = 1.0F;
    public Point scaleFactor;
    public Point offset;
    public Color colorTint;
    /**
     * Spawned VFX keyed "vfxId/boneName", so one bone holds at most one VFX per id here; a new
     * spawn under the same key stops the previous one.
     */
    public DictionaryKeyValue<String, Entity> vfxByKey;
    /**
     * Last VFX spawned for each spine event name; while an entry exists, the event spawns again
     * only if its loopCount is 0 or more.
     */
    public DictionaryKeyValue<String, Entity> vfxByEventName;
    /**
     * Filled from "switchToActivate" in activateSwitches, keyed by the name that switch events
     * carry after their comma.
     */
    public DictionaryKeyValue<String, Switch_v2> switchesByName;
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawnersByName;
    public float animationSpeed;
    /**
     * Entities attached to one of this entity's slots by attachToBone.
     */
    public ArrayList<Entity> boundEntities;
    public ArrayList<String> debugLines;
    public boolean useVolumeScaling;
    public boolean animationsEnabled;
    /**
     * mapInfo and originalMapInfo both receive the constructor's info; spawnParachute writes a
     * "parent" attribute into mapInfo.
     */
    public EntityMapInfo mapInfo;
    public EntityMapInfo originalMapInfo;
    public String name;
    public HealthBar healthBar;
    public boolean isGUI;
    public boolean givesPowerUp;
    public boolean initialized;
    /** Drawn in the late pass, after the other map entities. */
    public boolean drawnLate;
    public int subTypeId;
    /** Rotation about the x axis, used by the 3D skeletons. */
    public float rotationX;
    public Bone centerBone;
    public boolean paintEnabled = true;
    public int modeIndex;
    public boolean alwaysInView;

    /**
     * Builds an entity from map data: this() sets defaults first, then fields are read from info
     * in order, and later loaders can override earlier ones, as "steamScaleY" replaces only the y
     * scale taken from info.scale.
     */
    public Entity(EntityMapInfo info) {
        this();
        // mapInfo must be set before updateSortKey, which reads mapInfo.position[2]; a failure
        // there is printed and construction goes on with sortKey unchanged.
        mapInfo = info;
        try {
            updateSortKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        originalMapInfo = info;
        name = info.name;
        setPositionArray(info.position);
        positionZ = info.rotation[2];
        float[] scale = info.scale;
        setScaleXY(scale[0], scale[1]);
        if (info.attributes.containsKey("steamScaleY"))
            setScaleXY(getScaleX(), Float.parseFloat(info.attributes.get("steamScaleY")));
        // Replaces the Point from the field initializer with a fresh zero velocity.
        velocity = new Point(0.0F, 0.0F);

        baseScale = 1.0F;

        loadColorTint(info);
        loadParentName(info.attributes);
        healthBar = createHealthBar(info);
        loadPathType(info);
        loadVolumeSettings(info);
        loadCinematicUpdateType(info);
        loadSpawnSettings(info);
        applyFollowPlayerSettings(info);
        DictionaryKeyValue<String, String> parameters = info.properties;
        // A missing properties map, or any value other than "true" in any case, gives false.
        isGUI = parameters != null && parameters.get("isGUIEntity", "false").equalsIgnoreCase("true");
        // Only the presence of these two keys matters; their values are not read.
        if (info.attributes.containsKey("removeForSteam")) setShouldRemove(true);

        if (info.attributes.containsKey("givePowerUp")) givesPowerUp = true;
    }

    /**
     * Default setup shared by both constructors: sentinel parent, unit scale factor, opaque white
     * tint, empty lookup maps and lists, and animations enabled.
     */
    public Entity() {
        setInvalidParent();
        scaleFactor = new Point(1.0F, 1.0F, 1.0F);
        offset = new Point();
        colorTint = new Color(1.0F, 1.0F, 1.0F, 1.0F);
        vfxByKey = new DictionaryKeyValue<>();
        vfxByEventName = new DictionaryKeyValue<>();
        switchesByName = new DictionaryKeyValue<>();
        bulletSpawnersByName = new DictionaryKeyValue<>();
        animationSpeed = 1.0F;
        boundEntities = new ArrayList<>();
        debugLines = new ArrayList<>();
        useVolumeScaling = true;
        animationsEnabled = true;
        setDeactivated(false);
    }

    public static void drawStatic(Bitmap bitmap) {
    }

    public static void resetStatics() {
    }

    /**
     * Wraps this entity in a Parachute built from a copy of its map info, links the two both ways,
     * and registers the parachute with the map.
     */
    public void spawnParachute() {
        // Both values default to 0, and 0 means the parachute gets no override for that attribute.
        float parachuteGravity = Float.parseFloat(mapInfo.attributes.get("parachuteGravity", "0"));
        float maxDownwardVelocity = Float.parseFloat(mapInfo.attributes.get("parachuteMaxDownwardVelocity", "0"));

        EntityMapInfo pInfo = new EntityMapInfo(mapInfo);

        pInfo.name = "parachute." + PlatformService.random(111, 555);
        // The child names the parachute as its parent and the parachute names its child; the
        // copied "parent" key is removed so the parachute does not point at itself.
        mapInfo.attributes.put("parent", pInfo.name);
        pInfo.attributes.put("activeWithChild", mapInfo.name);
        pInfo.attributes.remove("parent");
        if (parachuteGravity != 0)
            pInfo.attributes.put("gravity", "" + parachuteGravity);
        if (maxDownwardVelocity != 0)
            pInfo.attributes.put("maxDownwardVelocity", "" + maxDownwardVelocity);

        // Placed at this entity's x and y with a z one below its sortKey.
        pInfo.position = new float[]{position.x, position.y, sortKey - 1};
        Entity parachute = new Parachute(pInfo);

        // This entity becomes the parachute's child, so the parachute's movement carries it
        // through moveChildrenByDelta.
        parachute.addChild(this);
        parachute.gameObject = null;

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, mapInfo.name, mapInfo.attributes);
    }

    /**
     * Returns without effect for entities without an animation or skeleton.
     */
    public void resetSkeleton() {
        if (animation != null && animation.skeleton != null)
            animation.skeleton.reset();
    }

    /**
     * Second setup stage, run after all map entities exist: lookups through
     * PolygonMap.entitiesByName only find registered entities, so tutorial entities, switches and
     * spawners are resolved here rather than in the constructor.
     */
    public final void onAllObjectsCreated() {
        Debug.log("onCreatedAllObjects call for: " + this);

        loadTutorialEntities();

        //Active the switches in the MapInfo
        activateSwitches();
        activateBulletSpawners();

        //Set parent bone if parentBone is mentioned
        resolveParentBone();

        // Runs after the parent bone is resolved, so onCreated overrides can use parentBone; the
        // base version calls updateBounds.
        onCreated();

        onLevelStart();
    }

    /** Last step of onAllObjectsCreated, once every map entity exists (Switch_v2 starts automatic switches here). */
    public void onLevelStart() {
    }

    public void disableUpdates() {
        animationsEnabled = false;
    }

    /**
     * Subclass cleanup hooks run first, then the entity is handed to Deallocator.
     */
    public final void destroy() {
        deallocate();
        deallocateResources();
        Deallocator.deallocate(this, null, false);
    }

    public void enableUpdates() {
        animationsEnabled = true;
    }

    /**
     * Tears down per-level runtime state: stops its VFX, resets the skeleton, runs reset, clears
     * global health bars if dead, notifies and empties lifecycle listeners, and detaches
     * timelines.
     */
    public final void release() {
        preRelease();
        clearState();
        Iterator<String> iterator = vfxByKey.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            Entity entity = vfxByKey.get(key);

            // Each VFX kind stops in its own way: ParticleFX stops emitting, SpriteVFX with
            // loopCount -1 is flagged for removal while other sprites are left as they are,
            // GdxParticleVFX stops its effect, and any other type is flagged for removal. vfxByKey
            // itself is not emptied here.
            if (entity.typeId == 354) {
                ParticleFX particleFX = (ParticleFX) entity;
                particleFX.stopEmitting();
                particleFX.refresh();
            } else if (entity.typeId == 433) {
                if (((SpriteVFX) entity).loopCount == -1)
                    entity.setShouldRemove(true);
            } else if (entity.typeId == 361)
                ((GdxParticleVFX) entity).stopEffect();
            else entity.setShouldRemove(true);
        }

        //Reset the skeleton of entity
        resetSkeleton();

        reset();

        clearHealthBarsIfDead();

        // Listeners are called once and then dropped, so a second release does not notify them
        // again.
        notifyLifecycleDestroyed();
        //Clear timeLine managers
        clearTimeLines();
    }

    /**
     * Carries children along with this entity's motion since savePreviousPosition. The change in
     * x, y and positionZ is passed to each child, which recurses into its own children, so a whole
     * tree moves with its root. Example: a parent moved from (10,0) to (12,0) with no z change
     * gives delta (2,0,0), and each child shifts 2 in x.
     */
    public void moveChildrenByDelta() {
        if (children == null) return;
        float deltaX = position.x - lastX,
                deltaY = position.y - lastY,
                deltaZ = positionZ - lastZ;
        // No motion means nothing to pass on, and the sin and cos are skipped.
        if (deltaX == 0 && deltaZ == 0 && deltaY == 0) return;

        // sin and cos of the z change are computed once here and shared by all children.
        float zSin = Utility.sin(deltaZ);
        float zCos = Utility.cos(deltaZ);

        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            child.updatePositionRelativeToParent(deltaX, deltaY, deltaZ, zSin, zCos);
        }
    }

    /**
     * One frame of an entity. The position is saved before any movement so moveChildrenByDelta
     * sees only this frame's change, and children move only after movement and logic have set the
     * final position.
     */
    public final void runFrameUpdate() {
        if (skipUpdate) return;

        // Game speed is pushed into the skeleton time scale every frame, so it follows speed
        // changes at once.
        setAnimationSpeed(ViewGameplay.getGameSpeed());

        savePreviousPosition();

        // While the camera controller is active, resetVolume sets currentVolume back to maxVolume.
        checkCameraVolume();

        if (cinematicActive)
            updateCinematic();
        else
            updateMovement();

        // With updateInterval 3 the counter runs 1, 2, 3; at 3 logic runs and the counter returns
        // to 0, so updateLogic runs every third frame.
        updateCounter++;
        if (updateCounter == updateInterval) {
            updateCounter = 0;
            updateLogic();
        }

        moveChildrenByDelta();

        updateHealthBar();

        postUpdate();
    }

    /**
     * Hands a TOP or BOTTOM bar to ViewGameplay's global slot and drops the entity's own
     * reference; bars of other types stay with the entity. configure is called first either way.
     */
    public final void releaseHealthBar() {
        healthBar.configure();
        HealthBar bar = healthBar;
        if (bar.barType == Constants.SHOW_HP_BAR.TOP) {
            // Once released, the bar is found again by owner entityId in updateHealthBar and
            // clearHealthBarsIfDead.
            ViewGameplay.healthBar = bar;
            healthBar = null;
        } else if (bar.barType == Constants.SHOW_HP_BAR.BOTTOM) {
            ViewGameplay.secondHealthBar = bar;
            healthBar = null;
        }
    }

    public float getBoundBottom() {
        return boundBottom;
    }

    /**
     * Updates the bar the entity still owns, otherwise the global bar whose owner has this
     * entity's id, top slot checked first, then clears global bars if HP is 0 or below.
     */
    public final void updateHealthBar() {
        if (healthBar != null)
            healthBar.update();
        else {
            HealthBar hB = ViewGameplay.healthBar;
            if (hB != null && hB.owner.entityId == entityId)
                hB.update();
            else {
                hB = ViewGameplay.secondHealthBar;
                if (hB != null && hB.owner.entityId == entityId)
                    hB.update();
            }
        }
        clearHealthBarsIfDead();
    }

    public float getWidth2() {
        return computeWidth();
    }

    /**
     * Bars of type ON_REMOVE become globally shown only now, when the entity enters play: the
     * map does this once it is inside the update area and not deactivated, and it is then updated
     * and can collide until leavePlay.
     */
    public final void enterPlay() {
        // Set before onEnterPlay, so hook overrides already see isInPlay true.
        inPlay = true;
        onEnterPlay();
        if (healthBar != null && healthBar.barType == Constants.SHOW_HP_BAR.ON_REMOVE) {
            releaseHealthBar();
        }
    }

    public float getBoundLeft() {
        return boundLeft;
    }

    public boolean isInPlay() {
        return inPlay;
    }

    public float getBoundRight() {
        return boundRight;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getBoundTop() {
        return boundTop;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * Drops a PowerUps entity at this entity's position, set up from "powerUp…" attributes with
     * defaults: jump height "12", name "PowerUpChaserGun", flying and move-in-screen "false".
     */
    public void spawnPowerUp() {
        String jumpHeight = mapInfo.attributes.get("powerUpJumpHeight", "12");
        String powerUpName = mapInfo.attributes.get("powerUpName", "PowerUpChaserGun");
        String isFlying = mapInfo.attributes.get("powerUpIsFlying", "false");
        String moveInScreen = mapInfo.attributes.get("powerUpMoveInScreen", "false");

        // The unique id suffix keeps each spawned power-up's name distinct.
        String powerUpInstanceName = powerUpName + "." + PlatformService.getUniqueId();
        EntityMapInfo powerUpInfo = new EntityMapInfo();
        Point spawnPos = position;
        DictionaryKeyValue<String, String> powerUpAttributes = new DictionaryKeyValue<>();
        // z is two above this entity's position.z, with zero rotation, unit scale and an opaque
        // white tint.
        powerUpInfo.setFields(powerUpInstanceName,
                new float[]{spawnPos.x, spawnPos.y, position.z + 2},
                new float[3],
                new float[]{1, 1, 1},
                new float[]{1, 1, 1, 1},
                powerUpAttributes);

        // These fixed attributes go into the same map that is passed to addToList.
        powerUpInfo.attributes.put("hasBox", "false");
        powerUpInfo.attributes.put("removeOnTimer", "true");
        powerUpInfo.attributes.put("isFlying", isFlying);
        powerUpInfo.attributes.put("jumpHeight", jumpHeight);
        powerUpInfo.attributes.put("moveInScreen", moveInScreen);

        PowerUps powerup = new PowerUps(powerUpInfo);

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerup, powerUpInfo.name, powerUpAttributes);
    }

    // The integer part is the map z position, the fraction keeps entities apart
    public void updateSortKey() {
        // Example: map z 5.7 and entityId 12 give "5" + "." + "12", so sortKey 5.12; map z -3 with
        // the same id gives -3.12.
        sortKey = Float.parseFloat(((int) mapInfo.position[2]) + "." + entityId);
    }

    /**
     * Called from create, after onCreate.
     */
    public final void notifyLifecycleCreated() {
        for (int i = 0; i < lifecycleListeners.size(); i++)
            lifecycleListeners.get(i).onEntityCreated(this);
    }

    public final void notifyLifecycleDestroyed() {
        for (int i = 0; i < lifecycleListeners.size(); i++)
            lifecycleListeners.get(i).onEntityDestroyed(this);

        lifecycleListeners.clear();
    }

    /**
     * Returns null when "showHPBar" is absent. The bar is given the entity's position Point;
     * "bossBar" set to "true" turns on large bitmaps, and fading is on unless "fadeOutBar" is set
     * to something other than "true".
     */
    public HealthBar createHealthBar(EntityMapInfo eI) {
        if (eI.attributes.containsKey("showHPBar")) {
            HealthBar hB = new HealthBar(this, eI.attributes.get("showHPBar"), position);
            if (eI.attributes.get("bossBar", "false").equals("true")) {
                hB.useLargeBitmaps = true;
            }
            if (eI.attributes.get("fadeOutBar", "true").equals("true")) {
                hB.fadeEnabled = true;
            }
            return hB;
        }
        return null;
    }

    public void onCreate() {
        init();
    }

    /**
     * Split on commas, the second part names the switch: "switchEvent,open" activates
     * switchesByName["open"]; a name with no switch entry is ignored.
     */
    public final void activateSwitch(String eventString) {
        String[] parts = eventString.split(",");
        Switch_v2 switchV2 = switchesByName.get(parts[1]);
        if (switchV2 != null) {
            switchV2.activate();
        }
    }

    /**
     * Reads "entitiesToDrawForTuts", a "|"-separated list of entity names, into tutorialEntities;
     * a name with no entity leaves null in its slot, and an exception is printed with the array
     * left as far as it was filled.
     */
    public void loadTutorialEntities() {
        if (mapInfo == null || mapInfo.attributes == null) return;
        try {
            String entitiesToDrawForTutString = mapInfo.attributes.get("entitiesToDrawForTuts");
            if (entitiesToDrawForTutString == null) return;
            String[] entitiesToDrawForTutContent = Utility.splitByRegex(entitiesToDrawForTutString, "\\|");
            this.tutorialEntities = new Entity[entitiesToDrawForTutContent.length];
            for (int i = 0; i < entitiesToDrawForTutContent.length; i++) {
                this.tutorialEntities[i] = PolygonMap.entitiesByName.get(entitiesToDrawForTutContent[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "true" in any case turns following on and reads the lerp, so "0.2" gives 0.2 and a missing
     * or unparsable value gives 0.5; "false" turns it off, an absent key means off, and any other
     * value leaves followPlayerX as it was.
     */
    public void applyFollowPlayerSettings(EntityMapInfo eI) {
        String followPlayerXString = eI.attributes.get("followPlayerX", null);
        if (followPlayerXString == null) {
            this.followPlayerX = false;
        } else {
            if (followPlayerXString.equalsIgnoreCase("true")) {
                this.followPlayerX = true;
                followPlayerXString = eI.attributes.get("followPlayerXLerp", null);
                if (followPlayerXString != null) {
                    try {
                        followPlayerXLerp = Float.parseFloat(followPlayerXString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.followPlayerXLerp = 0.5f;
                    }
                } else this.followPlayerXLerp = 0.5f;
            } else if (followPlayerXString.equalsIgnoreCase("false"))
                this.followPlayerX = false;
        }
    }

    public void reset() {
        onReset();
    }

    /**
     * snapToEdge depends only on the key being present. pathType becomes 1 for "pingPong" and 2
     * for "once"; "loop", the default, and any other name leave the current value, which starts at
     * 0.
     */
    public final void loadPathType(EntityMapInfo j) {

        snapToEdge = j.attributes.containsKey("snapToEdge");

        String pathTypeName = j.attributes.containsKey("pathType") ? j.attributes.get("pathType") : "loop";

        if (pathTypeName.equalsIgnoreCase("pingPong"))
            this.pathType = 1;
        else if (pathTypeName.equalsIgnoreCase("once"))
            this.pathType = 2;
    }

    /**
     * Same rule for x and y: absent means false, "true" or "false" in any case sets it, and any
     * other value leaves it unchanged.
     */
    public void loadSpawnSettings(EntityMapInfo j) {

        String spawnAtPlayerX = j.attributes.get("spawnAtPlayerX", null);
        if (spawnAtPlayerX == null) {
            this.spawnAtPlayerX = false;
        } else {
            if (spawnAtPlayerX.equalsIgnoreCase("true"))
                this.spawnAtPlayerX = true;
            else if (spawnAtPlayerX.equalsIgnoreCase("false"))
                this.spawnAtPlayerX = false;
        }

        String spawnAtPlayerY = j.attributes.get("spawnAtPlayerY", null);
        if (spawnAtPlayerY == null) {
            this.spawnAtPlayerY = false;
        } else {
            if (spawnAtPlayerY.equalsIgnoreCase("true"))
                this.spawnAtPlayerY = true;
            else if (spawnAtPlayerY.equalsIgnoreCase("false"))
                this.spawnAtPlayerY = false;
        }

    }

    public void loadColorTint(EntityMapInfo j) {
        // The four values of the map color array are passed straight to colorTint.
        float[] color = j.tint;
        colorTint = new Color(color[0], color[1], color[2], color[3]);
    }

    /**
     * Walks the child tree depth first; the base does nothing at each node besides recursing.
     */
    public void notifyChildren() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).notifyChildren();
            }
        }
    }

    /**
     * maxVolume keeps its current value, 1 by default, when the key is absent, and a value that is
     * not a number throws NumberFormatException out of the constructor. useVolumeScaling is true
     * only for "true" in any case, its default.
     */
    public void loadVolumeSettings(EntityMapInfo j) {
        this.maxVolume = j.attributes.containsKey("maxVolume") ? Float.parseFloat(j.attributes.get("maxVolume")) : maxVolume;
        this.useVolumeScaling = Boolean.parseBoolean(j.attributes.get("useVolumeScaling", "true"));
    }

    public void resetPlaybackState() {
        resetAnimationAndTimeLines();
    }

    /**
     * Draws each tutorial entity with its own renderSelf at the given camera position, as
     * renderTutorialEntities does.
     */
    public void renderTutorialEntitiesOnTop(PolygonSpriteBatch g, Point cameraPos) {
        if (tutorialEntities == null) return;
        for (int i = 0; i < tutorialEntities.length; i++) {
            tutorialEntities[i].renderSelf(g, cameraPos);
        }
    }

    /**
     * "bulletSpawnerToActivate" holds comma-separated "key-entityName" pairs, e.g.
     * "left-spawner1,right-spawner2", and "---" is the default that means none. Each named entity
     * is cast to BulletSpawner and stored under its key.
     */
    public final void activateBulletSpawners() {
        if (mapInfo == null || mapInfo.attributes == null) return;
        String string = mapInfo.attributes.get("bulletSpawnerToActivate", "---");
        if (!string.equals("---")) {
            String[] pairs = string.split(",");
            for (String pair : pairs) {
                String[] data = pair.split("-");
                bulletSpawnersByName.put(data[0], (BulletSpawner) PolygonMap.entitiesByName.get(data[1]));
            }
        }
    }

    /**
     * Same format as activateBulletSpawners, read from "switchToActivate" and cast to Switch_v2;
     * the keys are what switch events name after their comma.
     */
    public final void activateSwitches() {
        if (mapInfo == null || mapInfo.attributes == null) return;
        String string = mapInfo.attributes.get("switchToActivate", "---");
        if (!string.equals("---")) {
            String[] pairs = string.split(",");
            for (String pair : pairs) {
                String[] data = pair.split("-");
                switchesByName.put(data[0], (Switch_v2) PolygonMap.entitiesByName.get(data[1]));
            }
        }
    }

    /**
     * Sets the blend function before the hide check, so it changes even when nothing is drawn:
     * typeId 9997 gets its own pair and every other entity the 770/771 pair.
     */
    public void render(PolygonSpriteBatch g, Point cPoint) {
        if (typeId == 9997)
            g.setBlendFunction(774, 1);
        else g.setBlendFunction(770, 771);
        // Debug.hideGameObjects hides entities with a gameObject and those of type VFX,
        // AdditiveVFX or ParticleFX.
        if (Debug.hideGameObjects && (gameObject != null || (this instanceof VFX)
                || (this instanceof AdditiveVFX) || (this instanceof ParticleFX))) {
            return;
        }
        renderSelf(g, cPoint);
        // The health bar is drawn after the entity, over it.
        renderHealthBar(g, cPoint);
    }

    /**
     * Detaches every child, each getting the sentinel parent; the lists stay allocated and empty.
     */
    public void breakAllChildren() {
        if (children != null) {
            // Removing a child shrinks the list, so walk it from the end
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).removeFromParent();
            }

            children.clear();
        }
    }

    public void renderHealthBar(PolygonSpriteBatch g, Point cPos) {
        if (healthBar != null)
            healthBar.drawHealthBars(g, cPos);
    }

    /**
     * Children that canBeRemoved are flagged for removal and keep their parent field pointing
     * here; the rest are detached. Afterward this entity detaches from its own parent.
     */
    public void releaseChildren() {
        if (children != null) {
            //Loop must go in reverse, otherwise the removal will mess up the order
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity e = children.get(i);

                if (e.canBeRemoved()) {
                    e.setShouldRemove(true);
                } else e.removeFromParent();
            }

            children.clear();
            childNames.clear();
            children = null;
            childNames = null;
        }

        removeFromParent();
    }

    /**
     * Detaches this entity from every cinematic it registered a timeline with and empties
     * timeLineManagers through the iterator, then clears any active cinematic state.
     */
    public void clearTimeLines() {
        Iterator<Integer> iterator = timeLineManagers.keys();
        while (iterator.hasNext()) {
            EntityTimeLineManager etl = timeLineManagers.get(iterator.next());
            etl.cinematic.detachEntity(this);
            iterator.remove();
        }
        if (timeLineManager != null) {
            cinematicActive = false;
            timeLineManager = null;
        }
    }

    /**
     * Debug drawing: a 3-pixel line from this entity to each child, green up to the midpoint and
     * orange from there, in coordinates relative to cPos.
     */
    public void renderChildLinks(PolygonSpriteBatch g, Point cPos) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                float midX = (child.position.x + position.x) / 2 - cPos.x,
                        midY = (child.position.y + position.y) / 2 - cPos.y;
                //Line from the entity's position to the mid-point
                Bitmap.drawLine(g, position.x - cPos.x, position.y - cPos.y, midX, midY, 3, 0, 255, 0, 255);
                //Line from the mid-point to the child's position
                Bitmap.drawLine(g, midX, midY, child.position.x - cPos.x, child.position.y - cPos.y, 3, 255, 165, 0, 255);
            }
        }
    }

    public void resetToDefaults() {
        onResetToDefaults();
    }

    /**
     * Disposes owned objects and nulls the references. The disposing flag returns early on
     * re-entry: disposing a child runs its disposeFields, which calls dispose on its parent, this
     * entity, and that call returns at once instead of looping.
     */
    public void disposeFields() {
        if (disposing) return;
        disposing = true;
        if (mapInfo != null) mapInfo.dispose();
        mapInfo = null;
        if (originalMapInfo != null) originalMapInfo.dispose();
        originalMapInfo = null;
        if (switchesByName != null) {
            Iterator<String> iterator = switchesByName.keys();
            while (iterator.hasNext()) {
                Switch_v2 switchV2 = switchesByName.get(iterator.next());
                if (switchV2 != null)
                    switchV2.dispose();
            }
            switchesByName.clear();
        }
        switchesByName = null;
        if (bulletSpawnersByName != null) {
            Iterator<String> iterator = bulletSpawnersByName.keys();
            while (iterator.hasNext()) {
                BulletSpawner spawner = bulletSpawnersByName.get(iterator.next());
                if (spawner != null)
                    spawner.dispose();
            }
            bulletSpawnersByName.clear();
        }
        bulletSpawnersByName = null;
        if (gameObject != null) gameObject.dispose();
        gameObject = null;
        if (position != null) position.dispose();
        position = null;
        if (velocity != null) velocity.dispose();
        velocity = null;
        if (enemy != null) enemy.dispose();
        enemy = null;
        if (bullet != null) bullet.dispose();
        bullet = null;
        colorTint = null;
        if (path != null) path.dispose();
        path = null;
        if (parent != null) parent.dispose();
        parent = null;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null)
                    children.get(i).dispose();
            }
            children.clear();
        }
        children = null;
        if (childNames != null) childNames.clear();
        childNames = null;
        gridCellIds = null;
        if (lifecycleListeners != null) lifecycleListeners.clear();
        lifecycleListeners = null;
        if (timeLineManager != null) timeLineManager.dispose();
        timeLineManager = null;
        if (offset != null) offset.dispose();
        offset = null;
        if (scaleFactor != null) scaleFactor.dispose();
        scaleFactor = null;
        eventParams = null;
        if (wave != null) wave.dispose();
        wave = null;
        followBone = null;
        if (healthBar != null) healthBar.dispose();
        healthBar = null;
        // Cleared at the end so a later call does its work again.
        disposing = false;
    }

    public void dispose() {
        disposeFields();
    }

    /**
     * Must run before movement in a frame; updatePositionRelativeToParent also calls it before
     * shifting a child.
     */
    public void savePreviousPosition() {
        lastX = position.x;
        lastY = position.y;
        lastZ = positionZ;
    }

    /**
     * InvalidEntity is the no-parent sentinel. Code elsewhere detects it through typeId -1.
     */
    public void setInvalidParent() {
        parent = InvalidEntity.getInstance();
    }

    /**
     * removeChild on the current parent resets this entity's parent to the sentinel.
     */
    public void removeFromParent() {
        parent.removeChild(this);
    }

    public void checkCameraVolume() {
        if (CameraController.isActive) {
            resetVolume();
        }
    }

    /**
     * Returns when the bone is already resolved, when the parent has no animation, or when no
     * "parentBone" attribute is set; a named bone missing from the parent's skeleton throws
     * RuntimeException.
     */
    public final void resolveParentBone() {
        if (parentBone != null || parent.animation == null) return;

        if (mapInfo == null || mapInfo.attributes == null || !mapInfo.attributes.containsKey("parentBone")) return;

        String bone = String.valueOf(mapInfo.attributes.get("parentBone"));
        parentBone = parent.animation.skeleton.skeleton.findBone(bone);
        if (parentBone == null) {
            throw new RuntimeException("Parent Bone not found: " + bone + " in parent: " + parent);
        }
        onParentBoneResolved();
    }

    public void resetVolume() {
        currentVolume = maxVolume;
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public boolean hasCollision() {
        return gameObject != null && gameObject.collision != null;
    }

    /**
     * Clears each global bar slot owned by this entity once currentHP is 0 or below; slots owned
     * by other entities are left alone.
     */
    public final void clearHealthBarsIfDead() {
        if (currentHP <= 0) {
            HealthBar hB = ViewGameplay.healthBar;
            if (hB != null && hB.owner.entityId == entityId)
                ViewGameplay.healthBar = null;
        }
        if (currentHP <= 0) {
            HealthBar hB = ViewGameplay.secondHealthBar;
            if (hB != null && hB.owner.entityId == entityId)
                ViewGameplay.secondHealthBar = null;
        }
    }

    public boolean getRemoveOnSteam() {
        return shouldRemove;
    }

    /**
     * Advances the active timeline, then by cinematicUpdateType: 0 updates animation and collision
     * only, 1 runs the full updateMovement, and -1 or any other value updates neither, leaving the
     * entity where the timelines put it.
     */
    public final void updateCinematic() {
        onCinematicPrepare();

        if (timeLineManager != null) {
            // An empty type array is passed to update.
            timeLineManager.update(new CinematicTimeLine.TimeLineType[0]);

            if (cinematicUpdateType == 0) {
                if (animation != null) animation.update();

                if (gameObject != null && gameObject.collision != null)
                    gameObject.collision.update();
            } else if (cinematicUpdateType == 1)
                updateMovement();

            onCinematicUpdated();
        }
    }

    /**
     * Leaving play reapplies the entity's skeleton reset and current timelines.
     */
    public final void leavePlay() {
        this.inPlay = false;
        resetPlaybackState();
    }

    /**
     * Runs onCreate, which calls init by default, and then tells lifecycle listeners the entity
     * exists.
     */
    public final void create() {
        onCreate();
        notifyLifecycleCreated();
    }

    /**
     * Applies every timeline of the active manager to this entity; does nothing when no cinematic
     * is active.
     */
    public final void runTimeLines() {
        if (timeLineManager != null) {
            Iterator<CinematicTimeLine> iterator = timeLineManager.timelines.iterator();
            while (iterator.hasNext()) {
                iterator.next().apply(this);
            }
        }
    }

    public void resetAnimationAndTimeLines() {
        resetSkeleton();
        runTimeLines();
    }

    public void setCinematicUpdateType(int type) {
        cinematicUpdateType = type;
    }

    /**
     * Rebuilds debugLines on each call: HP only when maxHP is nonzero, damage only when nonzero,
     * and the current animation name when its id maps to a string. Entities attached to a slot
     * skip the render call.
     */
    public void renderDebugInfo(PolygonSpriteBatch g, Point cPos) {
        debugLines.clear();
        if (attachedBone == null)
            render(g, cPos);

        if (Debug.showEntityInfo) {
            if (gameObject != null) {

                if (maxHP != 0)
                    debugLines.add("HP: " + currentHP + " / " + maxHP);

                if (damage != 0)
                    debugLines.add("dmg: " + damage);

            }

            if (animation != null && animation.skeleton != null) {
                String animationName = PlatformService.getStringFromId(animation.currentAnimationId);
                if (animationName != null)
                    debugLines.add("anim: " + animationName);
            }

        }
    }

    public void renderTutorialEntities(PolygonSpriteBatch g, Point cameraPos) {
        if (tutorialEntities == null) return;
        for (int i = 0; i < tutorialEntities.length; i++) {
            tutorialEntities[i].renderSelf(g, cameraPos);
        }
    }

    /**
     * Same effect as resetHealth: both current and max HP take the value.
     */
    public void setHealth(float hp) {
        currentHP = hp;
        maxHP = hp;
    }

    /**
     * Maps "updateAnimationAndCollision" to 0 and "updatePhysics" to 1, in any case; an absent key
     * gives -1 and any other name leaves the current value.
     */
    public void loadCinematicUpdateType(EntityMapInfo j) {
        String updateType = j.attributes.get("cinematicUpdateType", null);
        if (updateType == null) {
            setCinematicUpdateType(-1);
        } else if (updateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (updateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    /**
     * Replaces the position Point rather than writing into it, so objects that took the previous
     * Point keep that one.
     */
    public void setPositionArray(float[] pos) {
        position = new Point(pos);
    }

    // Returns true if the entity is not allowed to be added as a child
    public boolean canAddChild(Entity e) {
        // Walks up the parent chain. Example: with A as parent of B, B.addChild(A) finds B.parent
        // equal to A and gets true, so addChild refuses and no cycle forms; reaching the sentinel,
        // typeId -1, gives false.
        if (parent.typeId == -1)
            return false;

        if (parent.equals(e)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }

        return parent.canAddChild(e);
    }

    /**
     * Ignored unless the map set snapToEdge.
     */
    public void setPositionSnapped(float x, float y) {
        if (snapToEdge) {
            position.x = x;
            position.y = y;
        }
    }

    public void loadParentName(DictionaryKeyValue<String, String> attributes) {
        if (attributes.containsKey("parent"))
            parentName = attributes.get("parent");
    }

    public void renderDebugBounds(PolygonSpriteBatch g, Point cPos) {
        if (Debug.showPositions) {
            Bitmap.drawDotRelative(g, position, cPos);
        }
    }

    /**
     * A running timeline is stopped before onCinematic is called.
     */
    public final void startCinematic(Cinematic activeCinematic) {
        if (cinematicActive) {
            timeLineManager.stop();
        }
        onCinematic(activeCinematic);
    }

    public void setAnimationSpeed(float animationSpeed) {
        this.animationSpeed = animationSpeed;
        if (animation != null && animation.skeleton != null)
            animation.skeleton.setTimeScale(this.animationSpeed);
    }

    /**
     * Called on a child by moveChildrenByDelta: shifts by the parent's delta, replaces x and y
     * with what Utility.combineX and combineY return for this point around the parent's position
     * with the shared sin and cos, updates the map grid when there is a map and a gameObject, then
     * passes its own change on to its children.
     */
    public void updatePositionRelativeToParent(float deltaX, float deltaY, float deltaZ, float zSin, float zCos) {
        // Saving first lets the recursive moveChildrenByDelta measure exactly this shift.
        savePreviousPosition();
        position.x += deltaX;
        position.y += deltaY;
        float rotatedX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, zSin, zCos);
        float rotatedY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, zSin, zCos);
        position.x += rotatedX - position.x;
        position.y += rotatedY - position.y;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
        moveChildrenByDelta();
    }

    /**
     * Strict bounds, with y growing from top to bottom: for left 0, right 10, top 0, bottom 10,
     * point (5,5) is inside and (0,5), on the edge, is not.
     */
    public boolean isPositionInside(Rect rect) {
        return position.x > rect.left() && position.x < rect.right() && position.y > rect.top() && position.y < rect.bottom();
    }

    /**
     * Resets e's parent to the sentinel even when this entity has no child list.
     */
    public void removeChild(Entity e) {
        if (children != null) {
            children.remove(e);
            childNames.remove(e.name);
        }
        e.setInvalidParent();
    }

    /**
     * Default for float switch messages not handled here; it only logs them.
     */
    public void onSwitchFloatEvent(Switch_v2 Switch, String messageString, float value) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + Switch + ", Attribute: " + messageString + ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    /**
     * Leaving type 2 calls path.reset, so path must be set whenever the old type is once.
     */
    public void setPathType(int pathType) {
        int oldPathType = this.pathType;
        this.pathType = pathType;

        if (oldPathType == 2)
            path.reset();
    }

    /**
     * renderOverlay first, then, for entities with skipUpdate, a translucent green fill over the
     * bounds.
     */
    public final void renderWithBounds(PolygonSpriteBatch g, Point cPoint) {
        renderOverlay(g, cPoint);
        if (skipUpdate) {
            Bitmap.fillRect(g, boundLeft - cPoint.x, boundTop - cPoint.y, Math.abs(boundLeft - boundRight), Math.abs(boundTop - boundBottom), 0, 255, 0, 150);
        }
    }

    /**
     * If another cinematic owns the entity it is deactivated first. The manager is then looked up
     * by the new cinematic's entity id and started without a null check, so addTimeLine must have
     * registered one under that key.
     */
    public final void activateCinematic(Cinematic activeCinematic) {
        if (timeLineManager != null && timeLineManager.cinematic.entityId != activeCinematic.entityId) {
            Debug.log("Deactivating Cinematic: " + this.timeLineManager.cinematic + " in  " + this + " because of: " + activeCinematic.name);
            this.timeLineManager.cinematic.deactivate();
        }

        timeLineManager = timeLineManagers.get(Integer.valueOf(activeCinematic.getEntityId()));

        cinematicActive = true;
        timeLineManager.start();

        onCinematicAttach(activeCinematic);
    }

    public void resetHealth(float health) {
        maxHP = health;
        currentHP = health;
    }

    /**
     * Sets all three axes, while setScaleXY leaves scaleZ as it is.
     */
    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
        scaleZ = scale;
    }

    public void onSwitchMessageString(Switch_v2 Switch, String messageTypeString, String messageString) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + Switch + ", Attribute: " + messageTypeString + ", value: " + messageString, (short) 2);
        Debug.print("===", (short) 2);
    }

    /**
     * Refuses when canAddChild reports a cycle. Otherwise creates the lists on first use, detaches
     * e from a real previous parent and appends it; adding an existing child again removes and
     * re-appends it, so it is never listed twice.
     */
    public void addChild(Entity e) {
        if (canAddChild(e)) return;

        if (children == null) {
            children = new ArrayList<>();
            childNames = new ArrayList<>();
        }

        if (e.parent != null && e.parent.typeId != -1)
            e.removeFromParent();

        children.add(e);
        childNames.add(e.name);
        e.parent = this;
    }

    public void setScaleXY(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    /**
     * Passes the end notice to the cinematic's target entity when that is another entity;
     * otherwise the base does nothing.
     */
    public void notifyCinematicEnded(Cinematic cinematic) {
        String targetName = cinematic.targetName;
        if (targetName != null && PolygonMap.entitiesByName.get(targetName) != this) {
            PolygonMap.entitiesByName.get(targetName).notifyCinematicEnded(cinematic);
        }
    }

    /**
     * Yellow left, orange right, turquoise top and blue bottom edges, in coordinates relative to
     * cPoint.
     */
    public void renderBounds(PolygonSpriteBatch g, Point cPoint) {
        if (Debug.showBounds) {
            Bitmap.drawLine(g, boundLeft - cPoint.x, boundTop - cPoint.y, boundLeft - cPoint.x, boundBottom - cPoint.y, 3, 255, 255, 0, 255); //Left
            Bitmap.drawLine(g, boundRight - cPoint.x, boundTop - cPoint.y, boundRight - cPoint.x, boundBottom - cPoint.y, 3, 255, 150, 0, 255); //Right
            Bitmap.drawLine(g, boundRight - cPoint.x, boundTop - cPoint.y, boundLeft - cPoint.x, boundTop - cPoint.y, 3, 64, 224, 208, 255); //Top
            Bitmap.drawLine(g, boundRight - cPoint.x, boundBottom - cPoint.y, boundLeft - cPoint.x, boundBottom - cPoint.y, 3, 0, 0, 255, 255); //Bottom
        }
    }

    /**
     * setShouldRemove and setRemoved both route here, so an override of this method sees every
     * change of the removal flag.
     */
    public void setRemove(boolean flag) {
        shouldRemove = flag;
    }

    public void setShouldRemove(boolean flag) {
        setRemove(flag);
    }

    public void setUpdateInterval(int interval) {
        updateInterval = interval;
    }

    /**
     * Only the currently active cinematic can end it; an end notice from any other cinematic is
     * ignored.
     */
    public final void endCinematic(Cinematic cinematic) {
        if (timeLineManager != null && timeLineManager.cinematic.entityId == cinematic.entityId) {
            timeLineManager = null;
            cinematicActive = false;
            notifyCinematicEnded(cinematic);
        }
    }

    public void onPathCreated(PathWay path) {
        Debug.log("Created Path with name " + path.name);
    }

    /**
     * Handles position, reset and HP messages and then always calls onSwitchFloatEvent, except
     * "reset" with -999, which returns before both.
     */
    public final void applySwitchFloatEvent(Switch_v2 Switch, String messageString, float value) {
        if (messageString.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (messageString.equalsIgnoreCase("positionY")) {
            // y is negated: a value of 120 sets position.y to -120.
            position.y = -value;
        } else if (messageString.equalsIgnoreCase("reset")) {
            if (value == -999) return;
            resetToDefaults();
        } else if (messageString.equalsIgnoreCase("HP")) {
            resetHealth(value);
        }

        onSwitchFloatEvent(Switch, messageString, value);
    }

    // Spawns or stops the VFX described by the spine event data found at the event time
    public final void handleVFXEvent(int id, float eventTime, String eventName) {
        Animation animation = this.animation;
        if (animation == null) return;

        // Event data is found by the event's time, boxed as a Float key.
        SpineEventData data = animation.skeleton.eventData.get(Float.valueOf(eventTime));

        // Spawning needs animations enabled; a STOP_VFX event, or spawn data while animations are
        // disabled, falls through to the stop check below.
        if (animationsEnabled && data != null && data.command == SpineEventData.Command.SPAWN_VFX) {
            if (this.animation != null && this.animation.skeleton != null) {
                Debug.logVerbose("Received Particle Start Event: | " + this + "| " + eventName + " | anim: "
                        + PlatformService.getStringFromId(this.animation.currentAnimationId));
                String boneName = data.boneName;
                int zOffset = data.zOffset;
                int loopCount = data.loopCount;
                VFXData vfxData = data.vfxData;
                String vfxId = data.vfxId;

                // Several bones may be listed, pick one of them at random
                if (boneName.contains("-")) {
                    String[] boneNames = boneName.split("-");
                    boneName = boneNames[PlatformService.random(0, boneNames.length)];
                }

                Entity existingForEvent = vfxByEventName.get(eventName);
                // Without blocking, an event spawns only when no VFX is stored for its name; an
                // event with loopCount 0 or more spawns regardless of blockEventVFX and earlier
                // spawns.
                if (!blockEventVFX && existingForEvent == null || data.loopCount >= 0) {
                    String slotName = data.slotName;
                    Entity spawned = null;
                    Slot slot;
                    if (slotName != null) {
                        slot = this.animation.skeleton.skeleton.findSlot(slotName);
                    } else {
                        slot = null;
                    }

                    Bone bone = this.animation.skeleton.skeleton.findBone(boneName);
                    // A bone missing from the skeleton is reported and the event dropped.
                    if (bone == null) {
                        GameError.reportError("Bone missing: " + boneName + " from: " + this.animation.skeleton.skeletonPath + " in: " + this + " | anim: "
                                + PlatformService.getStringFromId(this.animation.currentAnimationId), 1);
                        return;
                    }

                    float angle = data.angle;
                    // Example: bone world rotation 30 with flipWithSkeleton on an unflipped
                    // skeleton gives 210.
                    if (data.useBoneRotation) {
                        angle = bone.getWorldRotationX();
                        if (data.flipWithSkeleton && !this.animation.skeleton.skeleton.getFlipX()) {
                            angle += 180.0F;
                        }
                    }

                    // The first matching kind wins, in this order: trail, timeline particle,
                    // spine, additive spine, sprite, then a particle effect file, which spawns
                    // only when nothing is stored under its key yet.
                    if (vfxData.trailId != -999) {
                        spawned = VFXData.spawn(vfxData, position, false, -1, angle, bone.getScaleX(), false, this, true, bone, data.trailTemplateId);
                        if (spawned != null) {
                            Entity trail = (Trail) spawned;
                            // Each spawned VFX sorts at the owner's sortKey plus zOffset plus
                            // random(10, 99) / 100, e.g. 5.12 + 2 + 0.37 = 7.49.
                            trail.sortKey = sortKey + zOffset;
                            trail.sortKey += PlatformService.random(10, 99) / 100.0F;
                        }
                    } else if (vfxData.timelineFxName != null) {
                        // Timeline particles get 90 more than an angle taken from the bone, e.g.
                        // 210 becomes 300.
                        float particleAngle = data.useBoneRotation ? angle + 90.0F : angle;
                        spawned = VFXData.spawn(vfxData, position, false, -1, particleAngle, bone.getScaleX(), false, this, true, bone);
                        if (spawned != null) {
                            ParticleFX particleFX = (ParticleFX) spawned;
                            if (data.applyAngleToParticle) {
                                particleFX.advanceTimeline(particleAngle);
                            }
                            particleFX.refresh();
                            particleFX.sortKey = sortKey + zOffset;
                            particleFX.sortKey += PlatformService.random(10, 99) / 100.0F;
                            onParticleFXSpawned(particleFX);
                        }
                    } else if (vfxData.spineId != 0) {
                        spawned = VFXData.spawn(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, true, bone);
                        if (spawned != null) {
                            spawned.sortKey = sortKey + zOffset;
                            spawned.sortKey += PlatformService.random(10, 99) / 100.0F;
                        }
                    } else if (vfxData.additiveSpineId != 0) {
                        spawned = VFXData.spawn(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, true, bone);
                        if (spawned != null) {
                            spawned.sortKey = sortKey + zOffset;
                            spawned.sortKey += PlatformService.random(10, 99) / 100.0F;
                        }
                    } else if (vfxData.spriteName != null) {
                        spawned = VFXData.spawn(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, false, bone);
                        if (spawned != null) {
                            spawned.sortKey = sortKey + zOffset;
                            spawned.sortKey += PlatformService.random(10, 99) / 100.0F;
                        }
                    } else if (vfxData.particleEffectPath != null && vfxByKey.get(vfxId + "/" + boneName) == null) {
                        spawned = VFXData.spawn(vfxData, position, false, loopCount, angle, bone.getScaleX(), false, this, true, bone);
                        if (spawned != null) {
                            spawned.sortKey = sortKey + zOffset;
                            spawned.sortKey += PlatformService.random(10, 99) / 100.0F;
                        }
                    }

                    if (spawned != null) {
                        // Stop the VFX previously spawned with the same key
                        Entity previous = vfxByKey.get(vfxId + "/" + boneName);
                        // A previous ParticleFX or Trail, told apart by typeId, stops emitting
                        // instead of being removed; any other type is flagged for removal.
                        if (previous != null) {
                            int previousType = previous.typeId;
                            if (previousType == 354) {
                                ParticleFX particleFX = (ParticleFX) previous;
                                particleFX.stopEmitting();
                                particleFX.refresh();
                            } else if (previousType == 360) {
                                ((Trail) previous).stopEmitting();
                            } else {
                                previous.setShouldRemove(true);
                            }
                        }
                        vfxByKey.put(vfxId + "/" + boneName, spawned);
                        vfxByEventName.put(eventName, spawned);
                        // With a slot named in the data, the new VFX is also attached to that
                        // slot.
                        if (slot != null) {
                            attachToBone(slot, spawned);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
        }

        if (data != null && data.command == SpineEventData.Command.STOP_VFX) {
            if (this.animation != null && this.animation.skeleton != null) {
                Debug.log("Received Particle Stop Event: " + this + ": " + eventName);
                String vfxId = data.vfxId;
                String boneName = data.boneName;
                // The key is built from the event's own bone name, not a randomly picked one.
                Entity vfx = vfxByKey.get(vfxId + "/" + boneName);
                if (vfx != null) {
                    // Particles stop smoothly only when Game.smoothParticleStop is on; otherwise
                    // the VFX is flagged for removal. The entry stays in vfxByKey.
                    if (vfx.typeId == 354 && Game.smoothParticleStop) {
                        ((ParticleFX) vfx).stopEmitting();
                    } else {
                        vfx.setShouldRemove(true);
                    }
                }
            }
        }
    }

    /**
     * String switch messages: path changes, parenting and health bar visibility; any other message
     * type goes to onSwitchMessageString.
     */
    public final void applySwitchStringEvent(Switch_v2 Switch, String messageTypeString, String messageString) {
        switch (messageTypeString) {
            case "changePath":
                PathWay.changePath(this, messageString, -1);
                break;
            case "changeDirection":
                path.changeDirection(messageString);
                break;
            case "changePathType":
                switch (messageString) {
                    case "loop":
                        setPathType(0);
                        break;
                    case "once":
                        setPathType(2);
                        break;
                    case "pingPong":
                    // Any unknown path type name falls back to pingPong, 1.
                    default:
                        setPathType(1);
                        break;
                }
                break;
            case "breakFromParent":
                removeFromParent();
                break;
            case "setParent":
                // Names are resolved in PolygonMap.entitiesByName when the event arrives.
                Entity newParent = PolygonMap.entitiesByName.get(messageString);
                newParent.addChild(this);
                break;
            case "setChild":
                Entity newChild = PolygonMap.entitiesByName.get(messageString);
                addChild(newChild);
                break;
            case "hpBarVisible":
                if (!messageString.equals("true")) break;
                // Bars of type ON_REMOVE wait for enterPlay and are not released here.
                if (this.healthBar != null && this.healthBar.barType != Constants.SHOW_HP_BAR.ON_REMOVE)
                    this.releaseHealthBar();
                break;
            default:
                onSwitchMessageString(Switch, messageTypeString, messageString);
                break;
        }
    }

    public void addLifecycleListener(EntityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Needs an active timeLineManager, whose cinematic is passed on.
     */
    public final void handleCinematicEvent(String actionString, String[] params) {
        Debug.log("Cinematic Event in " + name + " action " + actionString);
        handleCinematicAction(actionString, params, timeLineManager.cinematic);
    }

    public void handleCinematicAction(String actionString, String[] params, Cinematic activeCinematic) {
        // With a target name set, the action is forwarded to the target entity, and this entity
        // does not apply it unless it is the target itself.
        if (activeCinematic.targetName != null && PolygonMap.entitiesByName.get(activeCinematic.targetName) != this)
            PolygonMap.entitiesByName.get(activeCinematic.targetName).handleCinematicAction(actionString, params, activeCinematic);
        else switch (actionString) {
            case "hide":
                hidden = true;
                break;
            case "unHide":
                hidden = false;
                break;
            case "breakFromParent":
                removeFromParent();
                break;
            case "setChild":
                Entity newChild = PolygonMap.entitiesByName.get(params[1]);
                addChild(newChild);
                break;
            case "setParent":
                Entity newParent = PolygonMap.entitiesByName.get(params[1]);
                newParent.addChild(this);
                break;
            default:
                break;
        }
    }

    /**
     * The key must match what activateCinematic looks up, the cinematic's entity id.
     */
    public void addTimeLine(int cinematicType, EntityTimeLineManager etl) {
        etl.setEntity(this);
        timeLineManagers.put(Integer.valueOf(cinematicType), etl);
    }

    public void addChildren(ArrayList<Entity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            addChild(entities.get(i));
        }
    }

    @Override
    public void animationStateComplete(int stateId) {
        onAnimationStateComplete(stateId);
    }

    @Override
    public void animationEvent(int id, float eventTime, String eventName) {
        // Every spine event goes through VFX, permanence, switch and bullet spawner handling in
        // this order, then a trail burst for id 75 when a trail template matches the id of the
        // event name, and finally onAnimationEvent.
        handleVFXEvent(id, eventTime, eventName);
        handlePermanenceEvent(eventTime, eventName);
        // Names containing "switchEvent" or "bulletSpawnerEvent" also carry a comma and a target
        // name, e.g. "switchEvent,open".
        if (eventName.contains("switchEvent")) {
            activateSwitch(eventName);
        }
        if (eventName.contains("bulletSpawnerEvent")) {
            activateBulletSpawner(eventName);
        }
        if (id == 75 && eventName != null && Trail.templates != null) {
            int key = PlatformService.getIdFromString(eventName);
            TrailJsonData data = Trail.templates.get(Integer.valueOf(key));
            if (data != null) {
                Trail.spawnBurst(data, position.x, position.y, false, null, this);
            }
        }
        onAnimationEvent(id, eventTime, eventName);
    }

    public final void handlePermanenceEvent(float eventTime, String eventName) {
        // Only events whose time is exactly 26.0 spawn a permanence particle, with the event name
        // passed on.
        if (eventTime == 26.0F) {
            SpinePermanenceParticle.spawn(this, animation.skeleton, eventName);
        }
    }

    public final void attachToBone(Slot slot, Entity entity) {
        // Records the slot on the entity and lists it in boundEntities; the same entity can be
        // listed more than once.
        entity.attachedBone = slot;
        boundEntities.add(entity);
    }

    public final void activateBulletSpawner(String eventString) {
        String[] parts = eventString.split(",");
        // Same format as activateSwitch: the part after the first comma names the spawner, and
        // names with no entry are ignored.
        BulletSpawner spawner = bulletSpawnersByName.get(parts[1]);
        if (spawner != null) {
            spawner.activate();
        }
    }

    public void setDeactivated(boolean value) {
        deactivated = value;
    }

    public void deallocateResources() {
    }

    /**
     * Called each frame when no cinematic runs, and by updateCinematic when cinematicUpdateType is
     * 1.
     */
    public abstract void updateMovement();

    /**
     * Called once every updateInterval frames, after movement.
     */
    public abstract void updateLogic();

    public void onCinematicUpdated() {
    }

    public void onCinematicPrepare() {
    }

    public void preRelease() {
    }

    public final void clearState() {
    }

    public void onFollowUpdate() {
    }

    public PolygonFace[] getPolygonFaces() {
        return null;
    }

    /**
     * Runs from onAllObjectsCreated; overrides that skip super leave the bounds unset.
     */
    public void onCreated() {
        updateBounds();
    }

    /** Sets boundLeft/Right/Top/Bottom; GameObject builds them from its animation or collision. */
    public void updateBounds() {
    }

    /** Sets deactivated to !flag; PolygonMap passes true for entities that stay in the grid. */
    public void setNotDeactivated(boolean flag) {
        setDeactivated(!flag);
    }

    /**
     * 0 in the base; getWidth2 returns this.
     */
    public float computeWidth() {
        return 0.0F;
    }

    public float computeHeight() {
        return 0.0F;
    }

    public void onEnterPlay() {
    }

    @Override
    public void animationFrameChanged(int id, int frame) {
    }

    public void handleEvent(int id, int value, int extra) {
    }

    public void onChildEvent(int eventID, Entity child) {
    }

    public void onRenderDebug(PolygonSpriteBatch g) {
    }

    public void renderShapes(ModelBatch shapeRenderer, Point cPos) {
    }

    public void onCinematic(Cinematic activeCinematic) {
    }

    public void onTimeLineEvent(CinematicTimeLine timeLine, float eventInitiationTime, Cinematic cinematic) {
    }

    public void onAdditiveVFX(AdditiveVFX additiveVFX, int id) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int id, float animationTime, String eventName) {
    }

    public void onFireVFX(FireVFX fireVFX, int id) {
    }

    public void onFireVFXEvent(FireVFX fireVFX, int id, float animationTime, String eventName) {
    }

    public void onParticleFXSpawned(ParticleFX particleFX) {
    }

    public void onSpriteVFX(SpriteVFX spriteVFX, int id) {
    }

    public void onVFX(VFX vfx, int id) {
    }

    public void onVFXEvent(VFX vfx, int id, float animationTime, String eventName) {
    }

    /**
     * The base treats every entity as on screen; isInRect forwards here.
     */
    public boolean isOnScreen(Rect finalCameraRect) {
        return true;
    }

    public boolean onCollision(Collision collision) {
        return false;
    }

    /**
     * Forwards the finished state id to handleIntEvent.
     */
    public void onAnimationStateComplete(int stateId) {
        handleIntEvent(stateId);
    }

    public void handleIntEvent(int stateId) {
    }

    /**
     * Forwards to handleAnimationEventData, last step of animationEvent.
     */
    public void onAnimationEvent(int id, float eventTime, String eventName) {
        handleAnimationEventData(id, eventTime, eventName);
    }

    public void handleAnimationEventData(int id, float eventTime, String eventName) {
    }

    public void handleEventEnd(int id, int value, int extra) {
    }

    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    /**
     * Draws the entity itself; render wraps it with blend setup and the health bar.
     */
    public abstract void renderSelf(PolygonSpriteBatch g, Point cPoint);

    public void onActivate() {
    }

    public void deallocate() {
    }

    public void onIntValue(int value) {
    }

    public void renderOverlay(PolygonSpriteBatch g, Point cPos) {
    }

    public void onCinematicAttach(Cinematic cinematic) {
    }

    public void onParentBoneResolved() {
    }

    public void onStateChanged(int stateId) {
    }

    public void renderBackground(PolygonSpriteBatch g, Point cPos) {
    }

    public void renderForeground(PolygonSpriteBatch g, Point cPos) {
    }

    /**
     * releaseChildren asks this to choose between flagging a child for removal and detaching it.
     */
    public boolean canBeRemoved() {
        return true;
    }

    public void onReset() {
    }

    /**
     * Reached through resetToDefaults, as from a "reset" switch event.
     */
    public void onResetToDefaults() {
        updatePhysics();
    }

    /**
     * Map "reset" switch events land here through onResetToDefaults; subclasses restore their
     * starting values.
     */
    public void updatePhysics() {
    }

    public void postUpdate() {
    }

    public boolean collidableWithPlayer() {
        return true;
    }

    public void onTick() {
    }

    public void init() {
    }

    /**
     * Runs create again, so init and the lifecycle created notice happen once more.
     */
    public void handleCinematicStop() {
        create();
    }

    public boolean isInRect(Rect rect) {
        return isOnScreen(rect);
    }

    /**
     * Base rule: only entities in play are removed from the grid.
     */
    public boolean needsGridRemoval() {
        return isInPlay();
    }

    public void setRemoved(boolean flag) {
        setRemove(flag);
    }

    /**
     * Reads the same flag as getRemoveOnSteam, written by setRemove.
     */
    public boolean isRemoved() {
        return getRemoveOnSteam();
    }

    /**
     * drawOnTop renders normally in the base.
     */
    public void drawOnTop(PolygonSpriteBatch g, Point cPoint) {
        render(g, cPoint);
    }

    public void drawTutorialEntities(PolygonSpriteBatch g, Point cameraPos) {
        renderTutorialEntities(g, cameraPos);
    }

    /**
     * Forwards to handleEvent.
     */
    public void onIntTripleEvent(int id, int value, int extra) {
        handleEvent(id, value, extra);
    }

    /**
     * Forwards to handleEventEnd.
     */
    public void onIntTripleEventAlt(int id, int value, int extra) {
        handleEventEnd(id, value, extra);
    }

    /**
     * Events with a source entity are treated as child events in the base.
     */
    public void onExternalEvent(int eventID, Entity source) {
        onChildEvent(eventID, source);
    }

    /** Events that PolygonMap.sendEventToEntities broadcasts to every map entity. */
    public void onExternalEvent(int event) {
    }

    /** Collision pass start: GameObject clears the contacts of its spine collision here. */
    public void clearCollisionContacts() {
    }

    public void onStop() {
    }

    /** Notification hook: the entity editor calls it after changing the entity's map attributes. */
    public void onRemoved() {
    }
}
