/*
 * Receives animation changes; SkeletonAnimation.play calls onStateChanged with its own arguments.
 */
package com.taltavik.gamemanager;


public interface SetStateListener {
    void onStateChanged(int stateId, boolean reset, int loopCount);

    void onTransition(com.esotericsoftware.spine.Animation fromTrack, com.esotericsoftware.spine.Animation toTrack, float time);
}
