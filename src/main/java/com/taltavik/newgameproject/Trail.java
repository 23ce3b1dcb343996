/*
 * Emits short-lived frame-animated particles from a point that either drifts under its own speed
 * and gravity or follows a Spine bone, with settings drawn at random from JSON template ranges or
 * fixed defaults. Instances come from a static ObjectPool: create fills a pooled Trail, calls
 * start to build its particle slots and emit timer, and adds it to the PolygonMap. On each
 * movement update the emitter moves, and each timer tick claims the next free slot to start a
 * particle at the current position. A slot's animation frees it again through its int event. The
 * trail marks itself for removal once emission has stopped and every slot is free.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Trail extends GameObject {

    /**
     * Keyed by PlatformService.getStringId of each JSON entry's name; stays null until
     * loadTemplates finds the file, so each new Trail retries the load until then.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> templates;
    /**
     * Must be assigned before create is called; create returns null while it is null.
     */
    public static ObjectPool pool;

    /**
     * Read only when attachToHandle is true, as the source of the emitter position.
     */
    public Bone handle;
    /**
     * animations, positions and available are parallel arrays indexed by slot, each particleCount
     * long and rebuilt by initSlots on every start.
     */
    public FrameAnimation[] animations;
    public Point[] positions;
    /**
     * true means the slot is idle: all are set by initSlots and by the slot's animation event, and
     * one is cleared each time a particle is emitted into it.
     */
    public boolean[] available;
    /**
     * Passed to addBitmapFrames for both frame sets of every slot.
     */
    public int animationTime;
    public int particleCount;
    public Entity owner;
    /**
     * Passed as the first argument to play for each emitted particle; comes from typeFromName
     * through the template, or straight from the caller of create.
     */
    public int type;
    /**
     * Seconds between emissions, applied to emitTimer in start.
     */
    public float emitInterval;
    public Timer emitTimer;
    /**
     * Ring index of the slot the next emission tries; wraps to 0 after the last slot.
     */
    public int nextSlot;
    public boolean attachToHandle;
    /** Set from the template's additive flag: an additive trail is drawn by the additive object manager. */
    public boolean drawnAdditive;

    public Trail(){
        super(360);
        // The first pooled Trail triggers the template read; loadTemplates returns at once after
        // templates is set.
        if (templates == null)
            loadTemplates("jsonFiles/trailTemplates.json");

        // Only an initial duration; start replaces it with emitInterval.
        emitTimer = new Timer(0.01f);

    }

    /**
     * Used by the per-slot anonymous objects in initSlots, which read the enclosing trail's field
     * at event time, so after initSlots reallocates they write into the current array.
     */
    public static boolean[] getAvailable(Trail trail){
      return trail.available;
    }

    /**
     * Draws each setting once from its template range, so trails from the same template can differ
     * in speed, size, timing and particle count.
     */
    public static Trail createFromData(TrailJsonData data, float x, float y, boolean isAttachedToHandle, Bone handle, Entity owner) {
        float xSpeed = PlatformService.randomFloat(data.horizontalSpeedMin, data.horizontalSpeedMax);
        // Template upward velocity is negated, so a range of 10 to 17 gives an initial vertical
        // speed between -10 and -17.
        float ySpeed = -PlatformService.randomFloat(data.upwardVelocityMin, data.upwardVelocityMax);
        float scale = PlatformService.randomFloat(data.scaleMin, data.scaleMax);
        float emitInterval = PlatformService.randomFloat(data.intervalMin, data.intervalMax);
        float yAcceleration = PlatformService.randomFloat(data.gravityMin, data.gravityMax);
        float maxyAcceleration = PlatformService.randomFloat(data.maxVelocityMin, data.maxVelocityMax);
        int particleCount = PlatformService.randomInt(data.particleCountMin, data.particleCountMax + 1);
        int animationTime = PlatformService.randomInt(data.animationTimeMin, data.animationTimeMax + 1);

        Trail newTrail = Trail.create(data.type, particleCount, x, y, xSpeed, ySpeed, yAcceleration, maxyAcceleration, emitInterval, animationTime, isAttachedToHandle, scale, handle, owner);

        // create returns null when the pool is unset or empty, so the flag is only copied onto a
        // real trail and callers must also handle null.
        if(newTrail != null)
            newTrail.drawnAdditive = data.additive;

        return newTrail;
    }

    /**
     * Maps a template's file name to the value later passed to play: "trail" gives 1, any other
     * name gives 0; a null name throws.
     */
    public static int typeFromName(String name){
        if(name.equals("trail"))
            return 1;
        else
            return 0;
    }

    public static void loadTemplates(String filePath) {
        // Returning early keeps a loaded set from being reparsed, so only the first path that
        // loads successfully takes effect.
        if (templates != null)
            return;

        // Gdx.files.internal resolves paths against the internal asset root, so a leading slash is
        // dropped: "/jsonFiles/a.json" becomes "jsonFiles/a.json".
        if (filePath.startsWith("/"))
            filePath = filePath.substring(1);


        FileHandle fileHandle = Gdx.files.internal(filePath);

        // A missing file leaves templates null, so the next Trail constructor tries again.
        if (!fileHandle.exists())
            return;

        templates = new DictionaryKeyValue<>();


        JsonReader parser = new JsonReader();
        JsonValue dataJson = parser.parse(fileHandle);
        // Each child of the root is one template named by its key. Every value is read as a string
        // and parsed, so numbers and quoted numbers both work; JsonValue.get returns null for a
        // missing field, so the following call throws, and non-numeric text throws
        // NumberFormatException.
        for (int i = 0; i < dataJson.size; i++) {

            TrailJsonData data = new TrailJsonData();
            JsonValue trailJson = dataJson.get(i);
            String name = trailJson.name;
            int file = typeFromName(trailJson.get("file").asString());
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // such as "yes", gives false.
            boolean t = Boolean.parseBoolean(trailJson.get("additive").asString());

            JsonValue emitIntervalJson = trailJson.get("interval");
            float emitIntervalMin = Float.parseFloat(emitIntervalJson.get("min").asString());
            float emitIntervalMax = Float.parseFloat(emitIntervalJson.get("max").asString());

            JsonValue yAccelerationJson = trailJson.get("gravity");
            float yAccelerationMin = Float.parseFloat(yAccelerationJson.get("min").asString());
            float yAccelerationMax = Float.parseFloat(yAccelerationJson.get("max").asString());

            JsonValue maxyaccelerationJson = trailJson.get("maxVelocity");
            float maxyaccelerationMin = Float.parseFloat(maxyaccelerationJson.get("min").asString());
            float maxyaccelerationMax = Float.parseFloat(maxyaccelerationJson.get("max").asString());

            // noOfTrails is how many separate trails spawnBurst creates; noOfParticles below is
            // the slot count of each trail.
            JsonValue bulletCountJson = trailJson.get("noOfTrails");
            int bulletCountMin = Integer.parseInt(bulletCountJson.get("min").asString());
            int bulletCountMax = Integer.parseInt(bulletCountJson.get("max").asString());

            JsonValue xSpeedJson = trailJson.get("horizontalSpeed");
            float xSpeedMin = Float.parseFloat(xSpeedJson.get("min").asString());
            float xSpeedMax = Float.parseFloat(xSpeedJson.get("max").asString());

            JsonValue ySpeedJson = trailJson.get("upwardVelocity");
            float ySpeedMin = Float.parseFloat(ySpeedJson.get("min").asString());
            float ySpeedMax = Float.parseFloat(ySpeedJson.get("max").asString());

            JsonValue scaleJson = trailJson.get("scale");
            float scaleMin = Float.parseFloat(scaleJson.get("min").asString());
            float scaleMax = Float.parseFloat(scaleJson.get("max").asString());

            JsonValue particleCountJson = trailJson.get("noOfParticles");
            int particleCountMin = Integer.parseInt(particleCountJson.get("min").asString());
            int particleCountMax = Integer.parseInt(particleCountJson.get("max").asString());

            JsonValue animationTimeJson = trailJson.get("animationTime");
            int animationTimeMin = Integer.parseInt(animationTimeJson.get("min").asString());
            int animationTimeMax = Integer.parseInt(animationTimeJson.get("max").asString());

            data.type = file;
            data.intervalMin = emitIntervalMin;
            data.intervalMax = emitIntervalMax;
            data.gravityMin = yAccelerationMin;
            data.gravityMax = yAccelerationMax;
            data.maxVelocityMin = maxyaccelerationMin;
            data.maxVelocityMax = maxyaccelerationMax;
            data.trailCountMin = bulletCountMin;
            data.trailCountMax = bulletCountMax;
            data.horizontalSpeedMin = xSpeedMin;
            data.horizontalSpeedMax = xSpeedMax;
            data.upwardVelocityMin = ySpeedMin;
            data.upwardVelocityMax = ySpeedMax;
            data.scaleMin = scaleMin;
            data.scaleMax = scaleMax;
            data.additive = t;
            data.particleCountMin = particleCountMin;
            data.particleCountMax = particleCountMax;
            data.animationTimeMin = animationTimeMin;
            data.animationTimeMax = animationTimeMax;

            templates.put(PlatformService.getStringId(name), data);

        }

    }

    @Override
    public void updateMovement() {
        // Removal needs both conditions, emission stopped and no slot still playing, so particles
        // already emitted finish their animation before the trail is removed.
        boolean canDestroy = !emitTimer.isRunning();

        if(canDestroy) {
            for(int i = 0; i < available.length; i++){
                if(!available[i]){
                    canDestroy = false;
                    break;
                }
            }
            if(canDestroy) {
                setRemove(true);
                // Returning skips movement and emission for a trail already marked for removal.
                return;
            }
        }

        // Emission stops once the emitter is outside the paint rect while its vertical offset is
        // positive; within this class only start restarts the timer, so the trail then drains its
        // slots and removes itself.
        if (!isInRect(PolygonMap.paintRect) && offset.y > 0f)
            stopEmitting();

        // An attached emitter takes the bone's world position each update and ignores its own
        // speed and gravity.
        if(attachToHandle){
            position.x = handle.getWorldX();
            position.y = handle.getWorldY();
        }
        else{
            // horizontalDirection is +1 or -1 (set in create), giving a random left or right drift.
            position.x += offset.x * horizontalDirection;

            // Horizontal speed decays by 0.01 per update and is clamped at 0: a start of 5 reaches
            // 0 after 500 updates, after which the emitter moves only vertically.
            offset.x -= 0.01f;

            if(offset.x <= 0)
                offset.x = 0;

            GameObjectUtils.applyVerticalVelocity(this);
        }

        // An emission needs both a timer tick and a free slot at nextSlot; if that slot is still
        // playing the tick is lost and nextSlot stays, so emission waits on that particle rather
        // than using another free slot.
        if(emitTimer.tickFrame() && available[nextSlot]){
            available[nextSlot] = false;
                // The position is copied, so the particle stays where it was emitted while the
                // emitter moves on.
                positions[nextSlot].copyFrom(position);
                animations[nextSlot].play(type, true, 1);
            nextSlot++;
            if(nextSlot == animations.length)
                nextSlot = 0;
        }

        // Only busy slots advance; idle ones keep their last frame but are not drawn.
        for(int i = 0; i < animations.length; i++){
            if(!available[i])
                animations[i].update();
        }

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }


    /**
     * Must run after particleCount, animationTime and emitInterval are set, since initSlots and
     * the timer read them.
     */
    public void start() {
        initSlots();
        emitTimer.setDurationSeconds(emitInterval);
        emitTimer.begin(true);
        nextSlot = 0;

        // Copies the owner's sortKey; with no owner the value from the trail's earlier use
        // remains.
        if (owner != null)
            sortKey = (owner).sortKey;
    }

    /**
     * Allocates new arrays on every call, so a pooled trail gets exactly particleCount fresh slots
     * each use. Each slot's FrameAnimation is driven by an inert anonymous GameObject that only
     * receives the int event, and index is captured per iteration so each one frees its own slot.
     */
    public final void initSlots() {
        animations = new FrameAnimation[particleCount];
        for(int i = 0; i < animations.length; i++){
            final int index = i;
            animations[i] = new FrameAnimation(new GameObject(-1) {
                @Override
                public void updateLogic() {

                }

                @Override
                public void updateMovement() {

                }

                @Override
                public void onUpdate() {

                }

                @Override
                public void onExternalEvent(int a) {

                }

                @Override
                public void onAnimationEvent(int a, float t, String s) {

                }

                @Override
                public boolean isCollidingWith(GameObject other) {
                    return false;
                }

                // marks the slot as free again once its animation has finished
                @Override
                public void handleIntEvent(int a) {
                    getAvailable(Trail.this)[index] = true;
                }

                @Override
                public void handleAnimationEventData(int id, float t, String s) {

                }

                @Override
                public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

                }
            });
            animations[i].addBitmapFrames(BitmapCacher.trailArmsFrames, animationTime);
            animations[i].addBitmapFrames(BitmapCacher.trailFrames, animationTime);
        }
        positions = new Point[particleCount];
        for(int j = 0; j < positions.length; j++){
            positions[j] = new Point();
        }
        // All slots start idle so the first timer tick can emit into slot 0.
        available = new boolean[particleCount];
        for(int k = 0; k < available.length; k++){
            available[k] = true;
        }

    }


    /**
     * Only stops new emissions; particles already playing keep updating and drawing.
     */
    public void stopEmitting() {
        emitTimer.stop();
    }

    @Override
    public void reset() {
        // reset only hands the trail back to the pool; the next create reassigns its emitter
        // settings and start rebuilds its slots.
        pool.returnObject(this);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if(drawnAdditive)
            AdditiveObjectManager.addEntity(1, this);
        else {
            renderParticles(g, cameraOffset);
        }
    }

    /**
     * The animation's width and height are halved here to center each frame on its stored
     * position.
     */
    public final void renderParticles(PolygonSpriteBatch g, Point cameraOffset){
        // Only busy slots are drawn, each with the frame its own animation is on; all particles
        // share the trail's scale and none are rotated.
        for (int j = 0; j < animations.length; j++) {
            if (!available[j])
                Bitmap.drawFrameScaledAt(
                        g,
                        animations[j].frames[animations[j].currentAnimationId][animations[j].currentIndex],
                        positions[j].x - (animations[j].getAnimationWidth() / 2),
                        positions[j].y - (animations[j].getAnimationHeight() / 2),
                        animations[j].getAnimationWidth() / 2,
                        animations[j].getAnimationHeight() / 2,
                        0,
                        getScaleX(),
                        getScaleY(),
                        cameraOffset
                );
        }

        // In debug mode a dot marks the emitter position itself, apart from its particles.
        if(Debug.debugMode)
            Bitmap.drawDotAtPoint(g, position.x, position.y, cameraOffset);

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        // Reports visible for any rect, wherever the emitter is.
        return true;
    }

    @Override
    public void handleIntEvent(int a) {

    }

    @Override
    public void handleAnimationEventData(int id, float t, String s) {

    }


    /**
     * Spawns a random number of independent trails from one template at the same point; each
     * createFromData call draws its own settings, and null results from an empty pool are ignored.
     */
    public static void spawnBurst(TrailJsonData data, float x, float y, boolean isAttachedToHandle, Bone b, Entity owner) {
        int bulletCount = PlatformService.randomInt(data.trailCountMin, data.trailCountMax + 1);
        for (int i = 0; i < bulletCount; i++) {
            createFromData(data, x, y, isAttachedToHandle, b, owner);
        }
    }

    /**
     * Uses fixed motion settings: interval 0.01 s, gravity 1.5, maximum fall speed 500, animation
     * time 300, horizontal speed from 3 to 7 and vertical speed from randomFloat(-10, -17).
     */
    public static Trail createDefault(int trail, int particleCount, float x, float y, boolean isAttachedToHandle, float scale, Bone b, Entity owner) {
        float emitInterval = 0.01f;
        float yAcceleration = 1.5f;
        float maxyacceleration = 500;
        int animationTime = 300;
        float xSpeed = PlatformService.randomFloat(3f, 7f);
        float ySpeed = PlatformService.randomFloat(-10f, -17f);

        return Trail.create(trail, particleCount, x, y, xSpeed, ySpeed, yAcceleration, maxyacceleration, emitInterval, animationTime, isAttachedToHandle, scale, b, owner );
    }

    /**
     * offsetX carries gravity and maxFallSpeed the maximum fall speed, and applyVerticalVelocity reads
     * them.
     */
    public static Trail create(int fileName, int particleCount, float x, float y, float xSpeed, float ySpeed, float yAcceleration, float maxyacceleration, float emitInterval, int animationTime,boolean isAttachedToHandle, float scale, Bone b, Entity owner) {
        // Without a pool nothing can be created, and the caller gets null, as it does when the
        // pool is empty below.
        if (pool == null) {
            return null;
        }
        Trail trail = (Trail) pool.getObject(Trail.class);
        if (trail == null) {
            Debug.log("Trail Pool Empty");
            return null;
        }
        trail.animationTime = animationTime;
        trail.particleCount = particleCount;
        trail.type = fileName;
        trail.owner = owner;
        trail.attachToHandle = isAttachedToHandle;

        trail.handle = b;
        trail.position.set(x, y);

        trail.horizontalDirection = PlatformService.randomBoolean() ? 1 : -1;
        trail.emitInterval = emitInterval;
        trail.offsetX = yAcceleration;
        trail.maxFallSpeed = maxyacceleration;
        trail.offset.set(xSpeed, ySpeed);
        trail.setScale(scale);

        // start must follow the assignments above, since it sizes slots from particleCount and
        // times emission with emitInterval.
        trail.start();
        trail.gameObject = null;
        // A trail returned to the pool after setRemove(true) would otherwise re-enter the map
        // still marked for removal.
        trail.setRemove(false);

        // Added last, so the map only receives the trail after it is fully set up.
        PolygonMap.getInstance().addEntity(trail);

        return trail;
    }
}
