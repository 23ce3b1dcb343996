/*
 * Shows a visual effect, either a Spine skeleton clip or, when isTimelineFX is set, a particle
 * effect with its own sounds, and optionally deals damage through a Spine collision. The
 * constructor loads the shared CSV config once, reads map attributes with config fallbacks, builds
 * the animation or particle effect and its collision, and then computes culling bounds. Each idle
 * update, while activated, follows a parent or anchor bone, advances the animation, and every 31
 * frames re-applies volume to looping sounds. Cinematics, switches and the parent enemy's event
 * 618 drive activate and deactivate, which swap collision layers, particle emission and sounds,
 * all tracked in playingSoundIds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class CustomVFX extends Enemy {
    /**
     * Shared by every instance and created lazily by loadConfig. clearConfig only drops the
     * reference, while resetStatics also deallocates it.
     */
    public static ConfigrationAttributes configAttributes;

    public String animationName;
    public boolean isSpawnedByEnemy;
    public boolean activated;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public CollisionAABB collisionAABB;
    public Bone anchorBone;
    public boolean isTimelineFX;
    public ParticleEffect particleEffect;
    public int timelineCounter;

    public int loopCount;

    public boolean soundLooping;
    /**
     * Maps each looping sound id to the playback handle SoundManager returned, so the sound can be
     * stopped or re-volumed later.
     */
    public DictionaryKeyValue<Integer, Long> playingSoundIds = new DictionaryKeyValue<>();

    public boolean alwaysUpdate;

    public boolean isAdditiveAnim;
    public float damageMultiplier;
    public boolean ignoreCollisions;

    public boolean hasAnticipation;
    public boolean anticipationStarted;
    public String anticipationAnim;
    public int anticipationLoopCount;

    public CustomVFX(EntityMapInfo mapInfo, Bone bone) {
        // anchorBone is set only after the full setup has run, so initAnimation and activate run
        // without it. It first takes effect on the next updateIdle.
        this(mapInfo);
        this.anchorBone = bone;
    }

    public CustomVFX(EntityMapInfo mapInfo) {
        super(342, mapInfo);

        this.ignoreCollisions = true;

        // Must come before loadAttributes, which reads configAttributes for every numeric default.
        loadConfig();

        loadAttributes(mapInfo.attributes);
        // Runs before onCreated so that the collision and collisionAABB it sets up are available
        // for the bounds.
        initAnimation();
        onCreated();
        this.wasCreated = true;
        locked = false;
    }

    public static void clearConfig() {
        configAttributes = null;
    }

    public static void resetStatics() {
        if (configAttributes != null) {
            configAttributes.deallocate();
        }
        configAttributes = null;
    }

    @Override
    public void onCinematicUpdated() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                positionZ = parentBone.getRotation();
            }
            // Unlike updateIdle, bone scale is applied here even when ignoreParentBoneScale is
            // set.
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        super.onCinematicUpdated();
    }


    @Override
    public void onCreated() {
        // With no AABB, or an unset one, the bounds come from the collision shape, or else form a
        // 200 by 200 box centred on the position.
        if (collisionAABB == null || collisionAABB.isUnset()) {
            if (collision == null) {

                boundLeft = position.x - 100.0f;
                boundRight = position.x + 100.0f;
                boundTop = position.y - 100.0f;
                boundBottom = position.y + 100.0f;
            } else {
                boundLeft = collision.getMinX();
                boundRight = collision.getMaxX();
                boundTop = collision.getMinY();
                boundBottom = collision.getMaxY();
            }
            return;
        }

        boundLeft = collisionAABB.getMinX();
        boundRight = collisionAABB.getMaxX();
        boundTop = collisionAABB.getMinY();
        boundBottom = collisionAABB.getMaxY();

        // oversized effect bounds are clamped around the position
        if (boundRight - boundLeft > 800.0f) {
            // For example, an AABB 1000 wide with position.x 50 becomes -350 to 450.
            boundLeft = position.x - 400.0f;
            boundRight = position.x + 400.0f;
        }

        if (boundBottom - boundTop > 800.0f) {
            boundTop = position.y - 400.0f;
            boundBottom = position.y + 400.0f;
        }
    }

    @Override
    public void updateIdle() {
        if (!activated) {
            return;
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                positionZ = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) {
                setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        if (particleEffect != null) {
            // The particle effect is placed before the anchor bone moves position, so with an
            // anchor bone it gets the position from before this step.
            particleEffect.setPosition(position.x, position.y);
        }

        if (anchorBone != null) {
            position.x = anchorBone.getWorldX();
            position.y = anchorBone.getWorldY();
        }

        if (path != null) {
            moveWithVelocity();
        }

        handleGroundCollision();

        if (animation != null) {
            animation.update();
        }

        if (collision != null) {
            collision.updateFromSprite();
        }

        if (isTimelineFX) {
            if (particleEffect != null) {
                particleEffect.update();
                timelineCounter++;
                // The counter runs from 1 to 31, so the volume is synced on every 31st update and
                // then the count starts again.
                if (timelineCounter > 30) {
                    updateSoundVolume();
                    timelineCounter = 0;
                }
            }
        }
    }


    public final void handleGroundCollision() {
        // Passes the current collisionPoly as the lookup hint. Landing near a polygon flagged
        // killVFX marks the effect for removal, which stops its sounds in preRelease.
        CollisionPoly collisionPoly = PolygonMap.getInstance().getCollisionPolyNear(position.x, position.y, this.collisionPoly);
        if (collisionPoly != null && collisionPoly.killVFX) {
            setRemove(true);
        }
    }

    @Override
    public void takeDamage(Entity e, float damage) {
        // The effect never loses HP. It only notifies the damaging entity, and only when that
        // entity's subTypeId is exactly 2.
        if (e.subTypeId == 2) {
            e.onChildEvent(12, this);
        }
    }

    @Override
    public void preRelease() {
        // Removal (killVFX ground, the remove switch) stops the effect's looping sounds.
        stopEffectSounds();
        super.preRelease();
    }

    @Override
    public void onEnterPlay() {
        super.onEnterPlay();
    }

    @Override
    public void updatePositionRelativeToParent(float pDx, float pDy, float pDz, float pCenterX, float pCenterY) {
        if (parentBone != null) {
            // A bone-following effect takes its position from the bone in updateIdle, so parent
            // deltas are ignored.
            return;
        }

        savePreviousPosition();
        position.x += pDx;
        position.y += pDy;

        // After the delta is applied, the position is replaced outright by Utility.combineX and
        // combineY, computed from the parent position and the given centre. positionZ takes the
        // rotation delta.
        float posX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, pCenterX, pCenterY);
        float posY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, pCenterX, pCenterY);
        position.x += (posX - position.x);
        position.y += (posY - position.y);
        positionZ += pDz;

        //Update Grid
        if (PolygonMap.getInstance() != null) {
            // The grid is updated only for entities already registered in grid cells.
            if (gridCellIds != null) {
                PolygonMap.getInstance().grid.updateEntity(this);
            }
        }
        moveChildrenByDelta();
    }

    public final void loadAttributes(DictionaryKeyValue<String, String> mapAttributes) {
        // Values are read from mapInfo.attributes, while the flags below read mapAttributes.
        // The constructor passes the same dictionary for both. Non-numeric values throw
        // NumberFormatException.
        maxHP = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", configAttributes.hp + ""));
        currentHP = maxHP;
        damage = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", configAttributes.damage + ""));
        offsetX = Float.parseFloat(mapInfo.attributes.getOrDefault("gravity", configAttributes.gravity + ""));
        maxFallSpeed = Float.parseFloat(mapInfo.attributes.getOrDefault("maxDownwardVelocity", configAttributes.maxDownwardVelocity + ""));
        damageMultiplier = Float.parseFloat(mapInfo.attributes.getOrDefault("damageMultiplier", configAttributes.damageMultiplier + ""));
        startX = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", configAttributes.speed + ""));

        this.isAdditiveAnim = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        this.isTimelineFX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        // -1 is the default loop count, and it is passed straight to animation.play and
        // createEffect.
        this.loopCount = Integer.parseInt(mapInfo.attributes.getOrDefault("loopCount", "-1"));

        // Uses an exact match with "true", so "True" deactivates, unlike the Boolean.parseBoolean
        // flags around it.
        activated = mapAttributes.getOrDefault("activate", "true").equals("true");
        animationName = mapAttributes.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean(mapAttributes.getOrDefault("isSpawnedByEnemy", "false"));

        // The map stores the negated flag, so an absent key means the effect does rotate with the
        // bone.
        rotateWithParentBone = !Boolean.parseBoolean(mapAttributes.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean(mapAttributes.getOrDefault("ignoreParentBoneScale", "false"));

        setSoundLooping(Boolean.parseBoolean(mapAttributes.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean(mapAttributes.getOrDefault("alwaysUpdate", "false"));

        anticipationLoopCount = Integer.parseInt(mapInfo.attributes.getOrDefault("anticipationLoopCount", "1"));
        // The literal string "null" marks no anticipation. hasAnticipation is only ever set here,
        // never cleared.
        anticipationAnim = mapAttributes.getOrDefault("anticipationAnim", "null");
        if (!anticipationAnim.equals("null")) {
            hasAnticipation = true;
        }
        anticipationStarted = false;
    }

    @Override
    public void updateSpawnState() {
        // Keeps the off-screen timer stopped on every spawn-state update.
        offScreenTimer.stop();
    }

    @Override
    public boolean isOnScreen(Rect cameraBounds) {
        // An activated alwaysUpdate effect counts as on screen wherever the camera is.
        return (alwaysUpdate && activated) || super.isOnScreen(cameraBounds);
    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return (alwaysUpdate && activated) || super.isVisibleIn(cameraBounds);
    }

    public final void activate() {
        // Called before activated is set. With anticipation it plays the anticipation clip only the
        // first time after each deactivate.
        playAnimation();
        activated = true;
        if (collision != null) {
            if (isSpawnedByEnemy) {
                // The layer depends on who spawned the effect, and deactivate overwrites it with
                // "ignoreCollisions".
                collision.setLayer("enemyExplosion");
            } else {
                collision.setLayer("environmentalDamage");
            }
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.startQueued();
            // Every activation gives the particle effect a fresh AABB as its bounds target. Its
            // sounds are then started from one random sound group.
            collisionAABB = new CollisionAABB(null);
            particleEffect.bounds = collisionAABB;
            playEffectSounds();
        }
    }

    public final void deactivate() {
        // Clearing this makes the next activate play the anticipation clip again.
        anticipationStarted = false;
        activated = false;
        if (collision != null) {
            collision.setLayer("ignoreCollisions");
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.stopEmission();
            stopEffectSounds();
        }

        if (animation != null && animation.skeleton != null) {
            animation.skeleton.stopAllSounds();
        }
    }

    public void initAnimation() {
        if (isTimelineFX) {
            animation = null;
            if (Game.isStartupDone) {
                // Particle effects are built only after startup. A RuntimeException from
                // createEffect is logged and leaves particleEffect null, so every later timeline
                // branch is skipped.
                String filePath = "Images/GameObjects/particleEffects/" + animationName + "/";
                try {
                    particleEffect = ParticleEffectManager.createEffect(filePath, animationName, position.x, position.y, positionZ, loopCount, getScaleX(), getScaleY(), null, false, this);
                } catch (RuntimeException ex) {
                    try {
                        Debug.print("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Additive and normal clips come from two separate cached skeletons.
            if (this.isAdditiveAnim) {
                animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
            } else {
                animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
            }
        }

        cacheBones();
        if (positionBone != null) {
            positionBone.setScale(getScaleX(), getScaleY());
        }

        playAnimation();
        createCollision();
        // playAnimation just above may have started the anticipation clip and set this flag.
        // Clearing it lets activate start the anticipation clip again, not the main clip.
        anticipationStarted = false;

        if (activated) {
            this.activate();
        } else {
            this.deactivate();
        }
    }

    public void setSoundLooping(boolean isLooping) {
        soundLooping = isLooping;
    }


    public void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }

    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
    }

    public final void playAnimation() {
        if (animation != null) {
            // The anticipation clip plays once per activation cycle, and onStateChange switches to
            // the main clip when it ends.
            if ((!anticipationStarted) && hasAnticipation) {
                anticipationStarted = true;
                animation.play(PlatformService.getAnimationIndex(anticipationAnim), true, anticipationLoopCount);
            } else {
                animation.play(PlatformService.getAnimationIndex(animationName), true, loopCount);
            }
        }
    }

    public final void createCollision() {
        // Only non-timeline effects with nonzero damage get a collision. The animation is updated
        // first so that the collision is built from the first pose.
        if (damage != 0 && !isTimelineFX) {
            if (isSpawnedByEnemy) {
                collision = new CollisionSpine(animation.skeleton.skeleton);
                collision.setLayer("enemyExplosion");
                animation.update();
                collision.updateFromSprite();
            } else {
                collision = new CollisionSpine(animation.skeleton.skeleton);
                collision.setLayer("environmentalDamage");
                animation.update();
                collision.updateFromSprite();
            }
        } else {
            collision = null;
        }
    }

    public final void playEffectSounds() {
        if (particleEffect.soundIds != null) {
            // soundIds holds alternative groups: one group is picked at random and every sound in
            // it is played. Only looping sounds with a valid handle (not -1) are recorded.
            int random = PlatformService.getRandom(particleEffect.soundIds.length);
            Integer[] sounds = particleEffect.soundIds[random];
            for (int i = 0; i < sounds.length; i++) {
                Integer soundId = sounds[i];
                long pSoundId = SoundManager.playSound(soundId, currentVolume, soundLooping);
                if (pSoundId != -1 && soundLooping) {
                    playingSoundIds.put(soundId, pSoundId);
                }
            }
        }
    }

    public final void stopEffectSounds() {
        Iterator<Integer> iterator = playingSoundIds.keys();
        while (iterator.hasNext()) {
            Integer soundId = iterator.next();
            stopSound(soundId, playingSoundIds.get(soundId));
            // Removing through the iterator empties the map while walking it.
            iterator.remove();
        }
    }

    public final void stopSound(Integer soundId, Long sId) {
        SoundManager.stopSound(soundId.intValue(), sId.longValue());
    }

    @Override
    public void onStateChange(int oldState) {
        // Fires when the state leaving is the anticipation clip, and moves on to the main clip
        // with the configured loopCount.
        if (oldState == PlatformService.getAnimationIndex(anticipationAnim)) {
            animation.play(PlatformService.getAnimationIndex(animationName), true, loopCount);
        }
    }

    public final void updateSoundVolume(){
        Iterator<Integer> iterator = playingSoundIds.keys();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            Long sId = playingSoundIds.get(id);
            Sound sound = SoundManager.getSound(id);
            // A volume of zero or less stops and forgets each looping sound, while any other
            // volume is applied to each live handle.
            if (currentVolume <= 0) {
                stopSound(id, sId);
                iterator.remove();
            }else{
                if (sound != null) {
                    sound.applyVolume(sId, currentVolume);
                }
            }
        }
    }

    @Override
    public void renderBody(PolygonSpriteBatch gm, Point cameraPos) {
        // A deactivated effect draws nothing, not even its collision or path.
        if (!activated) {
            return;
        }

        if (animation != null) {
            SpineSkeleton.drawAt(gm, animation.skeleton.skeleton, cameraPos, false);
        }
        if (this.collision != null) {
            collision.draw(gm, cameraPos);
        }
        if (collisionAABB != null) {
            collisionAABB.draw(gm, cameraPos);
        }
        if (path != null) {
            path.draw(gm, cameraPos);
        }

        if (isTimelineFX && particleEffect != null) {
            particleEffect.paint(gm, cameraPos);
        }
    }

    public boolean releasing = false;

    @Override
    public void disposeFields() {
        // Guards against re-entry, since super.disposeFields may call back into this object.
        if (releasing) {
            return;
        }
        releasing = true;
        // The bone and looping sounds are released before the parent's disposal runs.
        anchorBone = null;
        stopEffectSounds();

        super.disposeFields();
        releasing = false;
    }
    @Override
    public void onEntityHit(Entity entity) {
    }

    @Override
    public void onCollide(GameObject other) {
        if (!other.destroyed) {
            // Only non-destroyed objects receive event 10 from this effect.
            other.onChildEvent(10, this);
        }
    }
    @Override
    public void handleCinematicAction(String action, String[] params, Cinematic g) {
        if (action.equalsIgnoreCase("activate")) {
            activate();
        } else if (action.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 switchv2, String switchName, String data) {
        if (switchName.equals("animToSet")) {
            // Data has the form "name*loops". For example, "burst*3" sets animationName to burst
            // with 3 loops, while plain "burst" gives -1. A non-numeric loop part throws
            // NumberFormatException.
            String[] split = data.split("\\*");
            String animToSet = split[0];
            int loops = split.length == 1 ? -1 : Integer.parseInt(split[1]);
            animationName = animToSet;
            loopCount = loops;
            // If anticipation has not started yet, this plays the anticipation clip first instead
            // of the new clip.
            playAnimation();
        }
    }

    @Override
    public void onChildEvent(int eventID, Entity entity) {
        super.onChildEvent(eventID, entity);
        if (eventID == 618) {
            // The parent enemy is matched by entityId. Event 618 from it deactivates the effect
            // and marks it for removal.
            if (parentEnemy != null) {
                if (entity.entityId == parentEnemy.entityId) {
                    deactivate();
                    setRemove(true);
                }
            }
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 switchv2, String switchName, float data) {
        if (switchName.equalsIgnoreCase("remove")) {
            // A remove value of 1 marks removal, and any other value clears the mark. For
            // activate, only 1 and 0 act, and other values are ignored.
            setRemove(data == 1);
        } else if (switchName.equalsIgnoreCase("activate")) {
            if (data == 1) {
                activate();
            } else if (data == 0) {
                deactivate();
            }
        }
    }
}
