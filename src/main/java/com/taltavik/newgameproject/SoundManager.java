/*
 * Keeps a static registry of loaded sounds through two tables. soundIds maps a caller's key to the
 * string id of a normalised file path, and sounds maps that id to one Sound, so keys that share a
 * file share one Sound. loadSound fills both tables, and every play, stop and query call resolves
 * a key through resolveSound. Play calls return -1 when nothing is played: tables not created,
 * shop screen 400 showing, sound turned off in the profile, or no Sound for the key. Bulk pause,
 * resume, stop and unload go over every loaded Sound.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {

    /**
     * Keyed by the file-path string id, not by the caller's key.
     */
    public static DictionaryKeyValue<Integer, Sound> sounds;
    /**
     * Caller key to file-path string id; several keys may point at the same id.
     */
    public static DictionaryKeyValue<Integer, Integer> soundIds;

    /**
     * Replaces both tables with empty ones. loadSound also creates them lazily, so loading does
     * not depend on this call.
     */
    public static void init() {
        sounds = new DictionaryKeyValue<Integer, Sound>();
        soundIds = new DictionaryKeyValue<Integer, Integer>();
    }

    public static Sound resolveSound(int actualSoundId) {
        // Two-step lookup: caller key to file id, then file id to Sound.
        return sounds.get(soundIds.get(actualSoundId));
    }

    public static void loadIncrementingSound()
    {
        // Key 367 is loaded here and in loadVictorySounds with the same file, so the second load
        // only records the mapping.
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
    }
    public static void loadMenuSounds()
    {
        SoundManager.loadSound(152, "audio/gui/insufficient.ogg");
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        SoundManager.loadSound(159, "audio/gui/tabsChange.ogg");
        SoundManager.loadSound(160, "audio/gui/equip.ogg");
    }
    public static void loadVictorySounds()
    {
        SoundManager.loadSound(223, "audio/gui/letterImpact.ogg");
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
        SoundManager.loadSound(Constants.SOUND.VICTORY, "audio/victory.ogg");
    }

    public static void loadBulletHitSound()
    {
        SoundManager.loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadPowerUpSound()
    {
        SoundManager.loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }
    public static void loadExplosionSounds()
    {
        // The firework sound is capped at one instance; loads through the two-argument overload
        // pass -1.
        loadSound(224, "audio/explosion/combo_Firework.ogg", 1);
        // smallBlast and launcherExplosion share one file and therefore one Sound object.
        loadSound(VFX.smallBlast, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.launcherExplosion, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.groundExplosion, "audio/explosion/bigExplosion.ogg");
    }

    /**
     * Pause all running sounds.
     */
    public static void pauseAll() {
        if (sounds == null)
            return;
        Object items[] = sounds.getValues();
        for (Object item : items) {
            ((Sound) item).pause();
        }
    }

    public static void unloadAll() {
        if (sounds == null)
            return;
        Object items[] = sounds.getValues();
        for (int i = 0; i < items.length; i++) {
            ((Sound) items[i]).release();
        }
        // Both tables are cleared after release so later lookups find nothing for the released
        // sounds.
        sounds.clear();
        soundIds.clear();
    }

    /**
     * Resume all paused sounds.
     */
    public static void resumeAll() {
        if (sounds == null)
            return;
        Object items[] = sounds.getValues();
        for (Object item : items) {
            ((Sound) item).resume();
        }
    }

    /**
     * Stop all playing sounds.
     */
    public static void stopAll() {
        if (sounds == null)
            return;
        Object items[] = sounds.getValues();
        for (int i = 0; i < items.length; i++) {
            ((Sound) items[i]).stopAll();
        }
    }

    public static void stopSoundInstance(int soundId, long instanceId) {
        if (sounds == null)
            return;

        Sound sound = resolveSound(soundId);
        if (sound != null) {
            // Passes instanceId to the Sound's stop method.
            sound.stop(instanceId);
        }
    }

    public static void stopSound(int soundId, long instanceId) { stopSoundInstance(soundId, instanceId); }

    public static void loadSound(int soundIdKey, String fileName) {
        loadSound(soundIdKey, fileName, -1);
    }

    public static void loadSound(int soundIdKey, String fileName, int maxInstances) {
        if(sounds == null)
            sounds = new DictionaryKeyValue<Integer, Sound>();
        if(soundIds == null)
            soundIds = new DictionaryKeyValue<Integer, Integer>();

        // Example: "\\audio\\gui\\equip" becomes "/audio/gui/equip", then "audio/gui/equip" after
        // the leading slash is cut, then "audio/gui/equip.ogg".
        String soundFileName = fileName.replace('\\', '/');
        if (soundFileName.startsWith("/")) {
            soundFileName = soundFileName.substring(1);
        }

        if (soundFileName.endsWith("/")) {
            soundFileName = soundFileName.substring(0, soundFileName.length() - 1);
        }

        // The check is contains, not endsWith, so ".ogg" anywhere in the path prevents the suffix
        // from being added.
        if (!soundFileName.contains(".ogg")) soundFileName = soundFileName + ".ogg";
        int soundId = PlatformService.getStringId(soundFileName);

        // The key mapping is recorded before the duplicate check, so a new key for an already
        // loaded file reuses its Sound. It is also recorded when the load below fails.
        soundIds.put(soundIdKey, soundId);
        if (sounds.containsKey(soundId))
            return;

        // Load errors are only printed; no Sound is stored for that file id.
        try {
            sounds.put(soundId, new Sound(soundFileName, maxInstances));
        } catch (GdxRuntimeException err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static long playSoundChecked(int soundId, float loudness, boolean loop, String file) {
        // Skips silent one-shot sounds; a looping sound is still started at zero loudness.
        if (loudness == 0.0f && !loop)
            return -1;
        return playSound(soundId, loudness, loop, file);
    }

    public static void stopSound(int soundId) {
        if (sounds == null)
            return;

        Sound sound = resolveSound(soundId);
        if (sound != null) {
            sound.stopAll();
        }
    }

    public static long playSound(int soundId, float gain, boolean loop) {
        return playSound(soundId, gain, loop, null);
    }

    public static long playSound(int soundId, boolean loop) {
        // Screen id 400 is treated as the shop, and no sound plays there.
        boolean isShopScreen = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 400;
        if (sounds == null || isShopScreen)
            return -1;
        boolean isSoundOn = PlayerProfile.isSoundOn();
        if (!isSoundOn)
            return -1;

        Sound sound = resolveSound(soundId);
        if (sound != null) {
            // This overload passes no volume, only the loop flag.
            return sound.play(loop);
        }
        return -1;
    }

    public static long playSound(int soundId, float volume, boolean loop, String identifier) {
        boolean isShopScreen = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 400;
        if (sounds == null || isShopScreen)
            return -1;
        boolean isSoundOn = PlayerProfile.isSoundOn();
        if (!isSoundOn)
            return -1;
        Sound sound = resolveSound(soundId);
        if (sound != null) {
            return sound.play(volume, loop, identifier);
        }
        return -1;
    }

    public static Sound getSound(int key) {
        return resolveSound(key);
    }

    public static boolean isSoundPlaying(int soundId, long instanceId) {
        if (sounds == null)
            return false;
        Sound sound = resolveSound(soundId);
        if (sound != null) {
            return sound.isPlaying(instanceId);
        }
        return false;
    }

    public static void onPause() {
    }

    public static void onInit() {
    }

    public static void onReset() {
    }

    public static void onDestroy() {
    }

    public static void onResume() {
    }


    /**
     * Pairs a sound id with an end time, both -1 until assigned; toString prints them for logging.
     */
    private static class SoundTime {
        public int soundId = -1;
        public double endTime = -1;

        public SoundTime() {
        }

        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }
}
