/*
 * Runs pooled, frame-by-frame sprite effects. loadResources builds a pool of 30 instances and
 * static per-sprite tables of lifetimes, scales, rotation flags, position offsets and sprite
 * substitutions, all keyed by PlatformService string ids; loadFrames fills frameCache for one
 * path. The spawn methods take an instance from the pool, run initialize against those tables and
 * add it to PolygonMap. Each update advances the FrameAnimation and optionally tracks a bone,
 * renderSelf draws the current frame centred and rotated, and handleIntEvent notifies the owner
 * and flags removal. loadResources must run before any spawn, since spawn and initialize read the
 * pool and tables without null checks.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Instances are reused through vfxPool, so every per-effect field is rewritten by initialize on
 * each spawn.
 */
public class SpriteVFX extends GameObject
{
    // maps a sprite id to the sprite id whose frames are used in its place
    public static DictionaryKeyValue<Integer, Integer> pairedSprites;

    /**
     * Bone whose world position places the effect at spawn; updateMovement dereferences it every
     * frame while attachedToParent is true, so the two must be set together.
     */
    public Bone parentObject;
    /**
     * Set from the loadFrames argument of initialize, not from whether a parent bone was passed.
     */
    public boolean attachedToParent;
    /**
     * Frames keyed by resolved sprite id and shared by every instance; filled only by loadFrames,
     * read by initialize.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> frameCache;
    /**
     * Value handed to setFrames when a caller passes lifeTime -1; sprites without an entry fall
     * through getLifetime's lookups.
     */
    public static DictionaryKeyValue<Integer, Integer> lifetimes;
    /**
     * Multiplier on the caller's scale; a sprite with no entry keeps the requested scale
     * unchanged.
     */
    public static DictionaryKeyValue<Integer, Float> scales;
    /**
     * Only key presence matters (all stored values are 0): present means positionZ takes the
     * caller's rotation, absent means a random angle.
     */
    public static DictionaryKeyValue<Integer, Integer> rotatableSprites;
    /**
     * Added to the spawn Y; getOffsetY multiplies it by the parent bone's scaleX when a bone is
     * given.
     */
    public static DictionaryKeyValue<Integer, Integer> offsetYByAnim = new DictionaryKeyValue<Integer, Integer>();
    /**
     * Added to the spawn X as stored, with no parent scaling.
     */
    public static DictionaryKeyValue<Integer, Integer> offsetXByAnim = new DictionaryKeyValue<Integer, Integer>();

    public boolean disposingSpriteVFX = false;
    /**
     * Stays null until loadResources; its being non-null is what makes loadResources skip its
     * setup.
     */
    public static ObjectPool vfxPool;
    /**
     * Copy of numPlays from the last initialize.
     */
    public int loopCount;
    public boolean isVisible2 = false;
    /**
     * Copied from b; when true initialize negates the X scale, mirroring the effect horizontally.
     */
    public boolean followsEntity;
    /**
     * Gets onSpriteVFX callbacks from handleIntEvent; disposeFields also disposes it.
     */
    public Entity owner;

    public SpriteVFX()
    {
        super(433);
        // setup is empty here but public and non-final, so a subclass can hook construction
        // through it.
        setup();
    }

    /**
     * Empties and drops the static tables and the pool so the next loadResources rebuilds them;
     * scales and rotatableSprites are emptied but kept, and loadResources replaces them anyway.
     */
    public static void clearCaches()
    {
        if(frameCache != null)
            frameCache.clear();
        frameCache = null;

        if(pairedSprites != null)
            pairedSprites.clear();
        pairedSprites = null;

        if(frameCache != null)
            frameCache.clear();

        if(lifetimes != null)
            lifetimes.clear();
        lifetimes = null;

        if(scales != null)
            scales.clear();

        if(rotatableSprites != null)
            rotatableSprites.clear();

        if(offsetYByAnim != null)
            offsetYByAnim.clear();

        offsetYByAnim = null;

        if(offsetXByAnim != null)
            offsetXByAnim.clear();

        offsetXByAnim = null;

        // Runs before vfxPool is nulled so Bullet.initPool still receives the existing pool.
        Bullet.initPool(vfxPool, SpriteVFX.class);
        vfxPool = null;
    }

    public static void loadResources()
    {
        try
        {
            // Makes repeat calls no-ops until clearCaches sets the pool back to null.
            if(vfxPool == null)
            {
                vfxPool = new ObjectPool();
                // Thirty instances are created up front; spawn returns null whenever the pool
                // hands back none.
                vfxPool.createObjects(SpriteVFX.class, 30);
                frameCache = new DictionaryKeyValue<>();
                lifetimes = new DictionaryKeyValue<>();
                rotatableSprites = new DictionaryKeyValue<>();
                scales = new DictionaryKeyValue<>();
                pairedSprites = new DictionaryKeyValue<>();

                // Keys are getStringId of the normalized path, the same transform loadFrames
                // applies, so table lookups and cached frames agree.
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 700);

                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")), 850);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")), 850);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")), 850);

                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), 1000);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1000);

                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1000);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1000);

                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 1500);
                SpriteVFX.lifetimes.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 1500);

                // clearCaches nulls both offset tables, so they are recreated here before use.
                if (offsetXByAnim == null)
                    offsetXByAnim = new DictionaryKeyValue<Integer, Integer>();

                if (offsetYByAnim == null)
                    offsetYByAnim = new DictionaryKeyValue<Integer, Integer>();

                offsetXByAnim.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), (0));
                // Both fire_smoke sprites sit 60 units lower on Y, scaled by the bone's scaleX
                // when spawned on a parent.
                offsetYByAnim.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), (-60));

                offsetXByAnim.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), (0));
                offsetYByAnim.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), (-60));

                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")) , 0);

                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti/1")) , 0);
                SpriteVFX.rotatableSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")) , 0);

                // Final scale is the requested scale times this, e.g. smallBlast requested at 2
                // becomes 2 × 1.3 = 2.6.
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")) , 1.3f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")) , 1.3f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")) , 1.3f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")) , 1.3f);

                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1")) , 1.1f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2")) , 1.1f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3")) , 1.1f);

                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")) , 1f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")) , 1f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")) , 1f);
                SpriteVFX.scales.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")) , 1f);

                // initialize swaps the id before every lookup, so a big1 request uses gaint1's
                // frames, lifetime, scale and rotation flag.
                pairedSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/big/big1")), PlatformService.getStringId(Utility.normalizePath("Images/Sprites/gaint/gaint1")));
                pairedSprites.put(PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), PlatformService.getStringId(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")));

                int smallID1 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1"));
                int smallID2 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2"));
                int smallID3 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3"));
                int smallID4 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4"));
                int mediumID1 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium1"));
                PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium2"));
                int mediumID3 = PlatformService.getStringId(Utility.normalizePath("Images/Sprites/medium/medium3"));

                try {
                    // On low memory smallBlast3, smallBlast4 and medium3 reuse the frames of
                    // smallBlast1, smallBlast2 and medium1; loadFrames resolves the pair first, so
                    // loading smallBlast3 caches smallBlast1's frames.
                    if(isRamLessThan())
                    {
                        System.out.println("isRamLessThan");
                        pairedSprites.put(smallID3,smallID1);
                        pairedSprites.put(smallID4,smallID2);
                        pairedSprites.put(mediumID3,mediumID1);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
                // Any failure during setup is logged and not rethrown.
                Debug.print("Error creating VFX Pool");
                e.printStackTrace();
            }
    }

    /**
     * Delegates to PlatformService.isMemoryAtMost with 2.0F; loadResources uses the answer to
     * choose the low-memory substitutions.
     */
    public static boolean isRamLessThan()
    {
        return PlatformService.isMemoryAtMost(2.0F);
    }

    /**
     * Same as spawn except the sort key comes from zPriority instead of host.sortKey, so this path
     * does not read host itself.
     */
    public static SpriteVFX spawnScaled(int spriteID, float x, float y, boolean loadFrames,
                                        int num, float rot, float scale, boolean b, float entityScaleX, float entityScaleY,
                                        float width, float height, Bone parent, Entity host, int lifeTime, float zPriority)
    {
        SpriteVFX pv = (SpriteVFX) vfxPool.getObject(SpriteVFX.class);

        if(pv == null)
        {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        pv.initialize(spriteID,x,y,loadFrames,num,rot,scale,b,entityScaleX,entityScaleY,width,height,parent,host,lifeTime,zPriority);
        pv.gameObject = null;
        // The instance is registered only after initialize, so the map gets it fully set up.
        PolygonMap.getInstance().addEntity(pv);
        return pv;
    }

    public static SpriteVFX spawn(int spriteID, float x, float y, boolean loadFrames,
                                  int num, float rot, float scale, boolean b, float entityScaleX, float entityScaleY,
                                  float width, float height, Bone parent, Entity host, int lifeTime)
    {
        SpriteVFX pv = (SpriteVFX) vfxPool.getObject(SpriteVFX.class);

        if(pv == null)
        {
            Debug.print("Sprite Pool Empty");
            return null;
        }

        // host.sortKey is read here, so host must be non-null on this path.
        pv.initialize(spriteID,x,y,loadFrames,num,rot,scale,b,entityScaleX,entityScaleY,width,height,parent,host,lifeTime, host.sortKey);
        pv.gameObject = null;
        PolygonMap.getInstance().addEntity(pv);
        return pv;
    }

    public static SpriteVFX spawnSimple(int spriteID, float x, float y, boolean loadFrames,
                                        int num, float rot, float scale, boolean b, Entity host) {
        // The four 1s become the colorTint components through spawnAtEntity, spawn and initialize.
        return spawnAtEntity(spriteID, x, y, loadFrames, num, rot, scale, b, 1, 1, 1, 1, host);
    }

    public static SpriteVFX spawnAtEntity(int spriteID, float x, float y,
                                          boolean loadFrames, int num, float rot, float scale, boolean b,
                                          float entityScaleX, float entityScaleY, float width, float height,
                                          Entity host) {
        // No parent bone, and lifeTime -1 so getLifetime uses the table value.
        return spawn(spriteID, x, y, loadFrames, num, rot, scale, b, entityScaleX, entityScaleY,
                width, height, null, host, -1);
    }

    /**
     * Resolves substitution before caching so a paired sprite caches its target's frames once;
     * already-cached ids are skipped, and nothing happens while frameCache is null.
     */
    public static void loadFrames(String path) {
        int spriteName = PlatformService.getStringId(Utility.normalizePath(path));
        if(pairedSprites  != null && pairedSprites.get(spriteName)!= null)
            spriteName = pairedSprites.get(spriteName);

        if(frameCache != null && frameCache.get(spriteName) == null) {
            try {
                frameCache.put(spriteName, SpriteFrame.loadFrames(PlatformService.getStringFromId(spriteName)));
            } catch (IOException e) {
                // A failed load leaves no cache entry, so a later initialize prints SPRITE NOT
                // LOADED; the stack trace is printed only when Game.isRemoteEnabled is false.
                if (!Game.isRemoteEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The id is resolved first because every table lookup, subTypeId and the frame fetch below
     * must use the substituted id.
     */
    public final void initialize(int spriteID, float x, float y, boolean loadFrames,
                            int numPlays, float rot, float scale, boolean b, float entityScaleX, float entityScaleY,
                            float width, float height, Bone parent, Entity host, int lifeTime, float zPriority) {
        if(pairedSprites.get( spriteID)!= null)
            spriteID = pairedSprites.get(spriteID);

        parentObject = parent;
        if (parentObject != null) {
            // With a parent, x and y are ignored and the bone's world position is used instead.
            position.x = parent.getWorldX() + getOffsetX(spriteID);
            position.y = parent.getWorldY() + getOffsetY(spriteID);
        } else {
            position.x = getOffsetX(spriteID) + x;
            position.y = y + getOffsetY(spriteID);
        }
        offset.set(0, 0);
        this.attachedToParent = loadFrames;
        // subTypeId holds the resolved sprite id.
        subTypeId = spriteID;

        // renderSelf draws with -positionZ, so this value is the effect's rotation.
        if(rotatableSprites.get(spriteID) != null)
            positionZ = rot;
        else
        positionZ = PlatformService.getRandom(360);

        Float scaleF = scales.get(spriteID);
        // e.g. requested scale 2 for medium1 gives 2.2; for an unlisted sprite it stays 2.
        scale *= scaleF != null ? scaleF : 1;
        this.setScale(scale);

        this.followsEntity = b;
        this.owner = host;
        this.sortKey = zPriority;

        // Applied after setScale, so a 1.3 scale becomes X -1.3 and Y 1.3.
        if (b) {
            float scaleX = getScaleX() *-1;
            float scaleY = getScaleY();
            this.setScaleXY(scaleX, scaleY);
        }
        // A missing entry only prints a message; the null array is still passed on to setFrames.
        SpriteFrame[] tempFrames = frameCache.get(spriteID);
        if (tempFrames == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getStringFromId(spriteID));
        }
        // A fresh FrameAnimation is built on each reuse; getLifetime supplies its duration from
        // lifeTime or the table.
        this.animation = new FrameAnimation(this);

        ((FrameAnimation) animation).setFrames(tempFrames, getLifetime(spriteID, lifeTime));

        animation.play(0, true, numPlays);

        // The last four numeric spawn arguments fill colorTint in this order.
        colorTint.set(entityScaleX, entityScaleY, width, height);
        // onCreated builds bounds from position, so it must follow the position assignment above.
        onCreated();
        checkCameraVolume();
        // Clears the removal flag a previous use of this pooled instance left set through
        // requestRemoval.
        setRemove(false);

        int currentViewFlag = GameManager.currentView.screenType;

        // isGUI is true unless the current view is a game view or its screenType is 524.
        this.isGUI = !Constants.isGameView(currentViewFlag) && currentViewFlag != 524;

        loopCount = numPlays;
        String s = PlatformService.getStringFromId(spriteID);
        // A blast with a parent also spawns a matching additive effect; "gaint" is tested before
        // "big" so each name maps to one effect. The check uses the resolved id, so a big1 request
        // yields GAINT.
        if(parent != null) {
            if (s.contains("smallBlast")) {
                AdditiveVFX.spawn(AdditiveVFX.SMALL_BLAST, 1, host, loadFrames, parent);
            } else if (s.contains("medium")) {
                AdditiveVFX.spawn(AdditiveVFX.MEDIUM, 1, host, loadFrames, parent);
            } else if (s.contains("gaint")) {
                AdditiveVFX.spawn(AdditiveVFX.GAINT, 1, host, loadFrames, parent);
            } else if (s.contains("big")) {
                AdditiveVFX.spawn(AdditiveVFX.BIG, 1, host, loadFrames, parent);
            }
        }

    }

    @Override
    public void handleAnimationEventData(int eventId, float time, String eventData)
    {

    }

    @Override
    public void reset() {
        // Puts the instance back in vfxPool for the next spawn.
        vfxPool.returnObject(this);
    }

    @Override
    public void handleIntEvent(int event) {
        // The owner is told about the event before the effect flags itself for removal.
        if(owner != null)
            owner.onSpriteVFX(this, event);
        requestRemoval();
    }

    public final void requestRemoval()
    {
        setRemove(true);
    }

    public void setup()
    {
    }

    @Override
    public void onCreated() {
        // A fixed 20×20 box around the spawn position; it is not moved as the effect moves.
        boundLeft = (position.x - 10);
        boundRight = (position.x + 10);
        boundTop = (position.y - 10);
        boundBottom = (position.y + 10);
    }

    /**
     * Always reporting visible, and always on screen below, keeps culling from affecting
     * how the effect is handled.
     */
    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        return true;
    }


    @Override
    public void updateMovement()
    {
        // Forced to 1 every update, so the offset terms below are applied unscaled.
        animationSpeed = 1;
        // While attached, position is reset to the bone's world position each frame; spawn offsets
        // are not re-added here.
        if(attachedToParent) {
            position.x = (parentObject.getWorldX());
            position.y = (parentObject.getWorldY());
        }
        // offset is zeroed in initialize and onUpdate, and only its x part is applied.
        position.x += offset.x * animationSpeed;
        animation.update();

        // Each frame the position shifts opposite to the active SimpleObject's offset, on both
        // axes.
        if(SimpleObject.getActiveObject() != null)
        {
            position.x -= SimpleObject.getActiveObject().offset.x * animationSpeed;
            position.y -= SimpleObject.getActiveObject().offset.y * animationSpeed;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {
        // Zeroes offset so a value set during one update does not carry into the next.
        offset.set(0, 0);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset)
    {
                // e.g. a 200×100 frame at (500,300) with camera (100,0) draws at (400,250) with
                // pivot (100,50).
                Animation a = animation;
                // The draw offsets halve the animation's width and height for centring; the
                // rotation is drawn negated.
                Bitmap.drawFrameRotated(g, a.frames[a.currentAnimationId][a.currentIndex],
                        position.x - a.getAnimationWidth() / 2 - cameraOffset.x,
                        position.y - a.getAnimationHeight() / 2 - cameraOffset.y,
                        a.getAnimationWidth() / 2, a.getAnimationHeight() / 2, getScaleX(), getScaleY(), -positionZ);

                // Debug aid: writes the current frame's image path at the frame's top-left corner.
                if (Debug.showSpriteNames) {

                    Bitmap.drawText(g,
                            a.frames[a.currentAnimationId][a.currentIndex].image.path,
                            position.x - a.getAnimationWidth() / 2 - cameraOffset.x,
                            position.y - a.getAnimationHeight() / 2 - cameraOffset.y);
                }

    }

    @Override
    public void deallocate()
    {
        // Drops only the owner link; animation and bone are released in disposeFields.
        owner = null;
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        // Effects never collide with anything.
        return false;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    /**
     * Returns the stored X offset, or 0 when the table is null or has no entry; unlike Y it is
     * never scaled.
     */
    public final float getOffsetX(int animID) {
        if (offsetXByAnim != null && offsetXByAnim.get(animID) != null)
            return offsetXByAnim.get(animID);

        return 0;
    }

    /**
     * The Y offset is multiplied by parentObject.getScaleX() when a parent exists, e.g. fire_smoke's -60
     * with j() of 0.5 becomes -30; without a parent the raw offset is used.
     */
    public final float getOffsetY(int animID) {
        if (offsetYByAnim != null && offsetYByAnim.get(animID) != null) {
            float y = offsetYByAnim.get(animID);
            if (parentObject != null)
                y *= parentObject.getScaleX();

            return y;
        }

        return 0;
    }


    @Override
    public void disposeFields()
    {
        // The flag stops re-entry if the owner's disposeFields leads back to this object; it is cleared
        // at the end so a pooled instance can be disposed again after reuse.
        if(disposingSpriteVFX){return;}
        disposingSpriteVFX = true;

        if(owner != null)
        {
            // Disposing an effect also disposes its owner, which is why the guard above is needed.
            owner.disposeFields();
        }
        owner=null;
        parentObject = null;
        if(animation != null)
        {
            animation.deallocate();
        }
        animation = null;

        if(animation != null)
        {
            animation.deallocate();
        }
        animation = null;

        // The superclass disposes after this class has released its own references.
        super.disposeFields();

        disposingSpriteVFX = false;
    }


    @Override
    public boolean getRemoveOnSteam() {
        return super.getRemoveOnSteam();
    }

    /**
     * With -1, looks up the table; unboxing a missing entry throws, so it retries with
     * "Images/Sprites/" prefixed to the id's string, and if that also fails it prints the first
     * error and returns -1. Any other value, e.g. 500, is returned unchanged.
     */
    public final int getLifetime(int id, int predefined) {
        if (predefined == -1) {
            try {
                return lifetimes.get(id);
            } catch(Exception e) {
                try {
                    return lifetimes.get(PlatformService.getStringId("Images/Sprites/" + PlatformService.getStringFromId(id)));
                } catch(Exception ex) {
                    e.printStackTrace();
                }
            }
        }

        return predefined;
    }
}
