/*
 * Plays short additive Spine effects attached to an owner entity, drawn from a shared static pool
 * of reusable instances. Call createPool before any spawn. Each spawn overload sets defaults and
 * takes an instance through pool.obtain, and initialize resets its pose, tint, sort key and
 * removal flag. spawn then adds the instance to the PolygonMap entity list. Each frame,
 * updateMovement can snap the effect to its owner or to a heading bone, pushes flip and scale onto
 * the skeleton, and advances the animation. Rendering hands the effect to AdditiveObjectManager.
 * An int animation event notifies the owner and ends the effect, and reset returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * The collision and visibility overrides below make every instance non-colliding and always count
 * as visible and on screen, so camera culling never skips an effect while its animation plays.
 */
public class AdditiveVFX extends GameObject {
    /**
     * Shared by all instances. It is null until createPool runs and again after clearPool or
     * resetStatics. Every spawn overload calls pool.obtain without a null check, so spawning while
     * it is null throws a NullPointerException.
     */
    public static ObjectPool pool;
    /**
     * Receives the animation callbacks. spawn reads owner.name and initialize reads owner.sortKey,
     * so every spawn needs a non-null owner even though the event handlers check for null.
     */
    public Entity owner;
    /**
     * Pushed to the skeleton's flipX on every updateMovement, so changing it after spawn takes
     * effect on the next frame.
     */
    public boolean flipped;
    /**
     * When true, updateMovement copies headingBone's world position every frame. It runs after the
     * owner-follow step, so it wins when both flags are set.
     */
    public boolean followsHeading;
    public Bone headingBone;
    /**
     * Each constant below is an animation id resolved once, at class load, through
     * PlatformService.getId. It is passed as the id or animationId argument of spawn and ends up
     * in animation.play.
     */
    public static final int WEAK_SPOT1 = PlatformService.getId("weakSpot1");
    public static final int BOSS_MUZZLE3 = PlatformService.getId("bossMuzzle3");
    public static final int BOSS_MUZZLE6 = PlatformService.getId("bossMuzzle6");
    public static final int BOSS_MUZZLE7 = PlatformService.getId("bossMuzzle7");
    public static final int BOSS_MUZZLE8 = PlatformService.getId("bossMuzzle8");
    public static final int BOSS_MUZZLE_RAY = PlatformService.getId("bossMuzzleRay");
    public static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService.getId("bossRayMuzzle1_orange");
    public static final int BOSS_RAY_MUZZLE1_SCORPIO = PlatformService.getId("bossRayMuzzle1_scorpio");
    public static final int BOSS_RAY_MUZZLE1_PARPUL = PlatformService.getId("bossRayMuzzle1_parpul");
    public static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService.getId("bossRayMuzzle2_orange");
    public static final int BOSS_RAY_MUZZLE2_SCORPIO = PlatformService.getId("bossRayMuzzle2_scorpio");
    public static final int BOSS_RAY_MUZZLE2_PARPUL = PlatformService.getId("bossRayMuzzle2_parpul");
    public static final int DASH = PlatformService.getId("dash");
    public static final int ENERGY_BALL8 = PlatformService.getId("energyBall8");
    public static final int ENERGY_BALL9 = PlatformService.getId("energyBall9");
    public static final int ENERGY_BALL106 = PlatformService.getId("energyBall106");
    public static final int ENERGY_BALL106_COPY = PlatformService.getId("energyBall106");
    public static final int ENERGY_BALL11 = PlatformService.getId("energyBall11");
    public static final int ENERGY_BALL13 = PlatformService.getId("energyBall13");
    public static final int ENERGY_BALL14 = PlatformService.getId("energyBall14");
    public static final int ENERGY_BALL19 = PlatformService.getId("energyBall19");
    public static final int ENERGY_BALL26 = PlatformService.getId("energyBall26");
    public static final int ENERGY_BALL27 = PlatformService.getId("energyBall27");
    public static final int ENERGY_BALL74 = PlatformService.getId("energyBall74");
    public static final int ENERGY_BALL82 = PlatformService.getId("energyBall82");
    public static final int ENERGY_BALL_IMPACT = PlatformService.getId("energyBall_impact");
    public static final int ENERGY_BALL_IMPACT68 = PlatformService.getId("energyBall_impact68");
    public static final int ENERGY_BALL_IMPACT14 = PlatformService.getId("energyBall_impact14");
    public static final int ANT_TANK_ENERGY_BALL1 = PlatformService.getId("antTank_energyBall1");
    public static final int BUG_BOSS_ENERGY_BALL12 = PlatformService.getId("bugBoss_energyBall12");
    public static final int ENERGY_STORE1 = PlatformService.getId("energyStore1");
    public static final int ENERGY_STORE2 = PlatformService.getId("energyStore2");
    public static final int ENERGY_STORE5 = PlatformService.getId("energyStore5");
    public static final int ENERGY_STORE6 = PlatformService.getId("energyStore6");
    public static final int FIRE_BALL1 = PlatformService.getId("fireBall1");
    public static final int IMPACT = PlatformService.getId("impact");
    public static final int IMPACT5 = PlatformService.getId("impact5");
    public static final int KOMODO_LASER_IMPACT = PlatformService.getId("komodo_laserImpact");
    public static final int IMPACT21_1 = PlatformService.getId("impact21.1");
    public static final int ENERGY_BALL_IMPACT9 = PlatformService.getId("energyBall_impact9");
    public static final int WALL_MACHINE_GUN_IMPACT = PlatformService.getId("wallMachineGun_impact");
    public static final int COMODO_YELLOW_IMPACT = PlatformService.getId("comodoYellow_impact");
    public static final int IMPACT22 = PlatformService.getId("impact22");
    public static final int IMPACT23 = PlatformService.getId("impact23");
    public static final int IMPACT26_1 = PlatformService.getId("impact26.1");
    public static final int IMPACT26_2 = PlatformService.getId("impact26.2");
    public static final int IMPACT26_3 = PlatformService.getId("impact26.3");
    public static final int IMPACT32 = PlatformService.getId("impact32");
    public static final int ENERGY_BALL_IMPACT43 = PlatformService.getId("energyBall_impact43");
    public static final int IMPACT33_WALL_CRAWLER = PlatformService.getId("impact33_wallCrawler");
    public static final int IMPACT_METAL_BODY = PlatformService.getId("impact_metalBody");
    public static final int FLYING_BOT1_1_IMPACT6 = PlatformService.getId("flyingBot1-1_impact6");
    public static final int FLYING_BOT1_2_IMPACT6 = PlatformService.getId("flyingBot1-2_impact6");
    public static final int HELICOPTER1_IMPACT6 = PlatformService.getId("helicopter1_impact6");
    public static final int ROBOT_WITH_SHIELD_IMPACT6 = PlatformService.getId("robotWithShield_impact6");
    public static final int T5_MG_IMPACT6 = PlatformService.getId("t5_MG_impact6");
    public static final int T5_IMPACT = PlatformService.getId("t5Impact");
    public static final int WALL_TURRET_IMPACT6 = PlatformService.getId("wallTurret_impact6");
    public static final int WALL_TURRET_IMPACT22 = PlatformService.getId("wallTurret_impact22");
    public static final int HUMAN_TURRET_IMPACT6 = PlatformService.getId("humanTurret_impact6");
    public static final int SUBMARINE1_IMPACT6 = PlatformService.getId("submarine1_impact6");
    public static final int SUBMARINE2_IMPACT6 = PlatformService.getId("submarine2_impact6");
    public static final int ANT_TANK_IMPACT6 = PlatformService.getId("antTank_impact6");
    public static final int ANT_TANK_IMPACT22 = PlatformService.getId("antTank_impact22");
    public static final int ANT_TANK_MUZZLE5 = PlatformService.getId("antTank_muzzle5");
    public static final int BUG_BOSS_IMPACT21 = PlatformService.getId("bugBoss_impact21");
    public static final int DANCINGBOT_IMPACT22 = PlatformService.getId("dancingbot_impact22");
    public static final int CRAWLER_IMPACT6 = PlatformService.getId("crawler_impact6");
    public static final int MOTHER_TANK_IMPACT6 = PlatformService.getId("mother tank_impact6");
    public static final int JET11 = PlatformService.getId("jet11");
    public static final int MACHINE_GUN = PlatformService.getId("machineGun");
    public static final int MUZZLE14 = PlatformService.getId("muzzle14");
    public static final int MUZZLE15 = PlatformService.getId("muzzle15");
    public static final int AERIAL_AI_IMPACT = PlatformService.getId("aerialAi_impact");
    public static final int AERIAL_AI_ENERGY_BALL = PlatformService.getId("aerialAi_energyBall");
    public static final int MUZZLE16 = PlatformService.getId("muzzle16");
    public static final int MUZZLE23 = PlatformService.getId("muzzle23");
    public static final int MUZZLE24 = PlatformService.getId("muzzle24");
    public static final int MUZZLE25 = PlatformService.getId("muzzle25");
    public static final int MUZZLE26 = PlatformService.getId("muzzle26");
    public static final int MOTHER_TANK_MUZZLE = PlatformService.getId("motherTank_muzzle");
    public static final int TELEPORT = PlatformService.getId("teleport");
    public static final int WEAK_SPOT6 = PlatformService.getId("weakSpot6");
    public static final int FORM_CHANGING = PlatformService.getId("formChanging");
    public static final int FORM_CHANGING1 = PlatformService.getId("formChanging1");
    public static final int FORM_CHANGING2 = PlatformService.getId("formChanging2");
    public static final int FORM_CHANGING3 = PlatformService.getId("formChanging3");
    public static final int FORM_CHANGING4 = PlatformService.getId("formChanging4");
    public static final int ARROW_1 = PlatformService.getId("arrow_1");
    public static final int ARROW_5 = PlatformService.getId("arrow_5");
    public static final int ARROW_MULTI = PlatformService.getId("arrow_multi");
    public static final int GROUND_RAY1 = PlatformService.getId("groundRay1");
    public static final int WAVE = PlatformService.getId("wave");
    public static final int IMPACT10 = PlatformService.getId("impact10");
    public static final int PLAYER_POWER_UP = PlatformService.getId("playerPowerUp");
    public static final int SHIP_BOSS_IMPACT = PlatformService.getId("shipBoss_impact");
    public static final int SHIP_BOSS_MUZZLE = PlatformService.getId("shipBoss_muzzle");
    public static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService.getId("dancingBot_BounceImpact");
    public static final int SCORPIO_ENERGY_STORE = PlatformService.getId("scorpio_energyStore");
    public static final int BOSS_RAY_MUZZLE1_PARPUL_IMPACT = PlatformService.getId("bossRayMuzzle1_parpul_impact");
    public static final int POWER_UP_BRK = PlatformService.getId("_powerUpBrk");
    public static final int RANK_UP_EFFECT = PlatformService.getId("rankUP_effect");
    public static final int AERIAL_AI_IMPACT22 = PlatformService.getId("aerialAi_impact22");
    public static final int AERIAL_AI_BOSS_MUZZLE5 = PlatformService.getId("aerialAi_bossMuzzle5");
    public static final int DASH_UP = PlatformService.getId("dashUp");
    public static final int HUMAN_MG_IMPACT6 = PlatformService.getId("humanMG_impact6");
    public static final int FAT_GUY_BULLET_IMPACT = PlatformService.getId("fatGuyBullet_impact");
    public static final int BOSS_BULLET = PlatformService.getId("bossBullet");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.getId("playerLaser_muzzle");
    public static final int RESPAWN = PlatformService.getId("_respawn");
    public static final int BOX_OPEN = PlatformService.getId("_boxOpen");

    public static final int BOX_OPEN_VIP = PlatformService.getId("_boxOpenVIP");

    public static final int PLAYER_HAMMER_GUN_IMPACT = PlatformService.getId("playerHammerGun_impact");

    public static final int ENERGY_BALL_IMPACT54 = PlatformService.getId("energyBall_impact54");

    public static final int ENERGY_BALL_IMPACT65 = PlatformService.getId("energyBall_impact65");

    public static final int ENERGY_BALL_IMPACT62 = PlatformService.getId("energyBall_impact62");

    public static final int CARD_LEGENDARY = PlatformService.getId("_cardLegendary");
    public static final int CARD_COM = PlatformService.getId("_cardCom");
    public static final int CARD_EPIC = PlatformService.getId("_cardEpic");
    public static final int CARD_RARE = PlatformService.getId("_cardRare");

    public static final int BOSS_BULLET_IMPACT = PlatformService.getId("bossBullet_impact");

    public static final int DANCING_BOT_IMPACT = PlatformService.getId("dancingBot_impact");

    public static final int SMALL_BLAST = PlatformService.getId("_smallBlast");

    public static final int MEDIUM = PlatformService.getId("_medium");

    public static final int GAINT = PlatformService.getId("_gaint");

    public static final int BIG = PlatformService.getId("_big");

    public static final int LASER_GLOW = PlatformService.getId("laserGlow");

    public static final int TICK = PlatformService.getId("tick");

    public static final int GLOW = PlatformService.getId("glow");

    public static final int rewardBurstAnimation = PlatformService.getId("rewardBurst");

    public static final int roundingBulletAnimId = PlatformService.getId("roundingBullet");

    /**
     * Selects which AdditiveObjectManager slot renderSelf queues this effect into. The convenience
     * spawn overloads always pass 1.
     */
    public int managerIndex;

    /**
     * When true, updateMovement copies the owner's position each frame. The offset is reset to
     * zero in initialize, so the effect sits exactly on the owner's position.
     */
    public boolean followsOwner = false;

    /**
     * Re-entry guard for disposeFields. It is true only while super.disposeFields is running.
     */
    public boolean releasing = false;

    /**
     * The skeleton animation is built once per pooled instance from the shared additive VFX
     * skeleton data. initialize therefore only resets the pose and replays, and allocates nothing
     * new.
     */
    public AdditiveVFX() {
        super(423);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        modeIndex = 1;
        animation.skeleton.setSpeed(2f);
    }

    /**
     * Only drops the reference; pooled instances are not disposed. resetStatics disposes them
     * first.
     */
    public static void clearPool() {
        pool = null;
    }

    /**
     * Any exception is printed and swallowed. If the constructor succeeded but init threw, pool is
     * left non-null in whatever state init reached.
     */
    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.init(AdditiveVFX.class, 8);
        } catch (Exception e) {
            Debug.print("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * pool.obtain may return null, and then this logs and returns null, so callers must check the
     * result. The effect's sortKey becomes the owner's sortKey plus 1, so it draws just above the
     * owner. Adding it to the map's entity list is what makes the map update and render it.
     */
    public static AdditiveVFX spawn(int id, float x, float y, boolean followsOwner, int loopCount, float positionZ, float scale, boolean flipped, float left, float top, float right, float bottom, int managerIndex, Entity owner, boolean followHeading, Bone headingBone) {
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);


        if (vfx == null) {
            Debug.print("Additive VFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, followsOwner, loopCount, positionZ, scale, flipped, left, top, right, bottom, managerIndex, owner, followHeading, headingBone);
        vfx.name = "Caller-" + owner.name;
        PolygonMap.getInstance().entities.add(vfx);
        return vfx;
    }

    /**
     * pool.items is read as a collection of per-class lists. Every non-null instance in each list
     * has disposeFields called, then the list and the pool are cleared and the reference nulled.
     * createPool must run again before the next spawn.
     */
    public static void resetStatics() {
        if (pool != null) {
            Object[] objects = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList poolCol = (ArrayList) objects[i];
                for (int j = 0; j < poolCol.size(); j++) {
                    if (poolCol.get(j) != null)
                        ((AdditiveVFX) poolCol.get(j)).disposeFields();
                }
                poolCol.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Order matters here: the owner snap runs first, then the heading snap, which overrides it.
     * Flip and scale are applied to the root bone before animation.update, so the pose computed
     * this frame already uses them.
     */
    @Override
    public void updateMovement() {

        if (followsOwner) {
            position.x = owner.position.x;
            position.y = owner.position.y;
        }

        if(followsHeading)
        {
            position.x = headingBone.getWorldX();
            position.y = headingBone.getWorldY();
        }

        animation.skeleton.skeleton.setFlipX(flipped);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void updateLogic() {


    }

    @Override
    public void onUpdate() {

    }


    /**
     * Only sets the remove flag. Taking the effect out of the map is left to whatever processes
     * that flag, and reset later returns it to the pool.
     */
    public void requestRemoval() {
        setRemove(true);
    }

    @Override
    public boolean isCollidingWith(GameObject c) {
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect Rect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect dRect) {
        return true;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    /**
     * Resets a pooled instance for a new spawn. A heading bone, when given, overrides x and y for
     * the start position. The effect is cleared for removal here; its first int animation
     * event marks it for removal again, through requestRemoval.
     */
    public final void initialize(int id, float x, float y, boolean followsOwner, int loopCount, float positionZ, float scale, boolean flipped, float left, float top, float right, float bottom, int managerIndex, Entity owner, boolean followHeading, Bone headingBone) {
        // A non-null heading bone supplies the start position even when followHeading is false. In
        // that case the effect starts on the bone but stays put afterwards.
        if(headingBone != null)
        {
            position.x = headingBone.getWorldX();
            position.y = headingBone.getWorldY();
        }
        else {
            position.x = x;
            position.y = y;
        }

        this.followsOwner = followsOwner;
        // A pooled instance keeps its previous offset, so it is zeroed to place the effect exactly
        // at the new position.
        offset.set(0, 0);
        this.positionZ = positionZ;
        // Returning to the setup pose before play keeps bone transforms from the previous effect
        // from carrying over into the new animation.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(id, true, loopCount);
        animation.update();
        setScale(scale);
        this.flipped = flipped;
        // The four values go into colorTint in order and then become the skeleton's color. The
        // convenience overloads pass 1, 1, 1, 1.
        colorTint.set(left, top, right, bottom);
        animation.skeleton.skeleton.setColor(colorTint);
        this.owner = owner;
        // For example, an owner with sortKey 10 gives the effect 11.
        sortKey = owner.sortKey + 1f;
        this.managerIndex = managerIndex;
        // A reused instance still carries the remove flag set by requestRemoval in its previous
        // use, so it is cleared here.
        setRemove(false);
        this.followsHeading = followHeading;
        this.headingBone = headingBone;
    }

    /**
     * Any int event ends the effect. The owner is told first, with the event id, and removal is
     * requested afterwards, so the owner can still read this instance in its callback.
     */
    @Override
    public void handleIntEvent(int id) {
        if (owner != null)
            owner.onAdditiveVFX(this, id);
        requestRemoval();
    }

    /**
     * Unlike int events, data events only reach the owner and do not remove the effect.
     */
    @Override
    public void handleAnimationEventData(int type, float time, String data) {
        if (owner != null)
            owner.onAdditiveVFXEvent(this, type, time, data);
    }

    /**
     * Returns this instance to the static pool, so pool must still be non-null when the map resets
     * the effect.
     */
    @Override
    public void reset() {
        pool.release(this);
    }

    /**
     * Nothing is drawn here; the effect is queued under managerIndex again on every render call.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        // drawing is deferred to the additive object manager
        AdditiveObjectManager.addEntity(managerIndex, this);
    }

    /**
     * References are cleared first, then the skeleton resources, animation and collision are
     * released. Each step is null-checked because this class never creates a collision object.
     */
    @Override
    public void deallocate() {
        headingBone = null;
        owner = null;
        if (animation != null && animation.skeleton != null && animation.skeleton.resources != null) {
            animation.skeleton.resources.dispose();
        }
        if (this.animation != null) {
            this.animation.deallocate();
        }
        if (this.collision != null) {
            this.collision.deallocate();
        }
    }


    /**
     * If super.disposeFields leads back into this method, the nested call returns at once. The
     * flag is cleared afterwards so a later disposal can run again.
     */
    @Override
    public void disposeFields() {
        if (releasing) {
            return;
        }
        releasing = true;

        owner = null;
        headingBone = null;
        super.disposeFields();
        releasing = false;
    }

    /**
     * Same as the main spawn, except the caller supplies sortKey directly instead of getting the
     * owner's sortKey plus 1.
     */
    public static AdditiveVFX spawn(int id, float x, float y, boolean followsOwner, int loopCount, float positionZ, float scale, boolean isFlipped, float left, float top, float right, float bottom, int managerIndex, Entity owner, boolean followHeading, Bone headingBone,int sortKey) {
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);

        if (vfx == null) {
            Debug.print("Additive VFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, followsOwner, loopCount, positionZ, scale, isFlipped, left, top, right, bottom, managerIndex, owner, followHeading, headingBone,sortKey);
        vfx.name = "Caller-" + owner.name;
        PolygonMap.getInstance().entities.add(vfx);
        return vfx;
    }

    /**
     * Identical to the other initialize except that sortKey is stored as given rather than taken
     * from the owner.
     */
    public final void initialize(int id, float x, float y, boolean followsOwner, int loopCount, float positionZ, float scale, boolean flipped, float left, float top, float right, float bottom, int managerIndex, Entity owner, boolean followHeading, Bone headingBone,int sortKey) {
        if(headingBone != null)
        {
            position.x = headingBone.getWorldX();
            position.y = headingBone.getWorldY();
        }
        else {
            position.x = x;
            position.y = y;
        }

        this.followsOwner = followsOwner;
        offset.set(0, 0);
        this.positionZ = positionZ;
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(id, true, loopCount);
        animation.update();
        setScale(scale);
        this.flipped = flipped;
        colorTint.set(left, top, right, bottom);
        animation.skeleton.skeleton.setColor(colorTint);
        this.owner = owner;
        this.sortKey = sortKey;
        this.managerIndex = managerIndex;
        setRemove(false);
        this.followsHeading = followHeading;
        this.headingBone = headingBone;
    }

    /**
     * Defaults: no owner follow, positionZ 0, scale 1, no flip, white tint, manager slot 1, and no
     * heading bone.
     */
    public static AdditiveVFX spawn(int id,float x, float y,  int loopCount,  Entity owner) {
        return spawn(id,x,y,false,loopCount,0,1,false, 1,1, 1, 1,1,owner,false,null);
    }

    public static AdditiveVFX spawn(int animationId,Point position, boolean followsOwner, int loopCount, float positionZ, float scale, boolean flipped,Entity owner) {
        return spawn(animationId,position.x, position.y, followsOwner, loopCount, positionZ, scale, flipped, 1, 1, 1, 1, 1, owner, false, null);
    }

    public static AdditiveVFX spawn(int animationId,float x, float y, boolean followsOwner, int loopCount, float positionZ, float scale,Entity owner) {
        return spawn(animationId,x, y, followsOwner, loopCount, positionZ, scale, false, 1, 1, 1, 1, 1, owner, false, null);
    }

    /**
     * The 0, 0 position is used only when headingBone is null; otherwise initialize starts the
     * effect at the bone.
     */
    public static AdditiveVFX spawn(int animationId,int loopCount, Entity entity, boolean followHeading, Bone headingBone){
        return spawn(animationId,0, 0, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, entity, followHeading, headingBone);
    }

    /**
     * scaleX goes to setScale as the single scale value, so both axes get it.
     */
    public static AdditiveVFX spawn(int id,int loopCount, float scaleX, boolean flipX, Entity entity, boolean followHeading, Bone headingBone){
        return spawn(id,0, 0, false, loopCount, 0, scaleX, flipX, 1, 1, 1, 1, 1, entity, followHeading, headingBone);
    }
}
