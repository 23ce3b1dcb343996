/*
 * Wraps a particle effect attached to an owner entity and plays sound sets along with it. The
 * effect is created only once startup is done; while it is null, the effect methods do nothing.
 * play starts queued emission and plays one random sound set. Looping instances are recorded in
 * playingSounds by sound id. update advances the effect and, every 31 calls, applies the owner's
 * volume to those instances, stopping them once the volume reaches zero. stop ends emission and
 * stops and forgets every recorded sound.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class TimelineFXAnimation extends Animation {
    public ParticleEffect particleEffect;
    public DictionaryKeyValue<Integer, Long> playingSounds;  //Looped sounds currently playing, with their instance ids
    public boolean loopSounds;
    public int  frameCounter;

    public TimelineFXAnimation(String name, String path, Entity parent){
        // Sets the inherited timelineFx to this object and records the owner, whose currentVolume
        // later drives sound volume.
        timelineFx = this;
        owner = parent;

        float worldScaleX = parent.getScaleX();
        float worldScaleY = parent.getScaleY();

        float zDiff = parent.positionZ;

        // Before startup completes, no effect is created and particleEffect stays null.
        if (Game.isStartupDone) {
            ParticleEffectManager.getInstance().loadEffect(name);
            // Created at the parent's position with the parent's x and y scale, and the parent is
            // passed to the manager.
            particleEffect = ParticleEffectManager.createEffect(name, path, parent.position.x, parent.position.y, 0.0f, -1, worldScaleX, worldScaleY, null, false, parent);
        }
        playingSounds = new DictionaryKeyValue<>();
    }

    public void updateEffect(float dt)
    {
        if (particleEffect != null)
            particleEffect.setRotation(dt);
    }

    public void moveEffect(float x, float y)
    {
        if (particleEffect != null)
            particleEffect.setPosition(x, y);
    }

    public void scaleEffect(float s)
    {
        if (particleEffect != null)
            particleEffect.setScale(s);
    }

    @Override
    public void setState(int state){

    }

    @Override
    public void update(){
        if(particleEffect!=null) {
            particleEffect.update();

            frameCounter++;

            // frameCounter rises only while an effect exists and resets after passing 30, so
            // fadeSounds runs on every 31st update.
            if(frameCounter>30) { // Keep the looped sounds' volume in line with the owner.
                fadeSounds();
                frameCounter=0;
            }
        }
    }

    public void play()
    {
        if (particleEffect != null) {
            particleEffect.startQueued();
            playRandomSounds();
        }
    }

    @Override
    public void play(int animationID, boolean queue, int MrInvisibleCount) {

    }

    /**
     * Choose one set of sounds randomly and play the sounds in that set.
     */
    public final void playRandomSounds() {
        // soundIds holds sets of sound ids; one set is chosen with PlatformService.getRandom and
        // all its sounds are played.
        Integer[][] sounds = particleEffect.soundIds;
        if (sounds != null) {
            int index = PlatformService.getRandom(sounds.length);
            Integer[] soundID = sounds[index];

            for (int i = 0; i < soundID.length; i++) {
                long instance = SoundManager.playSound(soundID[i], owner.currentVolume, loopSounds);

                // Only looping instances with a valid id are recorded. Non-looping sounds and
                // instances returned as -1 are not tracked.
                if (instance != -1 && loopSounds) {
                    playingSounds.put(soundID[i], instance); // Add the sound and its currently playing instance id to hashmap.
                }
            }
        }
    }

    public void playEffect() {
        play();
    }

    public void stop(){
        if(particleEffect!=null) {
            particleEffect.stopEmission();
            // Sounds are stopped only when an effect exists.
            stopSounds();
        }
    }
    public final void stopSound(Integer soundID, Long instance){
        SoundManager.stopSound(soundID, instance);
    }
    /**
     * Stops the looped sounds and removes them from the table.
     */
    public final void stopSounds() {
        Iterator<Integer> iterator = playingSounds.keyIterator();
        while(iterator.hasNext()) {
            Integer soundID = iterator.next();
            stopSound(soundID, playingSounds.get(soundID));
            // Removing through the iterator while walking the table leaves playingSounds empty
            // afterwards.
            iterator.remove();
        }
    }

    /**
     * Applies the owner's current volume to the looped sounds. If the owner's volume is 0 or less, stops
     * the sounds and removes them from the table.
     */
    public final void fadeSounds() {
        Iterator<Integer> iterator = playingSounds.keyIterator();
        while(iterator.hasNext()) {
            Integer soundID = iterator.next();
            Long instance = playingSounds.get(soundID);

            Sound sound = SoundManager.getSound(soundID);

            float volume = owner.currentVolume;

            // Every entry is checked against the same owner volume. At zero or below, each
            // instance is stopped and its entry removed, so the table empties.
            if (volume <= 0) {
                stopSound(soundID, instance);
                iterator.remove();
                continue;
            }

            // An id that SoundManager no longer resolves keeps its entry, but no volume is applied
            // to it.
            if(sound!= null) {
                sound.applyVolume(instance, volume);
            }
        }
    }

    @Override
    public int getAnimationHeight() {
        // A fixed 300 by 300 size is reported whatever the effect's real extent.
        return 300;
    }

    @Override
    public int getAnimationWidth() {
        return 300;
    }

    public void setSpeed(float fps){
        if (particleEffect != null) {
            // The value is passed straight through as the effect's time scale.
            particleEffect.setTimeScale(fps);
        }
    }

    public void setCollider(CollisionAABB collider) {
        if (particleEffect != null)
            particleEffect.bounds = collider;
    }

    public void setLoopSounds(boolean val) {
        loopSounds = val;
    }

    public void renderEffect(PolygonSpriteBatch g, Point cameraOffset) {
        if(particleEffect != null)
            particleEffect.paint(g, cameraOffset);
    }

    @Override
    public void deallocate() {

    }
}
