/*
 * The visible part of the fire gun's stream. It has no collision or animation update of its own.
 * Each frame it follows the shooter's gun bone, steers a ParticleFX along the gun angle and, while
 * still attached, spawns PlayerFireStreamBulletCollider instances that carry the damage. Three
 * timers all step by animationSpeed: detachTimer (0.4) ends the attachment through detachGun,
 * fireTimer (0.3) paces collider spawns and effectTimer (0.1) clears the hit list. shooter and
 * particleFX are not assigned here and must be set before updateBehaviour runs. The FireGun CSV is
 * loaded once and also fills the static animation names.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

public class PlayerFireStreamBulletAnimation extends Bullet {
    public static ObjectPool pool;
    public static String animName;
    public static String criticalAnimName;
    public static ConfigrationAttributes config;
    /**
     * Stops after it first expires; while it is still running the stream counts as attached and
     * spawns colliders.
     */
    public Timer detachTimer;
    public Timer effectTimer;
    public Timer fireTimer;
    public BulletData collisionData;
    public ParticleFX particleFX;
    public FireGun gun;
    /**
     * The loop volume eases toward this value; detachGun sets it to 0 so that the loop fades out.
     */
    public int targetVolume;
    public Sound loopSound;
    /**
     * Identifies the playing instance of loopSound for both applyVolume and stop.
     */
    public long soundId;
    public float volume;
    /**
     * Guards disposeFields against re-entry, as in the other bullets.
     */
    public boolean destroying = false;

    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        this.drawnAdditive = false;
        loadConfig();
        // Needs the static config, so it must follow loadConfig.
        applyConfig(config);
        scoreValue = 13;
        detachTimer = new Timer(0.4f);
        effectTimer = new Timer(0.1f);
        fireTimer = new Timer(0.3f);
        // One BulletData is reused for every collider spawn, which avoids an allocation each time
        // the fire timer expires.
        collisionData = new BulletData();
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static void resetStatics() {
        if (PlayerFireStreamBulletAnimation.config != null) {
            PlayerFireStreamBulletAnimation.config.release();
        }
        PlayerFireStreamBulletAnimation.config = null;
        if (pool != null) {
            Object[] lists = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PlayerFireStreamBulletAnimation) list.get(j)).disposeFields();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void updateHitbox() {
    }

    @Override
    public void playImpactEffects() {
        // An impact effect id of 0 means no effect. The spawned effect is scaled by 0.4 times this
        // entity's X scale; for example, a scale of 2 gives 0.8.
        if (this.impactEffectId != 0) {
            AdditiveVFX.spawn(this.impactEffectId, getDrawPosition(), false, 1, this.positionZ, 0.4f * getScaleX(), false, this);
        }
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBehaviour() {
        // The diagonal gun bone is used when the shooter reports alternate bones; otherwise the
        // regular gun bone is used.
        Bone transformBone = shooter.useAlternateBones() ? shooter.getDiagonalGunBone() : shooter.getGunBone();

        this.position.x = transformBone.getWorldX();
        this.position.y = transformBone.getWorldY();

        // positionZ holds the gun angle in degrees and is used as the stream direction below.
        this.positionZ = shooter.getGunAngle();

        this.particleFX.setTarget(transformBone);
        // The particle timeline is driven by 90 minus the gun angle; for example, a gun angle of
        // 30 passes 60 and an angle of 90 passes 0.
        this.particleFX.advanceTimeline(-this.positionZ + 90.0f);
        this.particleFX.updateMovement();

        // Once 0.4 has accumulated, the gun is detached and the timer is stopped, so this runs
        // only once.
        if (this.detachTimer.advance(this.animationSpeed)) {
            detachGun();
            this.detachTimer.stop();
        }

        // Spawns a collider along the stream while the gun is still attached.
        if (this.fireTimer.advance(this.animationSpeed)) {
            // Unit direction from the gun angle with Y negated; an angle of 0 gives (1, 0) and an
            // angle of 90 gives (0, -1).
            float dirX = Utility.cosDegrees(this.positionZ);
            float dirY = -Utility.sinDegrees(this.positionZ);
            // The collider reads its spawn position from the x and y fields of the reused
            // BulletData.
            this.collisionData.x = this.position.x;
            this.collisionData.y = this.position.y;
            this.collisionData.velocityX = dirX;
            this.collisionData.velocityY = dirY;
            // Each collider receives this stream's maxHP as its hp, and its draw order sits one
            // above this entity's sortKey.
            this.collisionData.hp = this.maxHP;
            this.collisionData.drawOrder = this.sortKey + 1.0f;
            this.collisionData.damage = this.damage;
            this.collisionData.hasJetTrail = this.hasJetTrail;
            // The data is filled on every fire tick, but a collider is spawned only while
            // detachTimer still runs, so spawning stops after detach. create may return null on an
            // empty pool, and that result is ignored here.
            if (this.detachTimer.isRunning()) {
                PlayerFireStreamBulletCollider.create(this.collisionData);
            }
        }

        // Clearing the hit list every 0.1 lets the same target be hit again.
        if (this.effectTimer.advance(this.animationSpeed)) {
            this.hitEntities.removeAll();
        }

        if (this.loopSound != null) {
            // Moves 10% of the remaining gap each frame; for example, going from 0 toward 1 gives
            // 0.1, then 0.19, then about 0.27.
            this.volume = Utility.lerp(this.volume, this.targetVolume, 0.1f);
            this.loopSound.applyVolume(this.soundId, this.volume);
        }
    }

    @Override
    public void checkPolygonCollision() {
    }

    @Override
    public void onCreated() {
        // The bounds are a fixed 20 by 20 box centred on the spawn position.
        this.boundLeft = this.position.x - 10.0f;
        this.boundRight = this.position.x + 10.0f;
        this.boundTop = this.position.y - 10.0f;
        this.boundBottom = this.position.y + 10.0f;
    }

    public final void loadConfig() {
        if (PlayerFireStreamBulletAnimation.config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            // Both animation names come from the config attributes and are parsed once, when the
            // config is first loaded.
            PlayerFireStreamBulletAnimation.animName = config.attributes.get("anim");
            PlayerFireStreamBulletAnimation.criticalAnimName = config.attributes.get("criticalAnim");
            VFXData.parsePrefixed(PlayerFireStreamBulletAnimation.animName, 3);
            VFXData.parsePrefixed(PlayerFireStreamBulletAnimation.criticalAnimName, 3);
        }
    }

    public void detachGun() {
        if (this.gun != null) {
            // Unlinks the gun and the stream in both directions, stops the particle timeline and
            // sets the loop to fade. Once gun is null, further calls do nothing.
            this.gun.setStream((PlayerFireStreamBulletAnimation) null);
            setGun((FireGun) null);
            this.particleFX.stopTimeline();
            this.particleFX.markInitialized();
            this.targetVolume = 0;
        }
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void checkOutOfBounds() {
        // On leaving bulletRemoveRect, the loop sound is stopped first, then the stream is marked
        // impacted and deactivated.
        if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) {
            if (this.loopSound != null) {
                this.loopSound.stop(this.soundId);
            }
            this.hasImpacted = true;
            deactivate();
        }
    }

    public void setGun(FireGun gun) {
        this.gun = gun;
    }

    @Override
    public void reset() {
        pool.returnObject(this);
        // After returning to the pool, a stream that is still attached is detached, so the gun no
        // longer references a pooled instance.
        if (this.detachTimer.isRunning()) {
            detachGun();
            this.detachTimer.stop();
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point point) {
        // Drawing is done entirely by the particle effect; the stream has no skeleton.
        this.particleFX.renderSelf(batch, point);
    }

    // Guards against re-entrant disposal through the superclass.
    @Override
    public void disposeFields() {
        if (!this.destroying) {
            this.destroying = true;
            super.disposeFields();
            this.destroying = false;
        }
    }

    @Override
    public void handleIntEvent(int i) {
    }

    @Override
    public void handleAnimationEventData(int i, float f, String str) {

    }

    @Override
    public void releaseResources() {
    }
}
