/*
 * Wraps one Spine skeleton with its animation state. It loads either from a folder path holding a
 * .atlas and a .json of the same name, or from shared SkeletonResources. Callers pick animations
 * by integer ids that are hashes of animation names. They drive playback with update or tick,
 * which advance the state by a fixed step, apply the pose and report completion to the
 * AnimationEventListener. Spine callbacks feed onAnimationLoop, which replays an animation for a
 * finite loop count, and onAnimationEvent, which routes each event by its float value. Event
 * sounds are tracked in playingSounds by sound id, and the static draw methods all end in drawAt
 * or drawForEntity.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SpineSkeleton {
    public static boolean enabled;
    /**
     * One renderer shared by every instance and by the static draw methods; it is read from
     * GameGDX.instance when the class loads and read again by the atlas-data and path
     * constructors.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;
    public TextureAtlas atlas;
    /**
     * Id of the current animation, the same hash getAnimationId computes from its name; zero until
     * setAnimation is first called.
     */
    public int animation;
    public AnimationState animationState;
    /**
     * Plays requested by setAnimation: -1 loops forever, any other count is reached by
     * onAnimationLoop replaying the animation.
     */
    public int loopCount;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    /**
     * Calls tick has skipped since its last state advance.
     */
    public int tickCounter;
    public SkeletonJson skeletonLoader;
    /**
     * speed and timeScale multiply the fixed 1/60 s step in updateAnimationState; setSpeed stores
     * the absolute value of what it is given.
     */
    public float speed;
    public float timeScale;
    public AnimationEventListener  listener;
    /**
     * Gates only the events with float values 783 and 786 in onAnimationEvent.
     */
    public boolean eventsEnabled;
    /**
     * When false, update skips updateWorldTransform; tick ignores this flag.
     */
    public boolean updateSkeleton;
    public SkeletonResources resources;
    public String atlasName;

    //Variables for sound event
    public DictionaryKeyValue<Integer, int[]> soundGroups;
    /**
     * Sound and slow-motion commands keyed by the event float value that triggers them.
     */
    public DictionaryKeyValue<Float, SpineEventData> eventData;
    public String skeletonPath;
    public String listenerName;
    public Entity entity;

    // Playing sound instances by sound id
    public DictionaryKeyValue<Integer, Long> playingSounds;
    /**
     * Created on the first addStateListener, so it stays null until then; setAnimationMix checks
     * for that.
     */
    public ArrayList<SetStateListener> stateListeners;
    /**
     * animationEnded is set when the last requested play completes and cleared once update or tick
     * reports it; finished stays true until the next setAnimation.
     */
    public boolean animationEnded;
    public boolean finished;
    /**
     * Completions of the current animation, reset to zero by each setAnimation.
     */
    public int loopsPlayed;

    public boolean paused = false;

    public static void initialize() {

    }

    public void deallocate() {

    }

    public boolean isPaused() {
        return false;
    }

    public boolean ready = false;

    public SpineSkeleton() {
    }

    /**
     * Builds the skeleton and state from already loaded data; the atlas is only kept here so
     * dispose can release it.
     */
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
        renderer = GameGDX.instance.skeletonRenderer;

        this.atlas = atlas;

        skeleton = new Skeleton(data);
        // Flips the skeleton on Y; the path constructor does the same, so both kinds of instance
        // draw the same way up.
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only event and complete are forwarded; Spine calls them while the state is advanced and
        // applied, so they run inside update or tick.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onAnimationEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The -99 fills the loopCount parameter, which onAnimationLoop does not read; it
                // compares against the field instead.
                onAnimationLoop(getAnimationId(entry.getAnimation()), -99);
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }
        });
        // Speed and time scale of 1 give exactly one 1/60 s step per advance.
        speed = 1;
        timeScale = 1;
        setListener(listener);
        eventsEnabled = true;
        updateSkeleton = true;
    }

    /**
     * Removes one leading and one trailing slash, then takes the atlas name from the last path
     * segment when none is given. For example '/chars/hero/' with a null atlasName becomes
     * 'chars/hero' and 'hero', loading chars/hero/hero.atlas and chars/hero/hero.json.
     */
    public SpineSkeleton(String skeletonPath, String atlasName, float scale, AnimationEventListener listener) {
        //Skeleton path and AtlasName
        if (skeletonPath.endsWith("/")) {
            skeletonPath = skeletonPath.substring(0, skeletonPath.length() - 1);
        }
        if (skeletonPath.startsWith("/")) {
            skeletonPath = skeletonPath.substring(1);
        }
        this.skeletonPath = skeletonPath;

        if (atlasName == null) {
            if (skeletonPath.lastIndexOf("/") == -1) {
                atlasName = skeletonPath;
            } else {
                atlasName = skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);
            }
        }
        this.atlasName = atlasName;

        renderer = GameGDX.instance.skeletonRenderer;

        atlas = Bitmap.loadTextureAtlas(skeletonPath + "/" + this.atlasName + ".atlas");

        skeletonLoader = new SkeletonJson(atlas);
        // The scale has to be set before readSkeletonData, since SkeletonJson applies it while
        // reading the data.
        skeletonLoader.setScale(scale);
        skeleton = new Skeleton(skeletonLoader.readSkeletonData(Gdx.files.internal(skeletonPath + "/" + this.atlasName + ".json")));
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());

        animationState = new AnimationState(stateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onAnimationEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                onAnimationLoop(getAnimationId(entry.getAnimation()), -99);
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }
        });
        speed = 1;
        timeScale = 1;
        setListener(listener);
        eventsEnabled = true;
        updateSkeleton = true;
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        // Arguments are evaluated left to right, so load() has run before resources.skeletonData
        // is read.
        this(listener, resources.load().atlas, resources.skeletonData);
        this.skeletonPath = resources.path;

        soundGroups = resources.soundGroups;
        eventData = resources.eventData;
        this.resources = resources;
        // playingSounds exists only when the resources carry sound groups; the sound handlers,
        // updateSounds, stopAllSounds and onAnimationChanged return early or skip their work
        // without it.
        if (soundGroups != null) {
            playingSounds = new DictionaryKeyValue<>(soundGroups.size());
        }
    }

    /**
     * Runs only when the no-internet warning is on and internet is true. It then walks every
     * animation in the skeleton data; the shipped runtime's call on each has no stock Spine member.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean internet) {

        this(listener, resources);
        if (Game.isNoInternetWarning) {
            if (internet) {
                Array<Animation> animations = skeleton.getData().getAnimations();
                for (int i = 0; i < animations.size; i++) {
                    Animation animation = animations.get(i);
                }
            }
        }
    }

    public static void drawEntity(PolygonSpriteBatch g, Skeleton skeleton, Entity entity) {
        drawForEntity(g, skeleton, entity);
    }

    /**
     * Ignores the entity and draws at the skeleton's own position; nothing is drawn while
     * ViewOptimization.stopAnimationPaint is set.
     */
    public static void drawForEntity(PolygonSpriteBatch g, Skeleton skeleton, Entity entity) {
        if (ViewOptimization.stopAnimationPaint)
            return;

        renderer.draw(g, skeleton);
    }

    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point, false);
    }

    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton, boolean flip) {
        drawAt(g, skeleton, Point.ZERO, flip);
    }

    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton) {
        drawAt(g, skeleton, Point.ZERO, false);
    }

    public static void drawAt(PolygonSpriteBatch g, Skeleton skeleton, Point point, boolean flip) {
        if (ViewOptimization.stopAnimationPaint)
            return;

        // Stock Spine draws at the skeleton's own position: the batch transform shifts it by -point.
        g.setTransformMatrix(g.getTransformMatrix().translate(-point.x, -point.y, 0));
        renderer.draw(g, skeleton);
        // Translating back by +point restores the batch transform for later draws; libGDX
        // translate changes the returned matrix in place.
        g.setTransformMatrix(g.getTransformMatrix().translate(point.x, point.y, 0));
    }

    /**
     * entity changes only when the listener is an Entity, so a non-entity listener leaves any
     * earlier entity in place; listenerName holds the listener's simple class name.
     */
    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
        if (listener != null) {
            listenerName = listener.getClass().getSimpleName();
            if (listener instanceof Entity)
                entity = (Entity) listener;
        }
    }

    public void attachListener(AnimationEventListener listener) {
        setListener(listener);
    }

    /**
     * Set current Animation, the listener listens for animation end event
     *
     * @param animation ID of animation to be set
     * @param loop      number of times to play the animation, -1 to loop forever
     */
    public void setAnimation(int animation, int loop) {
        // onAnimationChanged runs before the field changes and only for a different id, so setting
        // the same animation again restarts it without stopping looping sounds or notifying the
        // listener.
        if (this.animation != animation) {
            onAnimationChanged(this.animation, animation);
        }
        this.animation = animation;
        this.loopCount = loop;
        this.loopsPlayed = 0;

        // Only loop -1 is passed to Spine as looping; any finite count plays once per call and
        // onAnimationLoop replays it. An unknown id makes findAnimation return null, which Spine's
        // setAnimation rejects with IllegalArgumentException, logged below with the id's string
        // form.
        try {
            finished = false;
            //track index zero supposes only one animation is playing, onAnimationLoop restarts it until loopCount is reached
            animationState.setAnimation(0, findAnimation(skeleton.getData(), this.animation), loop == -1);
        } catch (IllegalArgumentException e) {
            Debug.print("ANIM: " + PlatformService.getStringFromId(animation) + " NOT FOUND IN entity: " + entity + " , skeleton path: " + skeletonPath);
        }
    }

    public void setAnimationByName(String animationName, int loop) {
        setAnimation(PlatformService.getIdFromString(animationName), loop);
    }

    public void setAnimationByName(String animationName, boolean loop) {
        setLoopingByName(animationName, loop);
    }

    /**
     * true maps to -1 (loop forever), false to a single play.
     */
    public void setLooping(int id, boolean loop) {
        setAnimation(id, loop ? -1 : 1);
    }

    /**
     * Group key 1 of soundGroups lists the looping sound ids; each tracked instance of them is
     * stopped and dropped before the listener hears of the change.
     */
    public void onAnimationChanged(int oldId, int newId) {
         /*
         Stopping of Looping Sound when animation changes
         */
        if (soundGroups != null && playingSounds != null) {
            int[] looping = soundGroups.get(1);
            for (int i = 0; i < looping.length; i++) {
                Long instance = playingSounds.get(looping[i]);
                if (instance != null) {
                    SoundManager.stopSound(looping[i], instance);
                    playingSounds.remove(looping[i]);
                }
            }
        }
        if (listener != null) {
            listener.animationStateChanged(oldId, newId);
        }
    }

    public void setLoopingByName(String name, boolean loop) {
        setLooping(PlatformService.getIdFromString(name), loop);
    }

    public void setMixByEntry(Animation from, Animation to, float mixTime) {
        stateData.setMix(from, to, mixTime);
    }

    /**
     * Unlike setAnimationMix, this neither skips unknown ids nor notifies state listeners.
     */
    public void setMixById(int fromIndex, int toIndex, float mixTime) {
        Animation from = findAnimation(stateData.getSkeletonData(), fromIndex), to = findAnimation(stateData.getSkeletonData(), toIndex);
        stateData.setMix(from, to, mixTime);
    }

    public void setMixByName(String fromName, String toName, float mixTime) {
        stateData.setMix(fromName, toName, mixTime);
    }

    /**
     * Returns without setting a mix when either id matches no animation; otherwise sets it and
     * calls onTransition on each state listener.
     */
    public void setAnimationMix(int fromID, int toID, float mixTime) {
        Animation from = findAnimation(stateData.getSkeletonData(), fromID);
        if (from == null) {
            return;
        }
        Animation toEntry = findAnimation(stateData.getSkeletonData(), toID);
        if (toEntry == null) {
            return;
        }
        stateData.setMix(from, toEntry, mixTime);
        if (getStateListeners() != null) {
            Iterator<SetStateListener> iterator = getStateListeners().iterator();
            while (iterator.hasNext()) {
                iterator.next().onTransition(from, toEntry, mixTime);
            }
        }
    }

    /**
     * skeleton.updateWorldTransform() runs on every call, but the state advances only on every
     * (tickThreshold + 1)th call. For example, threshold 2 advances on every third call, and each
     * advance steps only 1/60 s, so playback slows.
     */
    public void tick(int tickThreshold) {
        skeleton.updateWorldTransform();
        // Threshold 0 advances on every call; unlike update, tick ignores stopAnimationUpdate and
        // updateSkeleton.
        if (tickCounter >= tickThreshold) {
            tickCounter = 0;

            updateAnimationState();
            applyPose();
            if (Debug.debugMode) {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.addSkeletonUpdate(listener);
            }
            // Completion is reported here, after the pose is applied, rather than from inside the
            // Spine callback.
            if (animationEnded) {
                animationEnded = false;
                if (listener != null) {
                    listener.animationComplete(animation);
                }
            }
            // Sound volumes are refreshed on every 31st advance: the count reaches 31, exceeds 30
            // and resets to 0.
            updateCount++;
            if (updateCount > 30) {
                updateSounds();
                updateCount = 0;
            }
        } else {
            tickCounter++;
        }
    }

    /**
     * Runs each time track 0 finishes a play. Example with loopCount 3: completions one and two
     * restart the animation without looping, and the third sets animationEnded and finished. With
     * loopCount 0 the first completion makes loopsPlayed 1, so neither branch runs. Completions of
     * another id are ignored.
     */
    public void onAnimationLoop(int id, int loopCount) {

        if (this.loopCount == -1) {
            //Skip sending event to listener in case of looping
            return;
        }
        if (id == animation) {
            loopsPlayed++;
            if (loopsPlayed < this.loopCount) {
                animationState.setAnimation(0, findAnimation(skeleton.getData(), animation), false);
            } else if (loopsPlayed == this.loopCount) {
                animationEnded = true;
                finished = true;
            }
        }
    }

    public final void runAnimationEvent(Event event) {
        // The debug label is built only in debug mode; otherwise the message goes out with a null
        // name.
        String listenerName = Debug.debugMode ? this.entity + ", anim: " + PlatformService.getStringFromId(animation) : null;
        runEvent(event.getString(), listenerName);
    }

    public final void runEvent(String events, String listenerName) {
        // Example: 'a' sends the id of 'a', or of 'a2' on iOS; 'a,b' sends the id of whichever
        // entry PlatformService.getRandom picks, with no iOS suffix.
        String[] data = Utility.splitByRegex(events, ",");
        int eventId;
        if (data.length == 1) {
            eventId = PlatformService.getIdFromString(PlatformService.isIOS() ? data[0] + "2" : data[0]);
        } else {
            // Picks one of the comma separated events at random
            int splitCount = PlatformService.getRandom(data.length);
            eventId = PlatformService.getIdFromString(data[splitCount]);
        }
        CameraController.sendGameMessageDefault(eventId, listenerName);
    }

    public final boolean handleSlowMotionEvent(float event) {
        // Zero counts as no event, and only values present in eventData are handled; false lets
        // onAnimationEvent try the next handler.
        if (eventData == null || event == 0 || !eventData.containsKey(event)) {
            return false;
        }
        SpineEventData data = eventData.get(event);
        if (data.command == SpineEventData.Command.START_SLOW_MOTION) {
            // The shared slow-motion timer is reset before the new slow motion starts.
            ViewGameplay.slowMotionTimer.reset();
            ViewGameplay.startSlowMotion(data.slowMotionTimeScale, data.slowMotionDuration, data.slowMotionTransition);
            return true;
        }
        return false;
    }

    public final boolean handleSoundEvent(float event) {
        // All three maps must exist. The method returns true whenever the event was a sound
        // command, even when nothing was stopped or started.
        if (soundGroups == null || playingSounds == null || eventData == null || event == 0 || !eventData.containsKey(event)) {
            return false;
        }

        SpineEventData data = eventData.get(event);
        if (data.command == SpineEventData.Command.STOP_SOUND) {
            //stop looping Sound
            int id = data.soundId;
            Long instance = playingSounds.get(id);
            if (instance != null) {
                SoundManager.stopSound(id, instance);
                playingSounds.remove(id);
            }
            return true;
        }
        float vol = data.volume;
        // A non-looping sound plays at the event volume scaled by the entity's volume; its
        // instance is stored only when playSound returns a handle other than -1.
        if (data.command == SpineEventData.Command.PLAY_SOUND && data.loop != -1) {
            //play single shot spine Sound
            long instance = SoundManager.playSound(data.soundId, entity != null ? (vol * entity.currentVolume) : vol, false, "ONCE SPINE SOUND from " + entity + ", path: ");
            if (instance != -1) {
                playingSounds.put(data.soundId, instance);
            }
            return true;
        } else if (data.command == SpineEventData.Command.PLAY_SOUND && data.loop == -1) {
            //play looping Sound
            int id = data.soundId;
            Long instance = playingSounds.get(id);
            // An instance of the same sound that is still playing is left alone, so a repeated
            // start event does not stack loops.
            if (instance != null && SoundManager.isSoundPlaying(id, instance)) {
                //Already playing
                return true;
            }
            instance = SoundManager.playSound(id, entity != null ? (vol * entity.currentVolume) : vol, true, null);
            // The instance is then set to the event volume without the entity factor; updateSounds
            // applies the entity volume on its next pass.
            Sound sound = SoundManager.getSound(id);
            if (sound != null) {
                sound.setVolume(instance, vol);
            }
            if (instance != -1) {
                playingSounds.put(id, instance);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops instances whose sound has stopped and applies the entity's current volume to the rest.
     * Removal goes through the iterator so the map can change while it is walked. Needs an entity.
     */
    public final void updateSounds() {
        if (playingSounds == null || entity == null) {
            return;
        }
        Iterator<Integer> iterator = playingSounds.keyIterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            long instance = playingSounds.get(id);
            Sound sound = SoundManager.getSound(id);
            float vol = entity.currentVolume;
            if (sound != null && !sound.isPlaying(instance)) {
                iterator.remove();
                continue;
            }
            if (sound != null) {
                sound.applyVolume(instance, vol);
            }
        }
    }

    public void onAnimationEvent(int nTrackIndex, Event event) {
        float floatEvent = event.getFloat();
        // Routes events by float value: 783 and 786 go out as game messages, 784 and 785 are
        // dropped, and 787 plays haptics. Any other value goes to the sound and then the
        // slow-motion handler. Only events that neither handler takes reach
        // listener.animationEvent.
        if (floatEvent == 783.0f || floatEvent == 786.0f) {
            // Start and stop events, sent only while the entity is visible
            if (eventsEnabled && entity != null) {
                if (entity.isVisibleIn(PolygonMap.paintRect)) {
                    runAnimationEvent(event);
                }
            }
            // Without an entity the event is always sent
            else if (eventsEnabled && entity == null) {
                runAnimationEvent(event);
            }
            return;
        } else if (floatEvent == 784.0f || floatEvent == 785.0f) {
            // Ignored events
            return;
        } else if (floatEvent == 787.0f) {
            // Plays the haptics listed in the event string
            String eventName = event.getString();
            Game.playHapticFromString(Utility.splitByRegex(eventName, ","));
            return;
        } else {
            if (handleSoundEvent(floatEvent)) {
                return;
            }
            //Slow Motion Spine event
            if (handleSlowMotionEvent(floatEvent)) {
                return;
            }
        }
        if (listener != null) {
            listener.animationEvent(event.getInt(), floatEvent, event.getString());
        }
    }

    /**
     * Advances once per call, unlike tick; nothing at all happens while
     * ViewOptimization.stopAnimationUpdate is set.
     */
    public void update() {
        if (ViewOptimization.stopAnimationUpdate)
            return;

        // World transforms are computed before the new pose is applied, so they reflect the pose
        // applied on the previous call.
        if (updateSkeleton)
            skeleton.updateWorldTransform();
        updateAnimationState();
        applyPose();
        if (Debug.debugMode) {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.addSkeletonUpdate(listener);
        }
        if (animationEnded) {
            animationEnded = false;
            if (listener != null) {
                listener.animationComplete(animation);
            }
        }
        updateCount++;
        if (updateCount > 30) {
            updateSounds();
            updateCount = 0;
        }
    }

    public int updateCount = 0;

    public void updateAnimationState() {

        // A fixed step of 1/60 s times speed and timeScale, independent of real frame time; speed
        // 2 with timeScale 0.5 advances exactly 1/60 s.
        animationState.update(speed * 0.016666668f * timeScale); // Handle speed
    }

    public void applyPose() {

        animationState.apply(skeleton);
    }

    /**
     * Releases the resources and the atlas, then drops the Spine objects, so update, tick and
     * setAnimation have nothing to work on afterwards.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;
        skeletonLoader = null;
        atlas = null;
    }

    public void addStateListener(SetStateListener listener) {
        if (this.stateListeners == null) {
            this.stateListeners = new ArrayList<>();
        }
        this.stateListeners.add(listener);
    }

    public void clearStateListeners() {
        if (this.stateListeners != null)
            this.stateListeners.clear();
    }

    public ArrayList<SetStateListener> getStateListeners() {
        return this.stateListeners;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        // -2 is stored as 2.
        this.speed = Math.abs(speed);
    }

    public String getAnimationName() {
        return PlatformService.getStringFromId(animation);
    }

    /**
     * Stops every tracked instance of every group, not only the looping ones that
     * onAnimationChanged stops, and removes each stopped entry.
     */
    public void stopAllSounds() {
        if (playingSounds == null) {
            return;
        }
        Iterator<Integer> iterator = playingSounds.keyIterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            Long instance = playingSounds.get(id);
            if (instance != null) {
                SoundManager.stopSound(id, instance);
                iterator.remove();
            }
        }
    }

    public void setTimeScale(float scale) {
        timeScale = scale;
    }

    /**
     * Animation ids are PlatformService.hashString of the animation name; returns null when the
     * skeleton has no animation with that id.
     */
    public static Animation findAnimation(SkeletonData data, int id) {
        // Linear scan that hashes every animation name on each lookup; if two names share a hash,
        // the first one in the data wins.
        Array<Animation> animations = data.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            if (PlatformService.hashString(animations.get(i).getName()) == id) return animations.get(i);
        }
        return null;
    }

    /**
     * The same hash findAnimation compares against, so ids from here and from setAnimation match.
     */
    public static int getAnimationId(Animation animation) {
        return PlatformService.hashString(animation.getName());
    }

    /**
     * The render, drawSkeleton, draw, drawAtPoint and drawSkeletonAt overloads all forward to
     * drawAt, so they share its stopAnimationPaint check and translation.
     */
    public static void render(PolygonSpriteBatch g, Skeleton skeleton) {
        drawAt(g, skeleton);
    }

    public static void render(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point);
    }

    public static void render(PolygonSpriteBatch g, Skeleton skeleton, boolean flip) {
        drawAt(g, skeleton, flip);
    }

    public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton) {
        drawAt(g, skeleton);
    }

    public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point);
    }

    public static void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton, boolean flip) {
        drawAt(g, skeleton, flip);
    }

    public static void draw(PolygonSpriteBatch g, Skeleton skeleton) {
        drawAt(g, skeleton);
    }

    public static void draw(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point);
    }

    public static void drawAtPoint(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point);
    }

    public static void drawSkeletonAt(PolygonSpriteBatch g, Skeleton skeleton, Point point) {
        drawAt(g, skeleton, point);
    }

    /**
     * updateFrame and onUpdate both run one full update.
     */
    public void updateFrame() {
        update();
    }

    public void onUpdate() {
        update();
    }

    public String getCurrentAnimationName() {
        return getAnimationName();
    }

    /**
     * These forward to setAnimation or setLooping; a boolean loop becomes -1 or 1.
     */
    public void playAnimation(int animation, int loop) {
        setAnimation(animation, loop);
    }

    public void setAnimation(int animation, boolean loop) {
        setLooping(animation, loop);
    }

    public void setAnimationLoop(int animation, boolean loop) {
        setLooping(animation, loop);
    }

    public void setAnimationByNameLoop(String name, boolean loop) {
        setLoopingByName(name, loop);
    }

    /**
     * Binds the entity whose volume the skeleton's sounds follow and whose visibility gates its
     * start and stop events; the listener is left as it is.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Puts the bones and slots back to the setup pose; the current animation poses them again on
     * the next update.
     */
    public void reset() {
        skeleton.setToSetupPose();
    }
}
