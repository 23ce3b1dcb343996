package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Keeps one parent effect per normalized pack path. createEffect hands out native clones of these
 * parents.
 */
public class ParticleEffectManager{

    public static ParticleEffectManager instance;

    /**
     * Cached effects are only removed from the map here. Their own deallocate is not called.
     */
    public static void deallocate() {
        effectCache.clear();
        instance = null;
        soundIdsByName = null;
    }

    public static DictionaryKeyValue<String, ParticleEffect> effectCache = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Integer[][]> soundIdsByName; // Holds all sound IDs to effects mapped by name

    /**
     * Returns the instance of the particle effect manager, creating it if needed.
     */
    public static ParticleEffectManager getInstance() {
        if (instance == null)
            instance = new ParticleEffectManager();

        return instance;
    }

    /**
     * Tells the particle effect system we are no longer using particle effects
     */
    public static void clearInstance() {
        instance = null;
    }

    public static void destroyInstance() {
        if (instance != null){
            instance.dispose();
        }

        instance = null;
    }

    /**
     * Loads all effect sounds from a file. Most effects will not have effect sounds so checking for null should be done when using the sound map
     */
    public static void loadEffectSounds() {
        // Replaces any earlier map. Each value holds comma-separated groups of '&'-joined sound
        // names. For example, "a&b, c" gives rows [hash(a), hash(b)] and [hash(c)]. Every sound is
        // preloaded.
        soundIdsByName = new DictionaryKeyValue<>();
        ConfigrationAttributes effectSoundAttributeList = new ConfigrationAttributes("Configs/ParticleEffectSounds.csv");

        Iterator<String> it = effectSoundAttributeList.attributes.keys();

        String key;
        while (it.hasNext()) {
            key = it.next();
            Debug.log("adding effect sounds: " + key);
            String soundsToLoad = effectSoundAttributeList.attributes.get(key).trim();

            // Move on if there are no sounds defined in the config list
            if(soundsToLoad.equals(""))
                continue;

            // Trim, split, sanatize
            ArrayList<ArrayList<Integer>> result = new ArrayList<>();

            String[] splitCSV = Utility.splitByRegex(soundsToLoad, ",");
            int maxSounds = 0;
            for (int i = 0; i < splitCSV.length; i++) {
                ArrayList<Integer> currentSoundList = new ArrayList<>();
                String[] splitAmpersands = Utility.splitByRegex(splitCSV[i], "&");
                for (int j = 0; j < splitAmpersands.length; j++) {
                    String currentSoundName = splitAmpersands[j].trim();
                    int currentSoundId = PlatformService.hashString(currentSoundName);
                    currentSoundList.add(currentSoundId); // Add sound id
                    SoundManager.loadSound(currentSoundId, currentSoundName); // Preload sound
                    if(j > maxSounds)
                        maxSounds = j; // Keep track of max sounds in order to fill out matrix
                }
                result.add(currentSoundList);
            }

            // Convert the raw nested list to a pre-sized matrix of sounds
            int[] dims = new int[2];
            dims[0] = result.size();
            dims[1] = maxSounds;
            Integer[][] finalMatrix = new Integer[dims[0]][dims[1]];
            for (int i = 0; i < result.size(); i++) {
                ArrayList<Integer> sizedResult = result.get(i);
                // Each row is replaced by an array of its exact length, so row lengths follow the
                // config rather than the allocated width.
                finalMatrix[i] = new Integer[sizedResult.size()];
                for (int j = 0; j < sizedResult.size(); j++) {
                    Integer currentSound = sizedResult.get(j);
                    finalMatrix[i][j] = currentSound;
                }
            }

            soundIdsByName.put(key, finalMatrix);
        }

    }

    public void loadEffect(String effectPack) {
        // Before startup completes this does nothing, including leaving the sound map unloaded.
        if(!Game.isStartupDone)
            return;

        // Lazy load sound map
        if(soundIdsByName == null) {
            loadEffectSounds();
        }

        // Check string integrity
        effectPack = effectPack.replace("\\", "/");
        // Keys get a leading and trailing slash, so "fx\\fire" becomes "/fx/fire/". createEffect
        // must normalize the same way, or cache lookups miss.
        if(!effectPack.endsWith("/"))
            effectPack += "/";
        if(!effectPack.startsWith("/"))
            effectPack = "/" + effectPack;

        // Check if effect is already loaded
        if(effectCache.containsKey(effectPack))
            return;

        // Add to cache
        effectCache.put(effectPack, new ParticleEffect(effectPack, 5000));

    }

    /**
     * Creates a new particle effect from the cached parent effect, loading the parent first if it is not cached yet.
     *
     * @param name Base of the particle effect data source
     * @param effectName Name of the effect to spawn
     * @param positionX X position of spawned effect
     * @param positionY Y position of spawned effect
     * @param rotation Rotation of spawned effect
     * @param maxParticles Not used, 5000 particles are always allowed
     * @param scaleX Scaling of spawned effect
     * @param scaleY Not used
     * @param positionSource If the effect follows a point in world space. Set to null if a follow is not needed.
     * @param followsSource Whether effect follows the source. If positions source is null this is irrelevant.
     * @param listener Listener for effect events. Set to null if events are not needed
     * @return An instance of the newly created particle effect. It is up to the caller to deallocate the returned effect when its lifespan is finished.
     */
    public static ParticleEffect createEffect(String name, String effectName, float positionX, float positionY, float rotation, int maxParticles, float scaleX, float scaleY, Bone positionSource, boolean followsSource, ParticleEffectEventListener listener) {
        // Check string integrity
        name = name.replace("\\", "/");
        if(!name.endsWith("/"))
            name += "/";
        if(!name.startsWith("/"))
            name = "/" + name;

        ParticleEffect parent = effectCache.get(name);
        // A missing parent is loaded here even before startup is done.
        if(parent == null) {
            parent = new ParticleEffect(name, 5000);
            effectCache.put(name, parent);
        }

        // Each call makes a new native clone, which the caller must deallocate.
        ParticleEffect result = new ParticleEffect(parent, 5000);

        // The name is only queued. Nothing emits until start or startQueued is called.
        result.effectName = effectName;
        result.setPosition(positionX, positionY);
        result.rotation = rotation;
        result.scaleFactor = scaleX; // Only one axis scaling is used
        result.followsSource = followsSource;
        result.positionSource = positionSource;
        // soundIdsByName is loaded lazily once startup is done. Lookup is by effect name, not pack path, and
        // gives null for effects without sounds.
        if(soundIdsByName == null && Game.isStartupDone)
            loadEffectSounds();
        result.soundIds = soundIdsByName == null ? null : soundIdsByName.get(effectName);
        result.addListener(listener);
        return result;
    }

    public void dispose() {
    }

    public static void renderAll(PolygonSpriteBatch G, Point drawPosition) {
    }

    public static void updateAll() {
    }
}
