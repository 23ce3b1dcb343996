/*
 * Keeps one static Music track and runs volume fades that end in a queued action. The queue
 * methods set targetVolume, a pendingAction code and pending. updateFade has to be called
 * repeatedly: it steps the track's volume toward the target by fadeStep and, once the volume
 * equals the target exactly, clears pending and runs applyPending. applyPending carries out the
 * code, then puts fadeStep back to 0.01 and the code back to -999, so a custom step lasts for one
 * fade only.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;

public class MusicManager {

    public static Music music = null;
    public static float volume; // the MAXIMUM volume the music will be playing at

    public static boolean pending = false;
    public static float targetVolume;   // Store target volume for fade
    public static float fadeStep = 0.01f;    // Default value

    // 1000 fade out then stop, 1001/1003 fade in, 1002 resume, 1004 play queued music, -999 none
    public static int pendingAction;

    // For pending music
    public static float pendingVolume;
    public static String pendingPath = null;
    public static int pendingLoops;

    public static String path;

    public static void switchMode(int mode) {
        stopMusic();
        releaseMusic();

        if(mode == 1){
            // Mode 1 only creates the menu track, which does not play until startPlayback is
            // called; other modes leave no track.
            music = createMenuMusic();
        }
    }

    public static Music createMenuMusic() {
        float VOLUME = 0.6f;
        volume = VOLUME;
        return new Music(VOLUME,"audio/music/MenuMusic.ogg",-1);
    }

    public static Music createMusic(float volume, String path, int loops) {
        // Recorded as the maximum that restoreVolume goes back to.
        MusicManager.volume = volume;
        return new Music(volume, path, loops);
    }

    public static void startPlayback(){
        if (music != null) {
            music.play();
        }
    }

    public static void queueResume(){
        targetVolume = 0;
        pendingAction = 1002;
        pending = true;
    }

    /**
     * Fades the current track out, after which applyPending swaps in the stored track with a
     * fade-in.
     */
    public static void queuePending(float volume, String path, int loops){
        targetVolume = 0;
        pendingAction = 1004;
        pending = true;

        pendingVolume = volume;
        pendingPath = path;
        pendingLoops = loops;
    }

    public static void queueFadeIn(){
        // music must already be loaded, since it is used without a null check. The track starts
        // silent and rises to its base volume, and action 1003 has no case in applyPending.
        music.setVolume(0f);
        targetVolume = music.getBaseVolume();
        pendingAction = 1003;
        music.play();
        pending = true;
    }

    /**
     * Ramps up from silence to the base volume, the same as queueFadeIn but only when music is
     * loaded, and sets action 1001, which applyPending ignores.
     */
    public static void queueFadeInIfLoaded(){
        if (music == null) return;

        music.setVolume(0f);
        targetVolume = music.getBaseVolume();
        pendingAction = 1001;
        pending = true;
        startPlayback();
    }

    public static void queueFadeOutDefault(){
        queueFadeOutWithStep(0.01f);
    }

    /**
     * With a step of 0.01, a fade from 0.6 takes about 60 updateFade calls; a larger step shortens
     * it.
     */
    public static void queueFadeOutWithStep(float _step){
        targetVolume = 0f;
        pendingAction = 1000;
        pending = true;
        fadeStep = _step;
    }

    public static void deallocate(){
        // Dropping pending below also abandons any fade in progress.
        pendingAction = -999; // no pending action
        releaseMusic();
        targetVolume = 1f;    // Store target volume for fade
        path = null;

        pending = false;

        pendingVolume = 1f;
        pendingPath = null;
        pendingLoops = -1;

        fadeStep = 0.01f;    // Default value
    }

    public static void releaseMusic() {
        if (music == null) return;
        // If stop or dispose throws, the error is printed and music keeps its reference.
        try {
            music.stop();
            music.dispose();
            music = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restoreVolume() {
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public static void setVolume(float v){
        if (music != null) {
            music.setVolume(v);
        }
    }

    public static void pauseMusic(){
        if (music != null) {
            music.pause();
        }
    }

    public static void resumePlayback(){
        if (music != null) {
            music.resume();
        }
    }

    public static void stopMusic(){
        if (music != null) {
            music.stop();
        }
    }

    public static boolean isPlaying(){
        if(music != null){
            return music.isPlaying();
        }
        return false;
    }

    public static void playFadeIn(float volume, String path, int loops){
        releaseMusic();

        music = createMusic(volume, path, loops);
        queueFadeIn();
    }

    public static void playNow(float vol, String address, int loop) {
        releaseMusic();
        music = createMusic(vol, address, loop);
        startPlayback();
    }

    public static void updateFade() {
        if(pending && music != null){
            music.setVolume(Utility.moveTowards(music.getVolume(), targetVolume, fadeStep));
            if(music.getVolume() == targetVolume){
                // pending is cleared before applyPending, so a fade queued by that action
                // survives.
                pending = false;
                // Fade finished, do pending action
                applyPending();
            }
        }
    }

    public static void applyPending(){
        switch (pendingAction){
            case 1000:
                stopMusic();
                break;
            case 1002:
                resumePlayback();
                break;
            case 1004: // play the queued music, then fade in
                // playFadeIn queues a 1003 fade-in and sets pending again. The -999 written below
                // only replaces that code, which has no case, so the fade-in still runs up to the
                // base volume.
                playFadeIn(pendingVolume, pendingPath, pendingLoops);

                // The stored values are cleared after the track has been created from them.
                pendingVolume = -1f;
                pendingPath = null;
                pendingLoops = -1;
                break;
        }
        fadeStep = 0.01f;
        pendingAction = -999;
    }
}
