package com.taltavik.gamemanager;

import b.c.a.a_2;

public interface SetStateListener {
    /**
     * Called after a skeleton starts a new animation, with the play arguments passed through.
     */
    void onStateChanged(int stateId, boolean reset, int loopCount);

    void onTransition(a_2 fromTrack, a_2 toTrack, float time);
}
