/*
 * Wraps a libGDX streamed Music and layers a play count over its single looping flag. With -1 the
 * track uses libGDX looping; any other count is replayed from the completion listener until it is
 * used up. The volume is mirrored in a field, so getVolume() reports what setVolume last applied.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * A music track streamed from the assets. loops is how many times it plays; -1 plays it forever.
 * The volume starts at the base volume given when it was made.
 */
public class Music {

    public com.badlogic.gdx.audio.Music music;
    public String path;
    public float baseVolume;
    public float volume;
    public int loopsLeft;

    public Music(float volume, String path, int loops) {
        this.path = path;
        this.baseVolume = volume;
        this.loopsLeft = loops;
        music = Gdx.audio.newMusic(Gdx.files.internal(path));
        // With a finite count libGDX looping stays off, so each end of play reaches the completion
        // listener.
        music.setLooping(loops == -1);
        music.setOnCompletionListener(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
            @Override
            public void onCompletion(com.badlogic.gdx.audio.Music m) {
                // Each finished play uses up one loop; the track starts again while loops remain.
                if (loopsLeft > 1) {
                    // Example: loops = 3 restarts at loopsLeft 3 and at 2, and the completion at 1
                    // ends it, three plays in all; with 0 or 1 the track plays once.
                    loopsLeft--;
                    m.play();
                }
            }
        });
        // Going through setVolume keeps the field and the stream equal from the start.
        setVolume(volume);
    }

    public void play() {
        music.play();
    }

    public void pause() {
        music.pause();
    }

    public void resume() {
        // libGDX play() continues a paused stream from where it stopped, so resume needs nothing
        // more.
        music.play();
    }

    public void stop() {
        music.stop();
    }

    public void dispose() {
        music.dispose();
    }

    public boolean isPlaying() {
        return music.isPlaying();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        music.setVolume(volume);
    }

    public float getVolume() {
        return volume;
    }

    public float getBaseVolume() {
        return baseVolume;
    }

    public String getPath() {
        return path;
    }
}
