/*
 * onSoundEnded is a default that forwards to onSoundEvent, the one method an implementer must
 * write.
 */
package com.taltavik.platform;

/**
 * Told by a Sound when it stops playing.
 */
public interface SoundEventListener {

    void onSoundEvent();

    default void onSoundEnded() {
        onSoundEvent();
    }
}
