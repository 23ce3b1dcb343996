/*
 * Exposes a static playing flag through isPlaying; the flag stays false unless other code sets it.
 */
package com.taltavik.riextensions.ui.Video;

/**
 * The full-screen cinematic video; while it plays the game holds its updates and input. No
 * cinematic video is started anywhere, so it is never playing.
 */
public class CinematicVideoView {
    public static boolean playing;

    public static boolean isPlaying() {
        return playing;
    }
}
