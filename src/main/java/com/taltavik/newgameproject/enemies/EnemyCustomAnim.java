/*
 * Runs an enemy built on a Spine skeleton and configured per instance by map attributes, with
 * defaults from a CSV shared by all instances. The constructor loads the shared config and the
 * skeleton, parses the attributes, sets the bounds and the first animation, and prepares the
 * warning indicator and animation mixing. Each logic update moves the enemy by velocity, parent
 * bone, screen bouncing or dash, and aims its target bones. It also removes the enemy once it
 * leaves the removal area and advances the skeleton, collision and trails. Rendering applies
 * parallax, then draws either an off-screen warning or the body. Damage goes through takeDamage
 * filters, and death flows from playDeathBlast through a die animation to onAnimationComplete.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.BlendMode;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.HealthOrb;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The isActive field serves as the immunity flag here: parseAttributes fills it from "isImmune",
 * takeDamage ignores all damage while it is true, and animation events 56 and 57 switch it on and
 * off.
 */
public class EnemyCustomAnim extends Enemy
{
    public SkeletonResources skeletonResources;
    /**
     * Loaded once by loadConfig and shared by every instance; getStringAttribute and
     * getFloatAttribute fall back to its attributes when the map gives no value for a key.
     */
    public static ConfigrationAttributes configs;
    /**
     * Each render copies position into it, and the skeleton is then placed at this point plus the
     * parallax offset.
     */
    public Point renderPosition;
    /**
     * Shared by every instance; when it is non-null a sniper draws it as a line toward the player,
     * and disposeFields on any instance disposes it and clears the shared reference.
     */
    public static Bitmap cachedBitmap;
    /**
     * Built by createTrail from the two bones named in "trailEffect"; left and right differ only
     * in their bone.
     */
    public BitmapTrail trailLeft;
    public BitmapTrail trailRight;
    /**
     * Holds the type, width, bone, life and alpha that the trail is initialised with; updateTrails
     * initialises the trail from it a second time.
     */
    public BulletTrailMetaData trailLeftData;
    public BulletTrailMetaData trailRightData;

    /**
     * When smokeTrailTimer fires, spawnSmokeTrail picks one of these ids at random and spawns
     * smoke at smokeTrailBone.
     */
    public int[] smokeTrailIds;
    public Bone smokeTrailBone;
    public Timer smokeTrailTimer;

    /**
     * When false, an entity attached to a parent bone copies that bone's scale every logic update.
     */
    public boolean ignoreParentBoneScale;
    /**
     * The single bone named "targetBone"; fixedBoneRotation is written to it each update when
     * rotateTargetBone is off.
     */
    public Bone targetBone;

    /**
     * Set by initBounds to -z/1000 when |z| exceeds 20, otherwise 0; for z = 200 it is -0.2, so
     * the skeleton is shifted by 0.2 times its distance from the camera centre, away from the
     * centre.
     */
    public float parallaxFactor;
    public float animWidth,animHeight;
    /**
     * Unscaled-animation-sized box around the map position, computed once in initBounds before any
     * widening for depth.
     */
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;

    public boolean hasExplosiveBody;
    /**
     * Parallel to nextAnimNames: when the animation with nextAnimIds[i] completes,
     * nextAnimNames[i] is played through playAnimString.
     */
    public int[] nextAnimIds;
    public String[] nextAnimNames;
    public boolean ignoreDamageFromParent;
    /**
     * Copied into the radius of every ParticleFX this enemy spawns.
     */
    public float vfxBoundsMultiplier;
    public String trailType;
    public boolean trailEnabled;
    /**
     * Filled by splitting the "hideCondition" attribute on '|'.
     */
    public String[] hideConditions;

    /**
     * Applied to targetBone in each logic update when it is non-zero and rotateTargetBone is
     * false.
     */
    public float fixedBoneRotation;
    public boolean rotateTargetBone;
    /**
     * All bones whose name contains "targetBone"; the three float arrays below are indexed in step
     * with it.
     */
    public Bone[] targetBones;
    public float[] boneLerpSpeeds;
    public float[] boneCurrentAngles;
    public float[] boneTargetAngles;
    public boolean showWarningIndicator;
    /**
     * Starts true when moveInScreen is set, so bounceInCamera only reverses an axis that is moving
     * outward; this lets an enemy that starts outside the limits travel in. The first reversal
     * clears it.
     */
    public boolean isBouncing;

    public boolean ignoreEnemyBullet;
    public boolean hurtEnemyAndPlayer;
    /**
     * The aim is taken once, on the first visible render; after that each update moves along the
     * fixed unit offset times the speed.
     */
    public boolean dashPlayer;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    public boolean moveInScreen;
    public boolean hasVelocity;
    /**
     * Damage of the ExplosionFrame spawned by the "explode" float switch when hurtEnemyAndPlayer
     * is set.
     */
    public float explosiveDamage;
    public SpineSkeleton warningSkeleton;
    public ArrayList<BitmapTrail> groundTrails;
    public boolean ignoreVelocityRotation;
    public boolean killAllEnemiesOnDie;
    public float enemyDestroyRadius;
    public boolean critDamageOnly;
    /**
     * Velocity that offset eases toward by velocityLerp each move; switches and the velocity queue
     * change this, not offset.
     */
    public Point velocityTarget;
    public float velocityLerp;
    /**
     * Position in velocityQueue of the stage in force; it equals the queue size once every stage
     * has run.
     */
    public int velocityIndex;
    public Timer velocityTimer;
    /**
     * Built only when "velocityX" holds a comma list; otherwise it stays null and a single
     * velocity is used.
     */
    public ArrayList<VelocitySet> velocityQueue;
    /**
     * One stage of a scripted velocity, taken from the same index of the comma lists velocityX,
     * velocityY, velocityLerp and velocityTimer.
     */
    class VelocitySet
    {
        public float velocityX;
        public float velocityY;
        public float lerpSpeed;
        public float duration;

        public VelocitySet(){

        }
    }
    public boolean ignoreBullets;
    public boolean dashStarted;
    public boolean targetPlayer;
    /**
     * Null makes the warning animation loop forever; otherwise it is parsed as the loop count, so
     * it must be an integer string.
     */
    public String warningLoopCount;
    public boolean removeBulletSpawnerOnDie;
    /**
     * Fractions of the camera width or height by which bounceInCamera insets each edge; 0.1 on a
     * 1000-wide camera whose left edge is 0 gives a left limit of 100.
     */
    public float moveLeftLimit;
    public float moveRightLimit;
    public float moveTopLimit;
    public float moveBottomLimit;
    public String enemyToTint;
    /**
     * Resolved by name in loadTutorialEntities from the comma list in enemyToTint; onHit forwards
     * each hit to all of them.
     */
    public Enemy[] tintEnemies;
    public BulletSpawner dieBulletSpawner;
    /**
     * Used by updateTrails as a run-once flag: its first call sets it and initialises both side
     * trails again with a taper and fade step.
     */
    public boolean isDisposed = false;
    public boolean warningFromTop;
    /**
     * Zero the parallax shift on that axis, so the skeleton stays at its true x or y.
     */
    public boolean lockX,lockY;
    /**
     * Set when either the entity name or the skeleton path contains "plane", ignoring case.
     */
    public boolean isPlane;
    public boolean resetRotationOnDie;
    /**
     * Re-entry guard for disposeFields, true only while that method is releasing fields.
     */
    public boolean disposing=false;
    public boolean isSniper;
    /**
     * Null when "dieAnimation" is "-1"; otherwise playDeathBlast plays one of these at random, and
     * isDieAnim recognises them.
     */
    public int[] dieAnimIds;
    public VFXData dieVFX;
    public int trailWidth;
    public int trailLife;
    /**
     * A half-second grace period from construction; checkOutOfBounds will not mark the enemy as on
     * screen until it stops.
     */
    public Timer entryTimer;
    public boolean rotateWithParentBone;
    /**
     * Becomes true the first time the enemy is seen in the paint rect after the grace period; only
     * then can leaving the removal rect delete it.
     */
    public boolean wasInScreen;
    /** False while immune or ignoring bullets; refreshed every logic update. */
    public boolean canBeHit;
    /** Touching the body hurts the player, by damage. */
    public boolean acidicBody;
    /**
     * Read from "isSolidBody".
     */
    public boolean isSolidBody;

    /**
     * The order of calls matters: configs must load before parseAttributes and the attribute
     * getters read it. The skeleton must exist before the bounding-box bone, the collision, the
     * trails built inside parseAttributes and findTargetBones can use it.
     */
    public EnemyCustomAnim(SkeletonResources te, EntityMapInfo mapInfo) {
        super(432, mapInfo);

        loadConfig();
        BitmapCacher.loadPowerUps();

        renderPosition = new Point(position);

        loadSkeleton(te);

        this.centerBone = animation.skeleton.skeleton.findBone("boundingbox");
        collision = new CollisionSpine(animation.skeleton.skeleton);
        parseAttributes(mapInfo.attributes);
        // An enemy whose skeleton has the explosive-object animation plays it after its die
        // animation instead of being removed.
        hasExplosiveBody =  SpineSkeleton.findAnimation(animation.skeleton.skeleton.getData(), Constants.EXPLOSIVE_OBJECT.id)!=null;

        // Enemies that hurt both sides use a separate collision layer from ordinary enemies.
        if (hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }
        // Takes the absolute map scale, chooses the first animation and computes the bounds;
        // mirroring is handled through direction and flipX, not through a negative scale.
        initBounds(te, mapInfo);


        if (showWarningIndicator)
        {
            warningSkeleton = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);
            // getStringAttribute returns null only when neither the map nor the CSV defines the
            // key.
            if (warningLoopCount == null) {
                warningSkeleton.setLoopingByName("missileIndicator", true);
            }
            else
            {
                warningSkeleton.setAnimationByName("missileIndicator", Integer.parseInt(warningLoopCount));
            }
        }

        // Poses the skeleton once so the collision shapes are built from real bone positions
        // rather than the setup pose.
        animation.update();
        collision.updateFromSprite();

        String hideConditionStr = mapInfo.attributes.get("hideCondition");
        if(hideConditionStr!=null)
        {
            hideConditions = Utility.splitByRegex(hideConditionStr,"\\|");
        }

        if (mapInfo.attributes.containsKey("mixing"))
        {
            applyMixing(mapInfo.attributes.get("mixing"));
        }
        loadAttributes(configs);
        waitingForAnim = true;
        // The sign of the map's X scale becomes the facing, which updateTrails turns into flipX
        // when it is -1.
        direction = Utility.sign(mapInfo.scale[0]);

        // Starting the target equal to the initial velocity keeps speed constant until a switch or
        // the velocity queue changes the target.
        velocityTarget = new Point();
        velocityTarget.copyFrom(offset);

        // rotateTargetBone has to be parsed already; if it is false here, targetBones stays null,
        // and turning it on later by switch has no effect because updateLogic only aims when
        // targetBones exists.
        if (rotateTargetBone)
        {
            findTargetBones();
        }
        entryTimer = new Timer(0.5f);
        entryTimer.start();
        // A negative initial vertical velocity with a warning makes renderWarning keep the marker
        // in the lower part of the screen.
        if(offset.y<0 && showWarningIndicator)
        {
            warningFromTop =true;
        }

        if (name.toLowerCase().contains("plane") || (te!=null && te.path.toLowerCase().contains("plane")) )
        {
            isPlane = true;
        }
        targetBone = animation.skeleton.skeleton.findBone("targetBone");
    }

    /**
     * Loads the CSV on first use only; later calls return at once and reuse the shared instance.
     */
    public static void loadConfig() {
        if(configs != null) return;
        configs = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    @Override
    public void onCinematicUpdated() {
        super.onCinematicUpdated();
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.setFlipX(direction == -1);

        if (collision != null) collision.updateFromSprite();
        updateFlashTimers();
    }

    @Override
    public void onCreated() {
        if (collision != null) {
            boundLeft = collision.getMinX() - 20;
            boundRight = collision.getMaxX() + 20;
            boundTop = collision.getMinY() - 20;
            boundBottom = collision.getMaxY() + 20;
        }
        else if (animation != null) {
            // Falls back to an animation-sized box with a 20 unit margin.
            boundLeft = position.x - animation.getAnimationWidth() / 2 - 20;
            boundRight = position.x + animation.getAnimationWidth() / 2 + 20;
            boundTop = position.y - animation.getAnimationHeight() / 2 - 20;
            boundBottom = position.y + animation.getAnimationHeight() / 2 + 20;
        }
    }

    @Override
    public void updateIdle() {

    }

    @Override
    public void updateLogic() {
        if (path != null)
        {
            // Inherited movement along a path; the branches below can still move the enemy in the
            // same update.
            moveWithVelocity();
        }
        if (targetBones != null)
        {
            rotateAim();
        }
        checkOutOfBounds();

        if (smokeTrailTimer != null && smokeTrailTimer.tickFrame())
        {
            spawnSmokeTrail();
        }

        // Attached enemies take their position, and optionally rotation and scale, from the parent
        // bone each update, so any movement set elsewhere is overwritten.
        if (parentBone != null)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
            {
                positionZ = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale)
            {
                setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }
        else if (moveInScreen)
        {
            moveInScreen();
        }
        else if (hasVelocity && currentHP > 0)
        {
            moveAlongVelocity();
        }

        if (targetPlayer)
        {
            // Faces the player from positionBone; when facing left, 180 is added so the flipped
            // skeleton still points at the player.
            positionZ = EnemyUtils.boneAngleToPlayer(this, positionBone);
            positionZ = direction == -1 ? positionZ + 180 : positionZ;
        }
        else if ((offset.x != 0 || offset.y != 0) && !moveInScreen)
        {
            if (dashPlayer)
            {
                if (dashStarted)
                {
                    // Speed comes from "speed" (startX), or 10 when it is 0; with startX 0 and
                    // offset (0.6, 0.8) the enemy moves 6 and 8 units per update.
                    position.x += offset.x * (startX == 0 ? 10 : startX);
                    position.y += offset.y * (startX == 0 ? 10 : startX);
                }
            }
            else if (!ignoreVelocityRotation)
            {
                // face along the current velocity
                float velocityAngle = MathUtils.atan2(offset.y, offset.x) * -57.295776f - 90;
                // 57.295776 converts radians to degrees; offset (1, 0) gives -90 and (0, 1) gives
                // -180. The blend factor animationSpeed*0.15 turns the enemy gradually, not at
                // once.
                positionZ = Utility.normalizeAngle(Utility.lerpAngle(positionZ, velocityAngle, animationSpeed * 0.15f));
            }
        }

        if (followPlayerX)
        {
            // Eases only x toward the player by followPlayerXLerp each update; y is kept.
            setPositionArray(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, followPlayerXLerp), position.y});
        }
        // This call also advances the skeleton animation and collision, so skipping it freezes the
        // enemy's pose and hit shapes.
        updateTrails();
        canBeHit = !(isActive || ignoreBullets);

        try
        {
            // A missing bone or a bad rotation is printed rather than allowed to stop the update.
            if (fixedBoneRotation != 0 && !rotateTargetBone && targetBone != null)
            {
                targetBone.setRotation(fixedBoneRotation);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Any enemy whose position falls inside an active player shield takes a 999 hit; with
        // radius 100, a squared distance under 10000 triggers it.
        if (ViewGameplay.playerQuery.getPlayer().isShieldActive())
        {
            Player player = ViewGameplay.playerQuery.getPlayer();
            float distanceSquared = Utility.distanceSquared(position, player.shieldCenter);
            int radius = player.shieldRadius;
            if (distanceSquared < radius * radius)
            {
                applyHit(player, 999);
            }
        }
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateFlashTimers() {

        if (postHitTimer.advance(animationSpeed))
        {
            postHitTimer.stop();
        }

        endHitFlash();

        if (hitFlashTimer.advance(animationSpeed))
        {
            hitFlashTimer.stop();
            if (mapInfo != null && mapInfo.tint != null)
            {
                colorTint.set(mapInfo.tint[0], mapInfo.tint[1], mapInfo.tint[2], mapInfo.tint[3]);
            }
            else
            {
                colorTint.set(1, 1, 1, 1);
            }
            postHitTimer.start();
        }
    }

    /**
     * A failure while building the skeleton is printed, and animation keeps its previous value.
     */
    public void loadSkeleton(SkeletonResources te) {
        skeletonResources = te;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, te));
            animation.skeleton.skeletonPath = te.path;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if(!hidden)
        {
            // The dash direction is fixed on the first visible render: positionZ aims at the
            // player, and offset becomes the unit vector (cos, -sin) of it; 90 degrees gives (0,
            // -1).
            if (dashPlayer && !dashStarted)
            {
                positionZ = EnemyUtils.boneAngleToPlayer(this, positionBone);
                positionZ = direction == -1 ? positionZ + 180 : positionZ;
                offset.x = Utility.cosDegrees(positionZ);
                offset.y = -Utility.sinDegrees(positionZ);
                dashStarted = true;
            }
        }

        if (isSniper && cachedBitmap!=null && !hidden)
        {
            // The sniper line starts at the first target bone, is as long as the distance to the
            // player, is 25 high and is rotated by the angle from the enemy to the player.
            if (targetBones!=null && targetBones[0]!=null)
            {
                Bitmap.drawBitmapOffset(g, cachedBitmap, targetBones[0].getWorldX(), targetBones[0].getWorldY() - cachedBitmap.getHeight()/2,-1,-1, (int)Utility.pointDistance(position, ViewGameplay.playerQuery.getPlayer().position), 25,0, cachedBitmap.getHeight() / 2, (float) Utility.angleBetween(position, ViewGameplay.playerQuery.getPlayer().position), 1, 1, cameraOffset);


            }
        }

        if (!hidden)
        {
            if(groundTrails!=null){
                for(int i=0; i<groundTrails.size(); i++){
                    groundTrails.get(i).render(g, cameraOffset);
                }
            }

            PolygonMap.pendingScrollY += 1;
            PolygonMap.pendingZoom += currentHP;

            renderPosition.x = position.x;
            renderPosition.y = position.y;


            // Parallax shift: with factor -0.2, camera centre x 500 and enemy x 300, dx is -40, so
            // the skeleton is drawn at 260.
            float dx = (lockX ? 0 : parallaxFactor) * (CameraController.getCenterX() - renderPosition.x);
            float dy = (lockY ? 0 : parallaxFactor) * (CameraController.getCenterY() - renderPosition.y);

            animation.skeleton.skeleton.setX(renderPosition.x + dx);
            animation.skeleton.skeleton.setY(renderPosition.y + dy);

            // Draws either the off-screen warning or the enemy body, never both in the same frame.
            renderWarning(g,cameraOffset);
            renderDebugShape(g,cameraOffset);

            if (path != null) {
                path.render(g, cameraOffset);
            }
        }

        // Registers with the bullet manager on every render while either side trail exists.
        if (trailLeft != null || trailRight != null) {
            CustomBulletManager.getInstance().addEntity(this);
        }
        if (Debug.debugMode && killAllEnemiesOnDie)
        {
            // Debug view of the radius in which killAllEnemiesOnDie destroys other enemies.
            Bitmap.drawCircle(g, new com.badlogic.gdx.math.Vector2(position.x, position.y),enemyDestroyRadius,5,200,255,255,255,255);
        }

        if (Debug.showDebugInfo) {
            debugLines.add("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }

    }

    @Override
    public void renderBackground(PolygonSpriteBatch g, Point cameraOffset) {
        // Side trails draw behind the body and stop as soon as trailEnabled is cleared on death or
        // removal.
        if (trailEnabled)
        {
            if (trailLeft != null)
                trailLeft.render(g, cameraOffset);
            if (trailRight != null)
                trailRight.render(g, cameraOffset);
        }
    }

    @Override
    public void renderBody(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public boolean isVisibleIn(Rect camBounds) {
        // While the warning is pending, the enemy counts as visible to the paint rect so it keeps
        // being rendered and can draw the warning from off screen.
        if (showWarningIndicator && camBounds.id==PolygonMap.paintRect.id) return true;
        return super.isVisibleIn(camBounds);
    }


    /**
     * Moves by the current velocity first, then reverses velocity components that have pushed past
     * the camera limits.
     */
    public final void moveInScreen()
    {
        moveAlongVelocity();
        bounceInCamera();
    }

    public void setInitialAnim(SkeletonResources te, EntityMapInfo mapInfo)
    {
        // Uses "animToSet" or else "default". The third play argument is 1 for names containing
        // "plane" and -1 otherwise. If the chosen animation is rejected it falls back to
        // "default", and if that fails too no animation is started.
        String defaultAnim = mapInfo.attributes.getOrDefault("animToSet", "default");
        int direction = (defaultAnim.contains("plane")) ? 1 : -1;
        try {
            animation.play(PlatformService.getId(defaultAnim), false, direction);
        } catch (IllegalArgumentException e) {
            try {
                animation.play(PlatformService.getId("default"), false, direction);
            } catch (IllegalArgumentException ignored){}
        }
    }

    @Override
    public void handleAnimationEventData(int eventStart, float timeStamp, String eventData) {
        // Animation events 56 and 57 turn immunity on and off; these apply even to trail events,
        // which skip the rest of the handling.
        if (eventStart == 56) {
            isActive = true;
        }
        else if (eventStart == 57)
        {
            isActive = false;
        }
        if (!eventData.contains("trailEffect"))
        {
            // Event code 6969 carries an animation command in "name*number" form in its data.
            super.handleAnimationEventData(eventStart, timeStamp, eventData);

            if (eventStart == 6969)
            {
                playAnimationCommand(eventData);
            }
        }
    }

    @Override
    public void onCollide(GameObject other) {

        // Only visible objects are told about the contact, through external event 10 with this
        // enemy as the source.
        if(other.visible)
        {
            other.onExternalEvent(10, this);
        }
    }

    public void playAnimationCommand(String eventData)
    {
        playAnimString(eventData);
    }

    @Override
    public void onEntityHit(Entity e){
        // Hits from non-critical bullets are ignored entirely when the enemy takes critical damage
        // only.
        if (critDamageOnly && !isCriticalBullet(e)) return;
        // The hurt shake only happens while not immune; the big version is applied as a hit of
        // BIG_HIT_VALUE.
        if (shakeOnHurt && !isActive) {
           if (shakeOnHurtBig) applyHit(e, Constants.BIG_HIT_VALUE);
           else onEntityCollide(e);
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 switch_v, String key, String value) {
        // Checked on its own rather than in the chain below, so this key never reaches the other
        // branches' checks.
        if (key.equals("rotateTargetBone"))
        {

            rotateTargetBone = Boolean.parseBoolean(value);
        }
        // The "visible" switch is inverted, as in parseAttributes: "true" makes hidden false.
        if (key.equalsIgnoreCase("visible"))
            this.hidden = !value.equalsIgnoreCase("true");
        else if(key.equalsIgnoreCase("defaultAnim"))
            mapInfo.attributes.put("animToSet", value);
        else if (key.equals("animToSet"))
        {
            // Switches cannot interrupt a die animation once it is playing.
            if (isDieAnim(animation.currentAnimationId)) return;
            playAnimString(value);
        }
        else if(key.equalsIgnoreCase("isImmune"))
        {
            isActive = Boolean.parseBoolean(value);
        }
        else if (key.equalsIgnoreCase("ignoreBullets"))
        {
            ignoreBullets = Boolean.parseBoolean(value);
        }
        else if (key.equalsIgnoreCase("explode")) {
            // Self-destruct through a 999 hit sourced from the enemy itself.
            applyHit(this, 999);
        }
    }

    /**
     * Expects "name*number": the name picks the animation, which plays looping, and the number is
     * passed as play's third argument; a string without '*' throws.
     */
    public final void playAnimString(String eventData)
    {
        String[] data = eventData.split("\\*");
        animation.play(PlatformService.getId(data[0]), true, Integer.parseInt(data[1]));
        // Any command containing "entry" is advanced two extra steps at once.
        if (eventData.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 switch_v, String key, float value) {
        if(key.equalsIgnoreCase("visible"))
        {
            // A value of 1 means visible (hidden=false); any other value hides the entity.
            this.hidden = value != 1;
        }
        else if(key.equalsIgnoreCase("speed"))
            startX = value;
        else if(key.equalsIgnoreCase("velocityX"))
        {
            // Setting either axis turns on velocity movement; offset then eases toward the new
            // target at velocityLerp.
            velocityTarget.x = value;
            hasVelocity = true;
        }
        else if(key.equalsIgnoreCase("velocityY"))
        {
            velocityTarget.y =value;
            hasVelocity = true;
        }
        else if(key.equalsIgnoreCase("isImmune"))
            isActive = value == 1;
        else if(key.equalsIgnoreCase("takeDamage"))
        {
            this.applyHit(this, value);
        }
        else if (key.equalsIgnoreCase("explode")){
            // When the enemy hurts both sides, an explosion sized to the animation and dealing
            // explosiveDamage is spawned before the self-destruct hit.
            if (hurtEnemyAndPlayer) new ExplosionFrame().spawnSized(position, animation.getAnimationWidth(), animation.getAnimationHeight(), "playerExplosion", explosiveDamage, dieVFX, 1);
            this.applyHit(this, 999);
        }

    }

    @Override
    public void onIntValue(int value)
    {
        // Sets the facing that updateTrails and onCinematicUpdated turn into the skeleton's flip.
        this.direction = value;
    }

    /**
     * Format "boneA-boneB,type,width,life[,ignoreScale[,alpha]]". For "fireTrail", or when the
     * first part does not name exactly two bones, only the flags and numbers are stored and no
     * side trails are built.
     */
    public final void createTrail(String data)
    {
        if (data == null) return;

        trailEnabled = true;
        String[] parts = data.split(",");
        String[] boneArray = parts[0].split("-");
        trailType = parts[1];
        trailWidth = Integer.parseInt(parts[2]);
        trailLife = Integer.parseInt(parts[3]);

        boolean ignoreScale = false;
        int trailAlpha = 20;
        if (parts.length > 4)
            ignoreScale = Boolean.parseBoolean(parts[4]);

        if (parts.length > 5)
            trailAlpha = Integer.parseInt(parts[5]);

        String fireTrailStr = "fireTrail";
        if(trailType.equals(fireTrailStr) || boneArray.length != 2) return;

        trailLeft = new BitmapTrail();
        trailRight = new BitmapTrail();
        // Only the ignoreScale form uses the parsed width and life. Otherwise width 3, life 6 and
        // alpha 150 are fixed, so "tipL-tipR,smoke,4,10" still yields width 3 and life 6.
        if(ignoreScale)
        {
            trailLeftData = new BulletTrailMetaData(trailType, trailWidth, animation.skeleton.skeleton.findBone(boneArray[0]), trailLife, trailAlpha,255);
            trailRightData = new BulletTrailMetaData(trailType, trailWidth, animation.skeleton.skeleton.findBone(boneArray[1]), trailLife, trailAlpha,255);
        }
        else
        {
            trailLeftData = new BulletTrailMetaData(trailType, 3, animation.skeleton.skeleton.findBone(boneArray[0]), 6, 150);
            trailRightData = new BulletTrailMetaData(trailType, 3, animation.skeleton.skeleton.findBone(boneArray[1]), 6, 150);
        }

        trailLeft.init(trailLeftData, this);
        trailRight.init(trailRightData, this);
    }

    public void updateTrails() {
        // Applies scale and facing before updating the animation so the bone positions read by
        // trails and collision this frame already include them.
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.setFlipX(direction == -1);
        animation.update();
        if (collision != null) collision.updateFromSprite();

        // The warning animation only advances while the enemy is outside the paint rect.
        if(showWarningIndicator && !super.isVisibleIn(PolygonMap.paintRect))
        {
            warningSkeleton.updateFrame();
        }

        // On the first call only, both side trails are set up again from their stored data, with
        // taper 0.15 and fade step 0.009.
        if(!isDisposed)
        {
            isDisposed = true;

            if (trailLeft != null){
                trailLeft.init(trailLeftData, this);
                trailLeft.taper = 0.15f;
                trailLeft.fadeStep = 0.009f;
            }
            if (trailRight != null){
                trailRight.init(trailRightData, this);
                trailRight.taper = 0.15f;
                trailRight.fadeStep = 0.009f;
            }
        }

        if (trailLeft != null)
            trailLeft.update();
        if (trailRight != null)
            trailRight.update();

        if(groundTrails!=null){
            for(int i=0; i<groundTrails.size(); i++){
                groundTrails.get(i).update();
            }
        }
    }


    /**
     * Inside the paint rect the body is drawn and the warning is switched off for good. Outside
     * it, the warning is clamped into the camera view with a 10% margin, rather than placed at the
     * enemy.
     */
    public final void renderWarning(PolygonSpriteBatch g, Point cameraOffset) {
        if (showWarningIndicator && !super.isVisibleIn(PolygonMap.paintRect)) {
            float targetX = position.x;
            float targetY = position.y;

            float minX = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float maxX = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float minY = CameraController.getTop() + CameraController.getHeight() * 0.1f;
            // The lower clamp bound is the camera centre plus 20% of its height when
            // warningFromTop is set, else 10% below the top. With top 0 and height 1000, y is kept
            // in 100..900, or 700..900 from the top.
            float maxY = warningFromTop? CameraController.getCenterY() + CameraController.getHeight() * 0.2f :minY;
            float topY = CameraController.getBottom() - CameraController.getHeight() * 0.1f;

            minX = Utility.clamp(minX, maxX, targetX);
            minY = Utility.clamp(maxY,topY, targetY);

            warningSkeleton.skeleton.setPosition(minX, minY);
            SpineSkeleton.render(g, warningSkeleton.skeleton, cameraOffset);
        }
        else if (showWarningIndicator)
        {
            showWarningIndicator = false;
            EnemyUtils.render(this, g, cameraOffset);
        }
        else {
            EnemyUtils.render(this, g, cameraOffset);
        }
    }

    @Override
    public void onParticleFXSpawned(ParticleFX fx) {
        if (fx != null)
        {
            fx.radius = vfxBoundsMultiplier;
        }
    }

    @Override
    public void takeDamage(Entity byEntity, float damage)
    {
        if (!isActive)
        {
            // Children can be made immune to hits whose source is their own parent, matched by
            // entity id.
            if (ignoreDamageFromParent && byEntity != null && parent != null && byEntity.entityId == parent.entityId) return;
            if (byEntity != null && byEntity.destroyed && byEntity.bullet != null)
            {
                if (critDamageOnly && !byEntity.bullet.hasJetTrail)
                {
                    // A non-critical bullet is told through external event 12 that it was
                    // rejected, and deals no damage.
                    byEntity.onExternalEvent(12, this);
                    return;
                }
                // Enemy bullets (subTypeId 2) are skipped when ignoreEnemyBullet is set, player
                // bullets (subTypeId 1) when ignoreBullets is set.
                if (ignoreEnemyBullet && byEntity.bullet.subTypeId == 2) return;
                if (ignoreBullets && byEntity.bullet.subTypeId == 1) return;
            }
            super.takeDamage(byEntity, damage);
        }
    }

    /**
     * Collects every bone whose name contains "targetBone". Per-bone speeds come from
     * "rotateTargetBoneLerp", which is either one number for all bones or "bone-speed" pairs
     * joined by commas.
     */
    public final void findTargetBones()
    {
        ArrayList<Bone> bones = new ArrayList<>();
        for (Bone b: animation.skeleton.skeleton.getBones())
        {
            if (b.getData().getName().contains("targetBone"))
            {
                bones.add(b);
            }
        }

        if (bones.size() >= 1)
        {
            String springStr = getStringAttribute("rotateTargetBoneLerp");
            DictionaryKeyValue<String, Float> lerpValues = new DictionaryKeyValue<>();
            String[] parts = springStr.split(",");
            // -999 means the speeds are given per bone name
            float delta = -999f;

            for (int i = 0;i < parts.length; i++)
            {
                // An entry without '-' is a shared speed: it stops parsing, so "0.1" gives every
                // bone 0.1, while "gunA-0.1,gunB-0.2" sets each bone by name.
                String[] vals = parts[i].split("-");
                if (vals.length == 1)
                {
                    delta = Float.parseFloat(vals[0]);
                    break;
                }
                lerpValues.put(vals[0], Float.parseFloat(vals[1]));
            }

            targetBones = new Bone[bones.size()];
            boneCurrentAngles = new float[targetBones.length];
            boneTargetAngles = new float[targetBones.length];
            boneLerpSpeeds = new float[targetBones.length];
            for (int i = 0; i < targetBones.length; i++)
            {
                targetBones[i] = bones.get(i);
                if (delta != -999)
                {
                    boneLerpSpeeds[i] = delta;
                }
                else
                {
                    // In per-name mode every target bone needs an entry in the attribute.
                    boneLerpSpeeds[i] = lerpValues.get(targetBones[i].getData().getName());
                }
            }
        }
    }

    /**
     * Removal happens only after the enemy has been on screen once (after the half-second grace)
     * and then leaves the removal rect. A child is kept while its parent is still inside that
     * rect.
     */
    public final void checkOutOfBounds()
    {
        if(entryTimer.tickFrame())
        {
            entryTimer.stop();
        }

        if (!wasInScreen && super.isVisibleIn(PolygonMap.paintRect) && !entryTimer.isRunning()){
            wasInScreen = true;
        }
        if (wasInScreen && !Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            if (parent != null) {
                if (!Utility.isEntityInRect(parent, PolygonMap.objectRemoveRect)) {
                    trailEnabled = false;
                    setRemove(true);
                }
            } else {
                trailEnabled = false;
                setRemove(true);
            }
        }
    }

    /**
     * Spawns three coins at the enemy's position, sorted 5 above it so they draw on top.
     */
    public final void spawnCoins() {
        for (int i = 0; i < 3; i++) {
            PlatformService.randomRange(-100, 100);
            PlatformService.randomRange(-100, 100);
            Entity coin = Coin.create(position.x + 0, position.y + 0);
            if (coin != null) coin.sortKey = sortKey + 5;
        }
    }

    /**
     * Each limit is the camera edge moved inward by the configured fraction. Crossing a limit
     * forces that velocity component back toward the inside, using its absolute value so repeated
     * calls keep the sign stable.
     */
    public final void bounceInCamera()
    {
        float leftLimit = CameraController.getLeft() + CameraController.getWidth() * moveLeftLimit;
        float rightLimit = CameraController.getRight() - CameraController.getWidth() * moveRightLimit;
        float topLimit = CameraController.getTop() + CameraController.getHeight() * moveTopLimit;
        float bottomLimit = CameraController.getBottom() - CameraController.getHeight() * moveBottomLimit;

        // A vertical speed smaller than the player's scroll speed counts as a missile, and its y
        // is also snapped back onto the limit so the scrolling camera cannot leave it behind.
        boolean isMissile = Math.abs(velocityTarget.y) < Math.abs(ViewGameplay.playerQuery.getPlayer().scrollSpeed);

        if (position.x > rightLimit && (!isBouncing || velocityTarget.x > 0))
        {
            velocityTarget.x = -Math.abs(velocityTarget.x);
            isBouncing = false;
        }
        else if (position.x < leftLimit && (!isBouncing || velocityTarget.x < 0))
        {
            velocityTarget.x = Math.abs(velocityTarget.x);
            isBouncing = false;
        }

        if (position.y > bottomLimit && (!isBouncing || velocityTarget.y > 0))
        {
            velocityTarget.y = -Math.abs(velocityTarget.y);
            if (isMissile)
            {
                position.y = bottomLimit;
            }
            isBouncing = false;
        }
        else if (position.y < topLimit && (!isBouncing || velocityTarget.y < 0))
        {
            velocityTarget.y = Math.abs(velocityTarget.y);
            if (isMissile)
            {
                position.y = topLimit;
            }
            isBouncing = false;
        }
    }

    public final void spawnSmokeTrail()
    {
        SmokeTrailVFX.spawn(smokeTrailIds[PlatformService.random(smokeTrailIds.length)], smokeTrailBone, false, 1, this);
    }

    @Override
    public void updatePositionRelativeToParent(float dx, float dy, float dZ, float pX, float pY)
    {
        // Applies the parent's delta, then recomputes the position with Utility.combineX/Y from pX
        // and pY, and adds the rotation delta.
        savePreviousPosition();
        position.x += dx;
        position.y += dy;

        float newX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, pX, pY);
        float newY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, pX, pY);

        position.x += (newX - position.x);
        position.y += (newY - position.y);
        positionZ += dZ;

        if (PolygonMap.getInstance() != null && gameObject != null)
        {
            // Keeps the map's spatial grid in step with the new position before children are moved
            // by the same delta.
            PolygonMap.getInstance().grid.updateObject(this);
        }

        moveChildrenByDelta();
    }

    public final void spawnDeathNova()
    {
        // Every "deathNova" spawner variant is moved to the dying enemy and activated with its
        // name.
        ArrayList<BulletSpawner> trailSpawnEntity = BulletSpawnerPowerUpVariants.getSpawners("deathNova");
        if(trailSpawnEntity!=null)
        {
            for(int i=0; i<trailSpawnEntity.size(); i++)
            {
                trailSpawnEntity.get(i).position.x = position.x;
                trailSpawnEntity.get(i).position.y = position.y;
                trailSpawnEntity.get(i).activate(this.name);
            }
        }
    }

    @Override
    public void playDeathBlast()
    {

        // Every non-boss EnemyCustomAnim on screen within enemyDestroyRadius of this one takes 999
        // damage sourced from it.
        if (killAllEnemiesOnDie)
        {
            ArrayList<GameObject> enemies = PolygonMap.getInstance().getEnemyCustomAnimsOnScreen();
            for (int i = 0; i < enemies.size(); i++)
            {
                GameObject enemy = enemies.get(i);
                if(!(enemy instanceof  EnemyCustomAnim)) continue;

                EnemyCustomAnim customAnimEnemy = (EnemyCustomAnim) enemy;
                if (customAnimEnemy.isBoss) continue;
                if (Utility.pointDistance(position, customAnimEnemy.position) <= enemyDestroyRadius)
                {
                    customAnimEnemy.takeDamage(this, 999);
                }

            }
        }

        if (dieBulletSpawner!=null)
        {
            dieBulletSpawner.position.set(position);
            dieBulletSpawner.activate(name);
        }

        // A dying boss stops all music and sound and drops out of collisions.
        if (isBoss) {
            MusicManager.stopMusic();
            SoundManager.stopAll();
            collision.setLayer("ignoreCollisions");

        }

        trailEnabled = false;
        // An enemy that dies outside the paint rect is removed at once, with no coins, power-up,
        // death nova or life steal.
        if (!Utility.isEntityInRect(this, PolygonMap.paintRect))
        {
            trailEnabled = false;
            setRemove(true);
            return;
        }

        if (AbilityManager.isUnlocked("deathNova"))
        {
            if(ScoreManager.getScore() > 0.0f)
            {
                // Fires when the score is a positive multiple of the player's interval; with
                // interval 500, a score of 1500 spawns a nova and 1600 does not.
                if (ScoreManager.getScore() % ViewGameplay.playerQuery.getPlayer().getDeathNovaInterval() == 0.0f)
                {
                    spawnDeathNova();
                }
            }
        }

        if (AbilityManager.isUnlocked("lifeSteal"))
        {
            if(ScoreManager.getScore() > 0.0f)
            {
                if (ScoreManager.getScore() % ViewGameplay.playerQuery.getPlayer().getLifeStealInterval() == 0.0f)
                {
                    HealthOrb.spawn(position, ViewGameplay.playerQuery.getPlayer().position, 5, 0);
                }
            }
        }
        // Only enemies with die animations leave rewards and linger; without one the enemy is
        // removed immediately and spawns no coins.
        if (dieAnimIds != null)
        {
            if (resetRotationOnDie)
            {
                positionZ = 0;
            }
            animation.play(dieAnimIds[PlatformService.random(dieAnimIds.length)], false, 1);
            spawnCoins();
            // Clearing the parent name detaches the dying enemy from its parent's hierarchy.
            parentName = null;
            if (givesPowerUp)
            {
                spawnPowerUp();
            }

            if (children != null && removeBulletSpawnerOnDie)
            {
                Iterator<Entity> cIt = children.iterator();
                while (cIt.hasNext())
                {
                    Entity e = cIt.next();
                    // Children with type id 353 are cast to BulletSpawner and removed, so their
                    // firing stops when the enemy dies.
                    if (e.typeId == 353)
                    {
                        BulletSpawner s = (BulletSpawner) e;
                        s.setDeactivated(false);

                        trailEnabled = false;
                        s.setRemove(true);
                    }
                }
            }
        }
        else
        {
            trailEnabled = false;
            setRemove(true);
        }
    }

    @Override
    public void rotateAim()
    {
        float targetAngle;
        if (rotateTargetBone)
        {
            for (int i = 0; i < targetBones.length; i++)
            {
                Bone bone = targetBones[i];
                // When there is no live target, bones turn toward aimAngleTarget at half speed.
                float divisor = 1;
                if (dirty)
                {
                    targetAngle = EnemyUtils.boneAngleToPlayer(this, bone);
                }
                else
                {
                    divisor = 2;
                    targetAngle = aimAngleTarget;
                }
                boneTargetAngles[i] = targetAngle;
                // The world rotation is negated before comparing, so it matches the angle
                // convention of boneAngleToPlayer.
                boneCurrentAngles[i] = Utility.normalizeAngle(-bone.getWorldRotationX());
                // Only the step produced by lerpAngle is applied: if the blended angle is 30 from
                // a current 10, diff is 20, and it becomes -20 when the skeleton is flipped.
                float diff = Utility.normalizeAngle(Utility.lerpAngle(boneCurrentAngles[i], boneTargetAngles[i], boneLerpSpeeds[i] / divisor) - boneCurrentAngles[i]);
                diff *= (animation.skeleton.skeleton.getFlipX() ? -1 : 1);
                bone.setRotation(bone.getRotation() + diff );
            }
        }
    }

    public final void initBounds(SkeletonResources te, EntityMapInfo mapInfo) {
        // Negative map scales are made positive here; facing comes from direction instead.
        setScaleXY(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));
        lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");

        setInitialAnim(te, mapInfo);

        // Any slot with additive blending turns on drawnAdditive.
        Array slots = animation.skeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++)
            if (((Slot) slots.get(i)).getData().getBlendMode() == BlendMode.additive){
                drawnAdditive = true; break;
            }

        animWidth = animation.getAnimationWidth();
        animHeight = animation.getAnimationHeight();
        // Base bounds are the animation size times the absolute map scale, centred on the map
        // position: width 200, scale 0.5 and x 1000 give 950 to 1050.
        boundLeft = boundsLeft = mapInfo.position[0] - animWidth / 2f * Math.abs(mapInfo.scale[0]);
        boundRight = boundsRight = mapInfo.position[0] + animWidth / 2f * Math.abs(mapInfo.scale[0]);
        boundTop = boundsTop = mapInfo.position[1] - animHeight / 2f * Math.abs(mapInfo.scale[1]);
        boundBottom = boundsBottom = mapInfo.position[1] + animHeight / 2f * Math.abs(mapInfo.scale[1]);

        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            // "moveWithPlayer" replaces the map depth before the depth-based widening and parallax
            // below use it.
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }

        // widen the bounds for objects off the camera plane
        if (Math.abs(mapInfo.position[2]) <= 1000f) {
            // Ratio is |z| / (1000 - |z|): 0 at depth 0, 1 at 500, growing without limit toward
            // 1000, and infinite bounds at exactly 1000.
            float ratio = Math.abs(mapInfo.position[2]) / (1000f - Math.abs(mapInfo.position[2]));
            boundLeft -= ratio * (GameManager.screenWidth * 2.8875f + animation.getAnimationWidth() * getScaleX()) / 2f;
            boundRight += ratio * (GameManager.screenWidth * 2.8875f + animation.getAnimationWidth() * getScaleX()) / 2f;
            boundTop -= ratio * (GameManager.screenHeight * 2.8875f + animation.getAnimationHeight() * getScaleY()) / 2f;
            boundBottom += ratio * (GameManager.screenHeight * 2.8875f + animation.getAnimationHeight() * getScaleY()) / 2f;
        }

        if (Math.abs(mapInfo.position[2]) > 20f) {
            // Depths within 20 of zero get no parallax.
            parallaxFactor = -mapInfo.position[2] / 1000f;
        } else {
            parallaxFactor = 0;
        }
    }


    public final void parseAttributes(DictionaryKeyValue<String, String> attrs)
    {
        // HP comes from the map or the CSV and is raised by the difficulty scale: 100 with scale
        // 0.2 becomes 120. The result is never below 5.
        maxHP = attrs.containsKey("HP")?Float.parseFloat(attrs.get("HP")):configs.hp;
        maxHP += DynamicDifficulty.getEnemyHpScale() * maxHP;
        if (maxHP < 5) maxHP = 5;
        currentHP = maxHP;
        // A non-zero body damage marks the body as hurting the player on contact.
        damage = getFloatAttribute("acidicBodyDamage");
        if (damage != 0) acidicBody = true;
        xpValue = getFloatAttribute("xpValue");
        // The "showWarningLine" attribute is stored in paused.
        paused = Boolean.parseBoolean(getStringAttribute("showWarningLine"));
        isSolidBody = Boolean.parseBoolean(getStringAttribute("isSolidBody"));
        startX = attrs.containsKey("speed")?Float.parseFloat(attrs.get("speed")):configs.speed;
        String velocityXStr = getStringAttribute("velocityX");
        // A comma list turns on scripted velocity: velocityY, velocityTimer and velocityLerp must
        // have at least as many entries as velocityX. With x "0,5", y "3,0", timers "1,2" and
        // lerps "0.1,0.05", stage 0 moves (0, 3) for 1 second.
        if (velocityXStr.contains(","))
        {
            String[] xArray = velocityXStr.split(",");
            String[] yArray = getStringAttribute("velocityY").split(",");
            String[] durationArray = getStringAttribute("velocityTimer").split(",");
            String[] lerpArray = getStringAttribute("velocityLerp").split(",");

            velocityQueue = new ArrayList<>(xArray.length);

            VelocitySet set;
            for(int i = 0; i < xArray.length; i++){
                set = new VelocitySet();
                set.velocityX = Float.parseFloat(xArray[i]);
                set.velocityY = Float.parseFloat(yArray[i]);
                set.duration = Float.parseFloat(durationArray[i]);
                set.lerpSpeed = Float.parseFloat(lerpArray[i]);
                velocityQueue.add(set);
            }
            velocityIndex = 0;
            // The first stage is applied straight to offset; later stages only change
            // velocityTarget, which offset eases toward.
            offset.x = velocityQueue.get(velocityIndex).velocityX;
            offset.y = velocityQueue.get(velocityIndex).velocityY;
            velocityLerp = velocityQueue.get(velocityIndex).lerpSpeed;
            velocityTimer = new Timer(velocityQueue.get(velocityIndex).duration);
            velocityTimer.start();
        }
        else
        {
            offset.x = Float.parseFloat(getStringAttribute("velocityX"));
            offset.y = Float.parseFloat(getStringAttribute("velocityY"));
            velocityLerp = Float.parseFloat(getStringAttribute("velocityLerp"));
        }
        isActive = Boolean.parseBoolean(getStringAttribute("isImmune"));
        ignoreVelocityRotation = Boolean.parseBoolean(getStringAttribute("ignoreVelocityBasedRotation"));
        isSniper = Boolean.parseBoolean(getStringAttribute("isSniper"));
        rotateWithParentBone = !(Boolean.parseBoolean(getStringAttribute("dontRotateWithParentBone")));
        ignoreBullets = Boolean.parseBoolean(getStringAttribute("ignoreBullet")) || Boolean.parseBoolean(getStringAttribute("ignoreBullets"));

        ignoreEnemyBullet = Boolean.parseBoolean(getStringAttribute("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getStringAttribute("hurtEnemyAndPlayer"));
        explosiveDamage= Float.parseFloat(getStringAttribute("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getStringAttribute("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getStringAttribute("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getStringAttribute("ignoreParentBoneScale"));

        removeBulletSpawnerOnDie = Boolean.parseBoolean(getStringAttribute("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getStringAttribute("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getStringAttribute("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getStringAttribute("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getStringAttribute("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getStringAttribute("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getStringAttribute("isBoss"));
        warningLoopCount = getStringAttribute("WarningLoopCount");
        vfxBoundsMultiplier = Float.parseFloat(getStringAttribute("vfxBoundsMultiplier"));

        moveInScreen = Boolean.parseBoolean(getStringAttribute("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getStringAttribute("rotateTargetBone"));
        // Must follow the dashPlayer parse: dashing enemies move through the dash code, not
        // through velocity movement.
        hasVelocity = (offset.x !=0 || offset.y!=0) && !dashPlayer;
        killAllEnemiesOnDie = Boolean.parseBoolean(getStringAttribute("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getStringAttribute("enemyDestroyRadius"));

        if (isBoss)
        {
            // Bosses always hurt on contact, for 12 damage, whatever the attributes say.
            damage = 12;
            acidicBody = true;
        }
        try
        {
            // A missing or unparsable value is ignored and fixedBoneRotation stays 0.
            fixedBoneRotation = getFloatAttribute("fixedTargetBoneRotation");
        }catch (Exception e) {
            if(Debug.debugMode)
                e.printStackTrace();
        }
        if (moveInScreen)
        {
            isBouncing = true;
            moveLeftLimit = getFloatAttribute("moveInScreenLeftLimit");
            moveRightLimit = getFloatAttribute("moveInScreenRightLimit");
            moveTopLimit = getFloatAttribute("moveInScreenTopLimit");
            moveBottomLimit = getFloatAttribute("moveInScreenBottomLimit");
        }
        dieAnimIds = null;
        critDamageOnly = Boolean.parseBoolean(getStringAttribute("critDmgOnly"));
        String dieAnims = getStringAttribute("dieAnimation");
        // "-1" means no die animation; any other value is a comma list of animation names.
        if(!dieAnims.equals("-1")) {
            String[] dies = dieAnims.split(",");
            dieAnimIds = new int[dies.length];
            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = PlatformService.getId(dies[i]);
            }
        }
        // hidden is the inverse of the map's "visible" attribute, so visible=true in the map
        // gives hidden=false.
        hidden = !Boolean.parseBoolean(getStringAttribute("visible"));

        // The VFX passed to the explosion spawned by the "explode" switch.
        dieVFX = VFXData.createAdditiveSpine(getStringAttribute("dieVFXType"));

        // Read directly from the map, so nothing comes from CSV defaults; null skips it.
        parseNextAnims(mapInfo.attributes.get("nextAnim"));

        // Only a map-level value is honoured; the CSV default is not used here.
        if (mapInfo.attributes.containsKey("enemyToTint"))
        {
            enemyToTint = getStringAttribute("enemyToTint");
        }
        // Trails are built last because they need the skeleton's bones and the parsed fields
        // above.
        createGroundTrails(getStringAttribute("groundTrailEffect"));
        createTrail(getStringAttribute("trailEffect"));
    }

    /**
     * A bullet with a jet trail counts as critical; null entities and entities that are not
     * bullets do not.
     */
    public final boolean isCriticalBullet(Entity byEntity) {
        return byEntity != null && byEntity.bullet != null && byEntity.bullet.hasJetTrail;
    }

    public final boolean isDieAnim(int animNum) {
        if (dieAnimIds == null) return false;

        for (int i = 0; i < dieAnimIds.length; i++) {
            if (animNum == dieAnimIds[i]) return true;
        }
        return false;
    }

    /**
     * Map value first, then the CSV default; a key missing from both gives Float.parseFloat(null),
     * which throws a NullPointerException.
     */
    public final float getFloatAttribute(String key) {
        return Float.parseFloat(mapInfo.attributes.getOrDefault(key, configs.attributes.get(key)));
    }

    /**
     * Map value first, then the CSV default, else null.
     */
    public final String getStringAttribute(String key) {
        return mapInfo.attributes.getOrDefault(key, configs.attributes.get(key));
    }

    /**
     * Sets the same blend time for every ordered pair of animations, including each with itself; 4
     * animations make 16 mix entries.
     */
    public final void mixAllAnimations(String mixDurationStr)
    {
        float mixDuration = Float.parseFloat(mixDurationStr);

        Array animations = animation.skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++)
        {
            com.esotericsoftware.spine.Animation from = (com.esotericsoftware.spine.Animation) animations.get(i);
            for (int j = 0; j < animations.size; j++)
            {
                com.esotericsoftware.spine.Animation to = (com.esotericsoftware.spine.Animation) animations.get(j);
                animation.skeleton.setMixByEntry(from, to, mixDuration);
            }
        }
    }

    public final void applyMixing(String mixing)
    {
        // Entries are "from,to,seconds" joined by '|', or "all,seconds", which mixes everything
        // and stops parsing. Any other shape shows an error and parsing continues.
        String[] mixings = mixing.split("\\|");
        for (int i = 0; i < mixings.length; i++)
        {
            String[] animations = mixings[i].split(",");
            if (animations.length == 3)
            {
                animation.skeleton.setMixByName(animations[0], animations[1], Float.parseFloat(animations[2]));
            }
            else if (animations.length == 2 && animations[0].equals("all"))
            {
                mixAllAnimations(animations[1]);
                break;
            }
            else
            {
                GameError.showError("Error in Mixing: " + name);
            }
        }
    }
    public final void moveAlongVelocity(){
        // Movement uses the velocity from before this step's easing, so a change to the target
        // shows up one update later.
        position.x += offset.x * animationSpeed;
        position.y += offset.y * animationSpeed;

        offset.x = Utility.lerp(offset.x, velocityTarget.x, velocityLerp);
        offset.y = Utility.lerp(offset.y, velocityTarget.y, velocityLerp);

        // When a stage's time runs out, the next stage's target, lerp and duration are loaded.
        // After the last stage the timer stops and the final target is kept.
        if(velocityQueue != null && velocityTimer.tickFrame()){
            velocityIndex++;
            if(velocityQueue.size() == velocityIndex){
                velocityTimer.stop();
                return;
            }
            velocityTarget.x = velocityQueue.get(velocityIndex).velocityX;
            velocityTarget.y = velocityQueue.get(velocityIndex).velocityY;
            velocityLerp = velocityQueue.get(velocityIndex).lerpSpeed;
            velocityTimer.setDurationSeconds(velocityQueue.get(velocityIndex).duration);
            velocityTimer.start();
        }
    }

    /**
     * Returns the first index whose id matches, or -1 when nothing matches or no chain is defined.
     */
    public final int indexOfNextAnim(int id){
        if(nextAnimIds == null){
            return -1;
        }
        for(int i=0; i<nextAnimIds.length; i++){
            if(nextAnimIds[i] == id){
                return i;
            }
        }
        return -1;
    }

    /**
     * Format "completedAnim,nextCommand|...", where the command is the "name*number" form
     * playAnimString expects; "attack,idle*1" plays idle once attack completes.
     */
    public final void parseNextAnims(String next){
        if(next == null){
            return;
        }
        String[] split = next.split("\\|");
        nextAnimIds = new int[split.length];
        nextAnimNames = new String[split.length];

        for(int i=0; i<split.length; i++){
            String[] split2 = split[i].split(",");
            nextAnimIds[i] = PlatformService.getId(split2[0]);
            nextAnimNames[i] = split2[1];
        }

    }

    @Override
    public void onAnimationComplete(int animNum){
        int index = indexOfNextAnim(animNum);
        if(index != -1) playAnimString(nextAnimNames[index]);
        if(isDieAnim(animNum)) {
            // Explosive bodies drop their collision and play the explosive animation instead of
            // being removed; screen-bouncing enemies are always removed.
            if (hasExplosiveBody && !moveInScreen) {
                collision = null;
                animation.play(Constants.EXPLOSIVE_OBJECT.id, false, -1);
            }
            else {
                removeFromParent();
                trailEnabled = false;
                setRemove(true);
            }
            // Clearing the bones stops all further aiming on a dead enemy.
            targetBones = null;
        }
    }


    @Override
    public void onHit(Entity fromEntity)
    {
        super.onHit(fromEntity);
        if (tintEnemies != null)
        {
            for (int i = 0; i < tintEnemies.length; i++)
            {
                // Each linked enemy gets the same onHit call, so it reacts with this one.
                tintEnemies[i].onHit(fromEntity);
            }
        }
    }

    @Override
    public void loadTutorialEntities()
    {
        // Names are resolved here, not in the constructor, because the other entities must already
        // be in the map's name table.
        super.loadTutorialEntities();
        if (enemyToTint != null)
        {
            String[] parts = enemyToTint.split(",");
            tintEnemies = new Enemy[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                tintEnemies[i] = (Enemy)PolygonMap.entitiesByName.get(parts[i]);
            }
        }

        String tempName = getStringAttribute("dieBulletSpawnerToActivate");
        // The literal string "null" means no spawner.
        if(!tempName.equals("null")){
            dieBulletSpawner = (BulletSpawner)PolygonMap.entitiesByName.get(tempName);
        }

        // Only enemies that start vulnerable count toward the level's enemy total, adding 5000 to
        // the maximum score for a boss and 1300 otherwise.
        if (!isActive)
        {
            PlayerDataManager.incrementEnemyCount();
            if (isBoss)
            {
                PlayerDataManager.addMaxScore(5000);
            }
            else
            {
                PlayerDataManager.addMaxScore(1300);
            }
        }
        // Marks the parent dirty, which makes the parent's rotateAim turn its target bones toward
        // the player.
        if(parent != null && targetPlayer)
            parent.dirty = true;
    }

    /**
     * Creates one trail for each bone named groundTrail1, groundTrail2 and so on, stopping at the
     * first missing number. The data format is "texture[,height[,width[,alpha]]]" with defaults 8,
     * 6 and 20.
     */
    public final void createGroundTrails(String data)
    {
        if(data==null) return;

        try
        {
            int index = 1;
            while (true)
            {
                Bone b = animation.skeleton.skeleton.findBone("groundTrail" + index);
                if(b==null)
                {
                    break;
                }
                String[] parts = data.split(",");
                String texture = parts[0];

                int textureHeight = 8;
                if (parts.length > 1)
                    textureHeight = Integer.parseInt(parts[1]);
                int textureWidth = 6;
                if (parts.length > 2)
                    textureWidth = Integer.parseInt(parts[2]);
                int textureAlpha = 20;
                if (parts.length > 3)
                    textureAlpha = Integer.parseInt(parts[3]);

                BitmapTrail groundTrail = new BitmapTrail();
                // Height fills the width slot and the bone's X scale times the width fills the
                // life slot; scale 1.5 with width 6 gives 9.
                BulletTrailMetaData groundTrailData = new BulletTrailMetaData(texture, textureHeight, b , (int)(b.getScaleX() *textureWidth), textureAlpha,255);
                groundTrail.init(groundTrailData, this);
                if(groundTrails==null){
                    groundTrails = new ArrayList<>();
                }
                groundTrails.add(groundTrail);
                index++;
            }
        }catch (Exception e) {e.printStackTrace();}

    }

    @Override
    public void disposeFields()
    {
        // Guards against re-entry while it is being disposed, since super.disposeFields may call back
        // into this method.
        if (disposing)
        {
            // Returns at once while an earlier call is still inside this method.
            return;
        }

        // The sniper bitmap is static, so disposing it here clears it for every instance.
        if(cachedBitmap!=null)
        {
            cachedBitmap.dispose();
        }
        cachedBitmap = null;
        if(trailLeft!=null)
        {
            trailLeft.deallocate();
        }
        trailLeft = null;
        if(trailLeftData!=null)
        {
            trailLeftData.deallocate();
        }
        trailLeftData = null;
        if(trailRightData!=null)
        {
            trailRightData.deallocate();
        }
        trailRightData = null;

        if(trailRight!=null){
            trailRight.deallocate();
        }
        trailRight = null;


        // Set after the trails are released but before the animation, skeleton and collision,
        // which are released inside the guarded part.
        disposing = true;
        if(animation != null){
            animation.deallocate();
        }
        animation = null;
        if (skeletonResources != null)
        {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if(renderPosition!=null)
        {
            renderPosition.deallocate();
        }

        renderPosition = null;

        if(collision!=null)
        {
            collision.deallocate();
        }
        collision = null;
        super.disposeFields();
        // Cleared at the end so a later call can run the disposal again.
        disposing =false;
    }
}
