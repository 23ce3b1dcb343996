/*
 * Breakable map objects that take damage from bullets and explode when their HP runs out, or when
 * a switch or cinematic tells them to. The constructor reads the shared CSV defaults first, lets
 * map attributes override them, picks a cached skeleton by type name, and only then builds the
 * animation and collision from it, so these steps must run in that order. Damage goes through
 * receiveDamage, which fires HP-threshold switches and calls explode. The later EXPLOSION int
 * event then either plays a destroyed animation or removes the object. Skeleton resources are
 * cached statically by name and shared by every instance.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

//Objects which explode when they receive hitpoints
public class ExplosiveObject extends GameObject {
    /**
     * Loaded once by the first instance in loadConfig and read by loadProperties for every default
     * value.
     */
    public static ConfigrationAttributes sharedConfig = null;
    /**
     * Keyed by skeleton config name. It can be null after disposeResources; getSkeletonResources
     * then builds a new map on demand.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonResourceCache = new DictionaryKeyValue<>();
    /**
     * True when the map scale on that axis is negative; updateMovement turns these into the
     * skeleton flips.
     */
    public boolean lockX, lockY;
    public boolean allowClimbing;
    public boolean ignoreBullets;
    /**
     * Set by explode; receiveDamage and the float switch event check it so the object explodes
     * only once through those paths.
     */
    public boolean exploded;
    public float explosionScale;
    //Switches which activate incremental changes based on the HP
    public DictionaryKeyValue<Float, Switch_v2> hpSwitches;
    /**
     * Kept in the order written in the map attribute; receiveDamage removes each entry once its
     * switch has fired.
     */
    public ArrayList<Float> hpSwitchThresholds;
    public String typeName;
    public VFXData explosionVfx;
    public ExplosionFrame explosionFrame;
    /**
     * A nonzero explosionWidth selects a sized explosion in explode; 0 falls back to a fixed scale
     * of 0.8.
     */
    public int explosionWidth;
    public int explosionHeight;

    public Timer hitTimer;  //timer for the hit flash effect

    public boolean ignoreEnemy;
    public boolean ignoreEnemyBullets;

    /**
     * Whether the skeleton has a DESTROYED animation; handleIntEvent uses it to choose between
     * playing it and removing the object.
     */
    public boolean hasExplodeAnimation;
    public boolean breakFromParentOnExplode;

    public ExplosiveObject(int type, EntityMapInfo entityMapInfo) {
        super(type, entityMapInfo);
        loadConfig();
        // Utility.sign returns -1 only for a negative scale, so a mirrored map placement locks
        // that axis.
        lockX = (Utility.sign(entityMapInfo.scale[0]) == -1);
        lockY = (Utility.sign(entityMapInfo.scale[1]) == -1);
        loadProperties(entityMapInfo.attributes);
        loadSkeletonFromType();
        initAnimationAndCollision();
        // Created last; explode spawns through it, so explode must not run before construction
        // finishes.
        explosionFrame = new ExplosionFrame();
    }

    /**
     * Drops the references without releasing the config or disposing cached skeletons, unlike
     * resetStatics and disposeResources.
     */
    public static void dropStaticReferences() {
        sharedConfig = null;
        skeletonResourceCache = new DictionaryKeyValue<>();
    }


    /**
     * Disposes every cached skeleton, then nulls the cache so the next getSkeletonResources call
     * starts a fresh one.
     */
    public static void disposeResources() {
        if (skeletonResourceCache == null) return;
        Iterator<String> keys = skeletonResourceCache.keys();
        while (keys.hasNext()) {
            skeletonResourceCache.get(keys.next()).dispose();
        }
        if (skeletonResourceCache != null) {
            skeletonResourceCache.clear();
        }
        skeletonResourceCache = null;
    }

    public static SkeletonResources getSkeletonResources(String configName) {
        if (skeletonResourceCache == null) {
            skeletonResourceCache = new DictionaryKeyValue<>();
        }
        SkeletonResources bitmapResources = skeletonResourceCache.get(configName);
        if (bitmapResources == null) {
            // Loaded on first request from the ExplosiveObject image folder at the shared
            // explosive object scale; later requests with the same name reuse it.
            bitmapResources = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + configName, BitmapCacher.explosiveObjectScale);
            skeletonResourceCache.put(configName, bitmapResources);
        }
        return bitmapResources;
    }

    public static void resetStatics() {
        if (sharedConfig != null) {
            sharedConfig.release();
        }
        sharedConfig = null;
    }

    @Override
    public void updateLogic() {

    }


    @Override
    public void onUpdate() {

    }

    @Override
    public void updateMovement() {
        updateHitFlash();
        // offsetX holds the gravity value, so an object with zero gravity, or with no collision,
        // skips physics entirely.
        if (offsetX != 0 && collision != null) GameObjectUtils.updatePhysics(this);
        animation.skeleton.skeleton.setFlipX(lockX);
        // The y flip is the inverse of lockY, so a positive map y scale draws the skeleton flipped
        // and a negative one draws it unflipped.
        animation.skeleton.skeleton.setFlipY(!lockY);
        animation.update();
        if (collision != null) {
            collision.updateFromSprite();
        }
        // isActive holds the isImmune property, so only a non-immune object that takes bullets and
        // has a non-zero collision size is locked.
        locked = !isActive && !ignoreBullets && !isStationary();
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCreated() {
        // The left and right bounds come from the animation width and the top and bottom from
        // the animation height, each times the scale; e.g. width 5 at scale 1 gives a half-width
        // of 10.
        this.boundLeft = (this.position.x - this.animation.getAnimationWidth() * this.getScaleX() * 2);
        this.boundRight = (this.position.x + this.animation.getAnimationWidth() * this.getScaleX() * 2);
        this.boundTop = (this.position.y - this.animation.getAnimationHeight() * this.getScaleY() * 1);
        this.boundBottom = (this.position.y + this.animation.getAnimationHeight() * this.getScaleY() * 1);
    }

    public final boolean isStationary() {
        // A null collision counts as not stationary; only a collision with both sides exactly 0
        // does.
        if (collision != null && collision.getWidth() == 0 && collision.getHeight() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // The player is notified, but it can still fall through to the push-back below.
        if (other.typeId == Player.ID) {
            Player player = (Player) other;
            player.onExplosiveObjectCollision(this);
        }
        if (other.typeId == 421) {
            landOn(other);
        }
        // Every visible object is pushed out unless enemies are ignored or it has type 4003. The
        // method always returns false, so no collision is reported to the caller.
        if (other.visible && !ignoreEnemy && other.typeId != 4003) {
            pushBack(other);
        }
        return false;
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameTime, String eventData) {

    }

    @Override
    public void handleIntEvent(int eventID) {
        // Only the EXPLOSION event id is handled; any other int event is ignored.
        if (eventID == (Constants.EXPLOSIVE_OBJECT.EXPLOSION)) {
            if (hasExplodeAnimation) {
                // Clearing collision makes updateMovement and renderSelf skip it, so the wreck no
                // longer blocks anything while DESTROYED plays.
                this.collision = null;
                this.animation.play(Constants.EXPLOSIVE_OBJECT.DESTROYED, false, -1);
            } else {
                removeFromParent();
                setRemove(true);
            }
        }
    }

    /**
     * Called when the HP reaches 0, or by a switch or cinematic.
     */
    public final void explode() {
        // The explosion plays once, not looping, on track 1, and the damaging explosion frame
        // spawns at the object's position with its damage.
        animation.play(Constants.EXPLOSIVE_OBJECT.EXPLOSION, false, 1);
        if (explosionWidth != 0) {
            explosionFrame.spawnSized(position, explosionWidth, explosionHeight, "playerExplosion", this.damage, explosionVfx, explosionScale);
        } else {
            explosionFrame.spawnScaled(position, 0.8f, "playerExplosion", this.damage, explosionVfx, explosionScale);
        }
        // HP is forced to 0 however explode was reached, whether by damage, a switch or a
        // cinematic.
        this.currentHP = 0;
        this.collision.setLayer("ignoreCollisions");
        // The parent is told with event 10 before the object may detach from it.
        parent.onChildEvent(10, this);
        if (breakFromParentOnExplode) {
            removeFromParent();
        }
        exploded = true;
        if (givesPowerUp) {
            spawnPowerUp();
        }
    }

    public void initAnimationAndCollision() {
        // Reads the static resource that loadSkeletonFromType has just set, so that call must come
        // first.
        animation = new SkeletonAnimation(this, BitmapCacher.explosiveObjectResources);
        animation.skeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(positionZ);

        // Climbable objects collide against the skeleton's own shape; others get a 10 by 10 box
        // scaled like the object.
        collision = (allowClimbing) ? new CollisionSpine(animation.skeleton.skeleton) : new CollisionAABB(this, 10, 10);
        if (!allowClimbing) collision.aabb.setScale(getScaleX(), getScaleY());
        this.collision.setLayer("explosiveObject");
        // At a quarter turn, the box's shrink values are swapped so its width and height follow
        // the rotated sprite; e.g. 40 wide and 20 high becomes shrink 20 in x and 40 in y.
        if (positionZ == 90 || positionZ == -90) {
            if (this.collision.aabb != null) {
                collision.updateFromSprite();
                float collisionWidth = collision.getWidth();
                collision.aabb.setShrinkX(collision.getHeight());
                collision.aabb.setShrinkY(collisionWidth);
            }
        }

        animation.play(Constants.EXPLOSIVE_OBJECT.IDLE, false, -1);
        animation.update();
        this.collision.updateFromSprite();
        // Checked once here, after the skeleton is built.
        hasExplodeAnimation = SpineSkeleton.findAnimation(animation.skeleton.skeleton.getData(), Constants.EXPLOSIVE_OBJECT.DESTROYED) != null;
    }


    public final void loadConfig() {
        if (sharedConfig == null)
            ExplosiveObject.sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
    }

    public final void loadSkeletonFromType() {
        // An explicit type attribute wins; otherwise the key is cut out of the object's name.
        String skeletonKey = this.typeName;
        if (skeletonKey == null) {
            if (this.name.contains(".")) {
                // The key runs from after the first 't' to the first '.'; e.g.
                // "ExplosiveObjectBarrel1.3" gives "Barrel1". With no 't', indexOf gives -1 and
                // the cut starts at 0.
                skeletonKey = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));
            } else {
                skeletonKey = this.name.substring(this.name.indexOf('t') + 1);
            }

            if (skeletonKey.isEmpty()) {
                //Missing name. Load Barrel2.
                skeletonKey = "Barrel2";
            }
        }

        // Stored in a shared static that initAnimationAndCollision reads next, so the two calls
        // must stay paired.
        BitmapCacher.explosiveObjectResources = ExplosiveObject.getSkeletonResources(skeletonKey);
    }

    /**
     * The format is "hp-switchName" entries separated by commas. Thresholds stay in the order
     * written, and receiveDamage relies on that order (highest first).
     */
    public final void parseHpSwitches() {
        String switchData = mapInfo.attributes.get("hpSwitchToActivate");
        // Without the attribute, both collections stay null and receiveDamage skips the threshold
        // check.
        if (switchData != null) {
            hpSwitchThresholds = new ArrayList<>();
            hpSwitches = new DictionaryKeyValue<>();
            String[] parsedSwitch = switchData.split(",");
            for (String str : parsedSwitch) {
                String[] hpAndSwitch = str.split("-");
                float v = Float.parseFloat(hpAndSwitch[0]);
                // The switch is looked up by name in the loaded map's entities when
                // loadTutorialEntities runs, e.g. "50-doorA,20-doorB" gives thresholds 50 and 20.
                Switch_v2 so = (Switch_v2) PolygonMap.entitiesByName.get(hpAndSwitch[1]);
                // A repeated threshold replaces the earlier switch in the map but is listed twice,
                // so that switch is activated twice.
                hpSwitches.put(v, so);
                hpSwitchThresholds.add(v);
            }
        }
    }

    public final void playHitEffect() {
        // A flash already running is not restarted, so rapid hits keep a single flash.
        if (hitTimer.isRunning()) {
            return;
        }
        if (colorTint != null) {
            colorTint.set(Enemy.hitFlashColor);
        }
        hitTimer.start();
    }

    public final void updateHitFlash() {
        // The timer advances by animation speed; when it completes, the tint goes back to the
        // map's own tint.
        if (hitTimer.advance(animationSpeed)) {
            hitTimer.stop();
            colorTint.set(mapInfo.tint[0], mapInfo.tint[1], mapInfo.tint[2], mapInfo.tint[3]);
        }
    }

    public final void loadProperties(DictionaryKeyValue<String, String> entityProperties) {
        // Each map attribute overrides the CSV default; a non-numeric value makes parseFloat
        // throw.
        currentHP = maxHP = Float.parseFloat(entityProperties.getOrDefault("HP", "" + sharedConfig.hp));
        damage = Float.parseFloat(entityProperties.getOrDefault("damage", "" + sharedConfig.damage));
        explosionScale = Float.parseFloat(entityProperties.getOrDefault("explosionScale", "" + sharedConfig.explosionScale));
        // The maxDownwardVelocity and gravity values are kept in maxFallSpeed and offsetX.
        maxFallSpeed = Float.parseFloat(entityProperties.getOrDefault("maxDownwardVelocity", "" + sharedConfig.maxDownwardVelocity));
        offsetX = Float.parseFloat(entityProperties.getOrDefault("gravity", "" + sharedConfig.gravity));
        // Either spelling of the key turns bullet immunity on.
        ignoreBullets = Boolean.parseBoolean(entityProperties.get("ignoreBullet")) ||
                Boolean.parseBoolean(entityProperties.get("ignoreBullets"));

        // These fall back first to the CSV's extra attributes and then to fixed values: 0, false
        // and the big in-air explosion effect.
        explosionWidth = Integer.parseInt(entityProperties.getOrDefault("explosionWidth", sharedConfig.attributes.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt(entityProperties.getOrDefault("explosionHeight", sharedConfig.attributes.getOrDefault("explosionHeight", "0")));
        ignoreEnemy = Boolean.parseBoolean(entityProperties.getOrDefault("ignoreEnemy", sharedConfig.attributes.getOrDefault("ignoreEnemy", "false")));

        explosionVfx = VFXData.createAdditiveSpine(entityProperties.getOrDefault("vfxType", sharedConfig.attributes.getOrDefault("vfxType", "spine/inAirExplosionBIG")));

        if (entityProperties.containsKey("type")) {
            typeName = entityProperties.get("type");
        }

        // The hit flash lasts 0.032 time units, as advanced by updateHitFlash.
        hitTimer = new Timer(0.032f);
        ignoreEnemyBullets = Boolean.parseBoolean(entityProperties.getOrDefault("ignoreEnemyBullets", "false"));
        breakFromParentOnExplode = Boolean.parseBoolean(entityProperties.getOrDefault("breakFromParentOnExplode", "false"));
        allowClimbing = Boolean.parseBoolean(entityProperties.getOrDefault("allowClimbing", "false"));
        // The isImmune property is stored in isActive, which receiveDamage and updateMovement
        // test.
        isActive = Boolean.parseBoolean(entityProperties.getOrDefault("isImmune", "false"));
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // HP switches are parsed after the base class has loaded its entities, so the named
        // switches can be found.
        parseHpSwitches();
    }

    public final void pushBack(GameObject other) {
        // The other object is placed just outside this one's edge; e.g. this at x=100, width 20,
        // and other at 110, width 10, gives pushDir -1 and a new x of 100+5+10=115.
        float pushDir = (other.position.x > position.x) ? -1 : 1;
        other.position.x = position.x - ((other.collision.getWidth() / 2f) * pushDir) - ((collision.getWidth() / 2f) * pushDir);
        other.horizontalDirection *= -1;
        other.spawnDirection *= -1;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPosition);
        if (collision != null) {
            collision.draw(g, cameraPosition);
        }
        // The tint is applied after drawing, so a tint change shows from the next frame.
        animation.skeleton.skeleton.setColor(colorTint);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPosition) {
        renderDebugShape(g, cameraPosition);
        renderDebugBounds(g, cameraPosition);
    }


    public final boolean isFromEnemyBullet(Entity e) {
        return e != null && e.bullet != null && e.bullet.subTypeId == 2;
    }

    public final boolean isFromPlayerBullet(Entity e) {
        return e != null && e.bullet != null && e.bullet.subTypeId == 1;
    }

    public boolean disposingExplosive = false;

    @Override
    public void disposeFields() {
        // Guards against reentry when the base class disposal calls back into this method; the
        // flag is cleared at the end so a later call works again.
        if (disposingExplosive) return;
        disposingExplosive = true;
        if (explosionFrame != null) {
            explosionFrame.disposeFields();
        }
        explosionFrame = null;
        if (hitTimer != null) {
            hitTimer.pulse();
        }
        hitTimer = null;


        super.disposeFields();
        disposingExplosive = false;
    }

    @Override
    public void handleCinematicAction(String actionName, String[] arguments, Cinematic forCinematic) {
        // Only "explode" is handled; any other action name is ignored.
        switch (actionName) {
            case "explode":
                explode();
                break;
        }
    }

    @Override
    public void receiveDamage(Entity shotBy, float damageScale) {
        // When immune, no damage is applied, and a destroyed shooter gets event 12 back. Any other
        // path reads shotBy, so a null shotBy fails there.
        if (isActive) {
            if (shotBy != null && shotBy.destroyed) shotBy.onChildEvent(12, this);
            return;
        }
        // For enemy bullets, event 12 goes back to the bullet unless enemy bullets are ignored; no
        // damage is applied.
        if (shotBy.destroyed && isFromEnemyBullet(shotBy)) {
            if (!ignoreEnemyBullets) {
                shotBy.bullet.onChildEvent(12, (Entity) this);
            }
            return;
        }
        if (ignoreBullets && isFromPlayerBullet(shotBy)) {
            return;
        }
        SoundManager.playSound(229, currentVolume, false);
        // Damage is the shooter's damage times its base scale; e.g. 10 at scale 1.5 takes HP from
        // 100 to 85. HP keeps dropping even after the object has exploded.
        currentHP -= shotBy.damage * shotBy.baseScale;
        if (!exploded) {
            if (currentHP <= 0) {
                explode();
            } else {
                playHitEffect();
            }
        }

        // Thresholds are walked in list order, and each one at or above the new HP fires once and
        // is removed. The walk stops at the first threshold not reached; e.g. with [50, 20], HP 40
        // fires only 50, and HP 15 fires both.
        if (hpSwitchThresholds != null) {
            Iterator<Float> it = hpSwitchThresholds.iterator();
            while (it.hasNext()) {
                Float t = it.next();
                if (currentHP <= t) {
                    Switch_v2 s = hpSwitches.get(t);
                    s.activate();
                    it.remove();
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Rests this object on top of the other object when it is above it.
     */
    public final void landOn(GameObject other) {
        // Smaller y is higher here, so this branch runs only when this object is above the other
        // one.
        if (this.position.y < other.position.y) //This object is above the other one.
        {
            offset.y = 0.0f;
            this.initialized = true;

            // The bottom edge is set to meet the other object's top, then moved 2 units down so
            // they overlap; e.g. other at y=200, height 40, and this height 20 gives 200-30+2=172.
            this.position.y = other.position.y - (this.collision.getHeight() / 2f + other.collision.getHeight() / 2f) + 2;
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 whichSwitch, String key, String value) {
        switch (key) {
            case "explode":
                // Only the exact string "true" explodes, and exploded is not checked on this path.
                if (value.equals("true")) {
                    explode();
                }
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(value);
                break;
            case "isImmune":
                isActive = Boolean.parseBoolean(value);
                break;
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 whichSwitch, String key, float value) {
        switch (key) {
            case "explode":
                // Only a value of exactly 1 counts as true; an object already exploded stays as it is.
                if (value == 1.0f && !exploded) {
                    explode();
                }
                break;
            case "ignoreBullets":
                // Any value other than exactly 1 turns the flag off.
                ignoreBullets = value == 1.0f;
                break;
            case "isImmune":
                isActive = value == 1.0f;
                break;
        }
    }
}
