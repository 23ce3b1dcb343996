/*
 * Runs start-up in order: storage, then bitmaps, then the disposal lists, then the sound statics.
 * resetAll reruns only the sound part and leaves storage and bitmap state alone.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

/**
 * Sets up the static state the game needs before GameManager is built, and puts the sound state
 * back after a view has been torn down.
 */
public class StaticInitializer {

    public static void initialize() {
        Storage.initialize();
        Bitmap.initialize();
        ListsToDisposeLists.init();
        initializeStatics();
    }

    public static void initializeStatics() {
        Sound.initPool();
        SoundManager.init();
    }

    public static void resetAll() {
        initializeStatics();
    }
}
