package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound {
    public static int instanceCount;
    public static long loadTime;
    public com.badlogic.gdx.audio.Sound player;

    public boolean playing = false; //Indicates whether the sound is currently playing.
    public boolean paused;
    public int duration = -1;
    public long maxInstances = -1;
    public long currentInstances = 0;
    public String name;
    public long lastStartTime = 0;
    public static SoundTime[] soundTimes;
    public static int nextSoundTimeIndex;

    public DictionaryKeyValue<Long, Boolean> playingIds; //Holds the ids of the playing sound instances.
    public DictionaryKeyValue<Long, Boolean> instanceIds;
    public DictionaryKeyValue<Long, Float> instanceVolumes;

    public static int cycleCounter;
    public static int cycleGroup = 1;

    //Cycle group in which this sound last started an instance.
    public int lastCycleGroup;

    public boolean isGunSound;

    public SoundEventListener listener;

    //Loop argument is true for looping sounds.
    public long play(float volume, float pitch, float pan, boolean loop, String handlerMessage) {
        //Instances are counted per cycle group, so the count starts over in a new cycle group.
        if (lastCycleGroup != cycleGroup) {
            // Clearing only when the group differs lets a sound start at most two instances in
            // each cycle group.
            instanceIds.clear();
        }

        //Does not play the sound if there are 2 instances already started in the current cycle group.
        if (this.instanceIds.size() > 1) {
            // Returning -1 here is an expected outcome, and callers should treat it like any
            // refused play.
            return -1; // It is an accept senarios.
        }

        // The caller volume is scaled by the global music volume and the profile sound volume, so
        // 0.5 * 0.8 * 1.0 gives 0.4.
        volume = volume * Game.musicVolume * PlayerProfile.getSoundVolume();
        // When the duration is unknown (-1) or zero, the elapsed-time instance limit cannot be
        // computed, so only the cycle-group limit applies.
        if (duration <= 0) {
            long mID = playInternal(volume, pitch, pan, loop, handlerMessage);
            if (mID != -1) {
                playingIds.put(mID, true);
                instanceIds.put(mID, true);
                lastCycleGroup = cycleGroup;
            }
            return mID;
        }

        // Instances started more than one duration ago are taken as finished, so the count drops
        // by one per elapsed duration. For example, with a duration of 200 ms and 700 ms since the
        // last start, 3 instances are dropped.
        long nMultiply = (PlatformService.currentTimeMillis() - lastStartTime) / this.duration;
        currentInstances -= nMultiply;

        if (currentInstances < 0) {
            currentInstances = 0;
        }

        // A maxInstances of -1 or 0 means there is no limit on concurrent instances.
        if (maxInstances > 0 && currentInstances >= maxInstances) {
            Debug.print("Cant play " + name + " as max exceding max instances " + maxInstances + " current " + currentInstances, (short) 32);
            return -1;
        }
        currentInstances++;
        lastStartTime = PlatformService.currentTimeMillis();

        //return Id of the sound if it plays else return -1.
        long mID = playInternal(volume, pitch, pan, loop, handlerMessage);
        if (mID != -1) {
            playingIds.put(mID, true);
            instanceIds.put(mID, true);
            lastCycleGroup = cycleGroup;
        }
        return mID;
    }

    public long play(boolean loop) {
        return play(1.0f, 0, 0, loop, null);
    }

    public long play(float volume, boolean loop, String handlerMessage) {
        return play(volume, 0, 0, loop, handlerMessage);
    }

    public final long playInternal(float volume, float pitch, float pan, boolean loop, String handlerMessage) {
        // Gun sounds are muted separately through the static gunSoundsEnabled flag, while other
        // sounds ignore it.
        if (!gunSoundsEnabled && isGunSound) {
            return -1;
        }

        if (!PlayerProfile.isSoundEnabled()) {
            return -1;
        }

        if (GameManager.isSuspended) {
            return -1;
        }

        long result;
        if (loop) {
            // Pitch is an offset from normal speed and is clamped at 0.5, so a pitch of -0.7 still
            // plays at half speed.
            result = player.loop(volume, Math.max(0.5f, pitch + 1), pan);
        } else {
            // Only one-shot instances are registered for timed release. Looping instances stay in
            // playingIds until they are stopped.
            result = player.play(volume, Math.max(0.5f, pitch + 1), pan);
            if (result != -1) {
                registerSound(result, this, handlerMessage);
            }
        }

        if (result != -1) {
            DebugScreenDisplay.addEntry(result + " " + name, (loop ? "looping" : "once"));
            playing = true;
        }
        return result;
    }

    //Applies a volume change to an already playing sound instance.
    public void applyVolume(long Id, float volume) {
        Float instanceVolumeVal = instanceVolumes.get(Id);
        float instanceVol = 1f;
        if (instanceVolumeVal != null) {
            instanceVol = instanceVolumeVal;
        }
        // The per-instance override set by setVolume defaults to 1 and is multiplied in together
        // with the global volumes.
        player.setVolume(Id, volume * instanceVol * Game.musicVolume * PlayerProfile.getSoundVolume());
    }

    //Reports on the playing state of a sound instance.
    public boolean isPlaying(long id) {
        if (duration == -1) {
            Debug.print("Sound->isPlaying: Sound duration is not set!!! " + name, (short) 2);
        }
        Boolean mVal = playingIds.get(id);
        return mVal == null ? false : mVal;
    }

    public int getDuration() {
        return duration;
    }

    //Pauses all playing instances of this sound.
    public void pause() {
        Iterator<Long> keyIterator = playingIds.keys();
        while (keyIterator.hasNext()) {
            // Each pass reads one key, which is both checked and passed to the player.
            Long id = keyIterator.next();
            if (playingIds.get(id)) {
                player.pause(id);
            }
        }
        paused = true;
    }

    //Resumes the instances of this sound that were previously paused.
    public void resume() {
        Iterator<Long> keyIterator = playingIds.keys();
        while (keyIterator.hasNext()) {
            Long id = keyIterator.next();
            if (playingIds.get(id)) {
                player.resume(id);
            }
        }
        paused = false;
    }


    public void stop(long id) {
        this.playing = false;
        // An id of -1, the value play returns on refusal, stops every instance of this sound.
        if (id == -1) {
            stopAll();
            return;
        }
        DebugScreenDisplay.removeEntry(id + " " + name);
        playingIds.remove(id);
        instanceIds.remove(id);
        player.stop(id);
    }

    public static void registerSound(long id, Sound sound, String handler) {
        if (handler == null) {
            handler = "";
        }
        soundTimes[nextSoundTimeIndex].sound = sound;
        // The expiry time is the start time plus the sound duration. If the duration is -1, the
        // entry expires almost at once.
        soundTimes[nextSoundTimeIndex].endTime = PlatformService.currentTimeMillis() + sound.duration;
        soundTimes[nextSoundTimeIndex].tag = handler;
        soundTimes[nextSoundTimeIndex].instanceId = id;
        nextSoundTimeIndex++;
        // The pool is a ring, so when 100 one-shot sounds are pending, the oldest entry is
        // overwritten without being finished.
        if (nextSoundTimeIndex >= soundTimes.length) {
            nextSoundTimeIndex = 0;
        }
    }

    public static void finishSound(Sound sound, long id) {
        sound.finish(id);
    }

    public final void finish(long id) {
        this.playing = false;
        if (listener != null) {
            listener.onSoundEnded();
        }
        // Removing the id frees a slot for the per-cycle-group limit in play.
        playingIds.remove(id);
        instanceIds.remove(id);
        DebugScreenDisplay.removeEntry(id + " " + name);
    }

    public static void releaseExpired() {
        for (int i = 0; i < soundTimes.length; i++) {
            long currentTime = PlatformService.currentTimeMillis();
            // Entries belonging to a paused sound are skipped, so their end time can pass while
            // paused and they are released on the first sweep after resume.
            if (soundTimes[i].sound == null || soundTimes[i].sound.paused) {
                continue;
            }
            if (!soundTimes[i].isExpired(currentTime)) {
                continue;
            }
            // A failure in one entry is logged, and the sweep continues with the rest.
            try {
                soundTimes[i].stop();
                soundTimes[i].reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //To override the volume of a particular instance.
    public void setVolume(long Id, float vol) {
        instanceVolumes.put(Id, vol);
    }

    public boolean load(String path) {
        // Names without an extension are loaded as .ogg files.
        if (!path.contains("."))//If path does not contain any extension
        {
            path = path + ".ogg";
        }

        com.badlogic.gdx.files.FileHandle fileHandle = AssetsBundleManager.getFileHandle(path);
        player = Gdx.audio.newSound(fileHandle);
        instanceCount++;
        return true;
    }

    public boolean release() {
        try {
            if (player != null) {
                player.stop();
                player.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
        instanceCount--;
        return true;
    }

    //Stops all the instances of a sound.
    public void stopAll() {
        if (player == null) {
            return;
        }
        this.playing = false;
        playingIds.clear();
        instanceIds.clear();
        player.stop();
    }

    private static class SoundTime {
        public long endTime = -1;
        public String tag = "";
        public long instanceId;
        public Sound sound;

        public boolean isExpired(long currentTime) {
            return currentTime > endTime;
        }

        public void reset() {
            instanceId = -1;
            endTime = -1;
            sound = null;
            tag = "";
        }

        public void stop() {
            if (sound != null) {
                finishSound(sound, instanceId);
            }
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }

    }

    public static int getDefaultDuration(String name) {

        return 99;
    }

    public Sound(String name) {

        // A leading slash is stripped, so the name matches asset paths and the gun-sound check
        // below.
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        this.name = name;

        try {
            long t = PlatformService.currentTimeMillis();
            // A failed duration lookup leaves the duration at -1, which disables timed instance
            // limits and triggers the isPlaying warning.
            duration = GameGDX.instance.platform.getSoundDuration(name);
            loadTime += PlatformService.currentTimeMillis() - t;
        } catch (Exception e) {
            duration = -1;
            e.printStackTrace();
        }

        load(name);
        playingIds = new DictionaryKeyValue<Long, Boolean>(5);
        instanceIds = new DictionaryKeyValue<Long, Boolean>();
        instanceVolumes = new DictionaryKeyValue<Long, Float>();
        // Sounds under player/guns/ are the ones the gunSoundsEnabled switch silences.
        if (name.contains("player/guns/")) {
            isGunSound = true;
        }
    }

    public Sound(String name, int maxInstances) {
        this(name);
        this.maxInstances = maxInstances;
    }

    public static void initPool() {
        nextSoundTimeIndex = 0;
        // initPool must run before any one-shot sound plays, because registerSound indexes this
        // array.
        soundTimes = new SoundTime[100];
        for (int i = 0; i < soundTimes.length; i++) {
            soundTimes[i] = new SoundTime();
        }
        instanceCount = 0;
    }

    /**
     * Each call moves to the next cycle group, 1 to 2 to 3 and back to 1, and expired sounds are
     * released every 8th call.
     */
    public static void advanceCycle() //One cycle ends every 8 calls.
    {
        cycleGroup++;
        if (cycleGroup > 3) //Groups 1, 2 and 3 are available and cycled back to 1.
        {
            cycleGroup = 1;
        }

        cycleCounter++;
        //register the end of a cycle
        if (cycleCounter > 7) {
            cycleCounter = 0;
            releaseExpired();//In between the cycles we should release the sounds that have expired.
        }
    }

    public static boolean gunSoundsEnabled = true;

}
