package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Map-placed bomb. Idles until event 616 starts the blink loop; after the
 * blink and a short follow-up animation it explodes. Event 614 switches it
 * off, after which it returns to idle.
 *
 * <b>Collision layer.</b> "layerPowerUp".
 */
public class BombSite extends GameObject {

    /** True while the bomb is blinking towards its explosion. */
    public static boolean isArmed = false;
    /** Shared trigger entity. Cleared when blinking starts and on reset. */
    public static Entity triggerEntity;
    /** Shared attribute config, loaded once from BombSite.csv. */
    public static ConfigrationAttributes configAttributes;

    /** Explosion effects built from the config. Cleared on dispose. */
    public DieExplosions dieExplosions;
    /** Loop count for the blink animation, read through {@link #readFloat(String)}. */
    public int blinkLoop;
    /** Re-entrancy guard for {@link #disposeFields()}. */
    public boolean isReleasing = false;

    /**
     * Load the shared config, build the skeleton and collision, set up the
     * explosion effects and play the idle animation.
     *
     * @param em spawn info.
     */
    public BombSite(EntityMapInfo em) {
        // Depth 350 is passed to the base constructor before any of this class's own state is set
        // up.
        super(350, em);
        BitmapCacher.loadBombSite();
        // The config must be loaded before applyMapInfo, which falls back to configAttributes for
        // gravity, maxDownwardVelocity and blinkLoop.
        loadConfig();
        applyMapInfo(em);

        // The skeleton is created after applyMapInfo, so nothing in applyMapInfo may touch the
        // animation.
        animation = new SkeletonAnimation(this, BitmapCacher.bombSiteSkeleton);
        // The armed flag is static and shared, so spawning any bomb clears it for every bomb.
        isArmed = false;
        // A loop count of -1 keeps the idle animation looping until an event replaces it.
        animation.play(Constants.BOMB.IS_IDLE, false, -1);

        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");

        // This must run after the animation exists, because initExplosions reads bones from the
        // skeleton model before it checks the config.
        initExplosions(configAttributes);
    }

    // ===== Static resources =====

    /** Drop the shared config and trigger entity and clear the armed flag. */
    public static void dropStaticReferences() {
        // This only drops the references; unlike resetStatics it disposes nothing.
        configAttributes = null;
        triggerEntity = null;
        isArmed = false;
    }

    /**
     * Load {@code Configs/GameObjects/BombSite.csv} once; no-op if
     * {@code configAttributes} is already populated.
     */
    public static void loadConfig() {
        // The shared config is built once per load, and resetStatics or dropStaticReferences are what
        // allow a reload.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/BombSite.csv");
    }

    /** Dispose the trigger entity and release the parsed config. */
    public static void resetStatics() {
        // The trigger entity is disposed before the reference is dropped, so the entity is never
        // left half-owned.
        if (triggerEntity != null) triggerEntity.disposeFields();
        triggerEntity = null;
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    // ===== GameObject callbacks =====

    @Override public void updateLogic() { }

    /**
     * Apply vertical velocity and ground snap, advance the explosion effects,
     * the skeleton and the hit-box. Animation transitions are handled in
     * {@link #handleIntEvent(int)}.
     */
    @Override
    public void updateMovement() {
        // Velocity is applied before the ground snap, so the snap corrects the position from this
        // frame.
        GameObjectUtils.applyVerticalVelocity( this);
        GameObjectUtils.snapToGround( this);

        if (dieExplosions!=null) dieExplosions.update();

        // The skeleton advances before the hit-box, so the collision box follows the pose from
        // this frame.
        animation.update();
        collision.updateFromSprite();
    }

    /** Start the blink loop and forget the trigger entity. */
    public final void startBlink() {
        // The armed flag is static, so arming one bomb marks every bomb as armed.
        isArmed = true;
        triggerEntity = null;
        // The blink animation plays blinkLoop times, and when it completes handleIntEvent moves on
        // to the follow-up animation.
        animation.play(Constants.BOMB.IS_BLINKING, false, blinkLoop);
    }

    /** Switch the bomb off; it returns to idle once the off animation ends. */
    public final void stopBlink() {
        isArmed = false;
        // Playing the off animation replaces a running blink, so the chain to the explosion is
        // broken and handleIntEvent later returns the bomb to idle.
        animation.play(Constants.BOMB.IS_OFF, false, 1);
    }

    /** Play the explosion animation. */
    public final void playExplosion() {
        animation.play(Constants.BOMB.IS_EXPLODED, false, 1);
        // The flag is cleared after play() is called, so it is already false while the explosion
        // animation runs.
        isArmed = false;
    }

    /**
     * Build the {@link DieExplosions} effects. The random blasts come from the
     * config's comma-separated list, falling back to a default list; the final
     * blast and blast time fall back to defaults as well.
     *
     * @param attr config attributes; nothing is built when null.
     */
    public void initExplosions(ConfigrationAttributes attr) {
        // The bones are read before the null check, so the skeleton must exist even when there is
        // no config.
        Array<Bone> m_bones = animation.skeleton.skeleton.getBones();
        if (attr == null) return;
        // A missing list falls back to the two default names, and an empty string still yields the
        // split result.
        String[] blasts = attr.randomBlasts != null ?
                Utility.splitByRegex(attr.randomBlasts, ",") :
                new String[]{"smallBlast", "inAirExplosionBIG"};
        int[] blastRandom = new int[blasts.length];
        for (int i=0; i< blastRandom.length; i++) {
            blastRandom[i] = PlatformService.stringToId(blasts[i]);
        }
        int blast = attr.bigBlast != null ? PlatformService.stringToId(attr.bigBlast) : VFX.smallBlast;
        // A configured time of zero counts as unset and gets the 0.2 default.
        float explosionTime = attr.dieBlastTime != 0 ? attr.dieBlastTime : 0.2f;
        dieExplosions = new DieExplosions(this, blastRandom, blast, explosionTime, m_bones);
    }

    // ===== Animation callbacks =====

    /**
     * Chain the animations when one completes:
     * <ul>
     *   <li>blink → follow-up animation;</li>
     *   <li>follow-up → explosion;</li>
     *   <li>explosion → flag the object and notify event 617;</li>
     *   <li>off → idle loop.</li>
     * </ul>
     */
    @Override
    public void handleIntEvent(int intEventnumber) {
        // The blink animation, played a finite number of times, completes here and chains to the
        // follow-up animation with one play.
        if (intEventnumber==Constants.BOMB.IS_BLINKING) {
            animation.play(Constants.BOMB.PLAYER_ATTACK, false, 1);
        } else if (intEventnumber==Constants.BOMB.PLAYER_ATTACK) {
            playExplosion();
        } else if (intEventnumber==Constants.BOMB.IS_EXPLODED) {
            // The object is flagged only after the explosion animation has finished, so the blast
            // is fully shown first.
            setDeactivated(true);

            // Event 617 is sent before the gameplay view is notified of the explosion.
            ViewGameplay.playerQuery.notifyEvent(617,this);
            ViewGameplay.getInstance().resetAdTimer();
        }
        else if (intEventnumber == Constants.BOMB.IS_OFF) {
            animation.play(Constants.BOMB.IS_IDLE, false, -1);
        }
    }

    // ===== Rendering =====

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawSkeleton(g,animation.skeleton.skeleton,cameraPos);
        collision.draw(g,cameraPos);
    }

    // ===== Helpers =====

    /**
     * Read one float from the entity's map attributes, falling back to
     * {@link #configAttributes} when the key is missing.
     *
     * @param key attribute key.
     * @return parsed value.
     */
    public final float readFloat(String key) {
        // The fallback value is looked up even when the map has the key, so configAttributes must
        // be loaded. If neither source has the key, parseFloat receives null and throws.
        return Float.parseFloat(
                mapInfo.attributes.getOrDefault(key,configAttributes.attributes.get(key)));
    }

    /**
     * Apply per-spawn gravity / maxDownwardVelocity overrides, falling back to
     * {@link #configAttributes}, and read the blink loop count.
     *
     * @param entityMapInfo spawn data including per-instance attribute overrides.
     */
    public final void applyMapInfo(EntityMapInfo entityMapInfo) {
        // A per-spawn value wins over the config, for example a map value of gravity "0.5"
        // overrides the config gravity.
        offsetX = entityMapInfo.attributes.containsKey("gravity") ? Float.parseFloat(entityMapInfo.attributes.get("gravity"))
                : configAttributes.gravity;

        maxFallSpeed = entityMapInfo.attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(entityMapInfo.attributes.get("maxDownwardVelocity"))
                : configAttributes.maxDownwardVelocity;

        // A fractional value is truncated, for example "3.7" gives 3 loops.
        blinkLoop = (int)readFloat("blinkLoop");
        isHit = true;

    }

    // ===== Lifecycle teardown =====

    /**
     * {@inheritDoc}
     * <p>
     * Guarded against re-entry; also disposes the {@link DieExplosions} effects.
     */
    @Override
    public void disposeFields() {
        // The guard stops a re-entrant disposeFields call, for example through the base class, from
        // disposing twice.
        if (isReleasing) return;
        isReleasing = true;

        if (dieExplosions!=null) dieExplosions.dispose();
        dieExplosions = null;

        super.disposeFields();
        // The guard is reset afterwards, so a later disposeFields call runs again.
        isReleasing = false;
    }

    @Override public void deallocate() { }

    /**
     * {@inheritDoc}
     * <p>
     * 614 switches the bomb off, 616 starts the blink loop.
     */
    @Override
    public void onChildEvent(int eventId, Entity data) {
        // The base class handles the event first, then 614 and 616 change the bomb's state.
        super.onChildEvent(eventId, data);
        if (eventId==614) stopBlink();
        else if (eventId==616) startBlink();
    }

    /**
     * The bomb never reports a collision itself.
     */
    @Override public boolean isCollidingWith(GameObject other) { return false; }

    /**
     * Animation events:
     * <ul>
     *   <li>60 — clear the explosion effects.</li>
     *   <li>70 — reset the effects and spawn the particles.</li>
     * </ul>
     */
    @Override
    public void handleAnimationEventData(int intValue, float floatValue, String stringValue) {
        if (intValue ==60) {
            // This assumes dieExplosions exists; with no config it is never built, and after
            // dispose it is null.
            dieExplosions.clearEffects();
        }
        else if (intValue ==70) {
            // The effects are reset before spawning, so the particles start from a clean state.
            dieExplosions.reset();
            dieExplosions.spawnParticles();
        }
    }

    @Override public void onUpdate() { }
}
