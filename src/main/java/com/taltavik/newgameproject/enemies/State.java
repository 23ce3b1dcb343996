/*
 * Abstract base for enemy states. stateId tells states apart, enter and leave must be written by
 * each state, and exit is an optional hook that does nothing by default.
 */
package com.taltavik.newgameproject.enemies;

/**
 * Base of the enemy states. Enemy.setState leaves the current state and enters the next one;
 * Enemy's release calls exit on each state.
 */
public abstract class State {

    public int stateId;

    public abstract void enter();

    public abstract void leave();

    public void exit() {
    }
}
