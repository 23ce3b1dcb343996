/*
 * Each state holds its Player and manager and passes its choice of next state through the
 * nextState field. updateState stores what update returned, and checkNextState hands that choice
 * out once.
 */
package com.taltavik.newgameproject.player;

/**
 * Base of the player's states. PlayerStateManager starts a state with startState, ends it with
 * endState, runs updateState each frame and asks checkNextState for the state that update chose.
 */
public abstract class PlayerState {

    public Player player;
    public PlayerStateManager manager;
    public int stateId;
    public PlayerState nextState;

    public PlayerState(Player player, PlayerStateManager manager) {
        this.player = player;
        this.manager = manager;
    }

    public abstract void enter(PlayerState prevState);

    public abstract void onExit(PlayerState nextState);

    public abstract PlayerState update();

    public abstract void onAnimEvent(int eventId, float frameId, String name);

    public abstract void onAnimComplete(int eventId);

    public void startState(PlayerState prevState) {
        // Cleared before enter, so a choice left from an earlier run of this state is not returned
        // after it restarts.
        nextState = null;
        enter(prevState);
    }

    public void endState(PlayerState nextState) {
        this.nextState = null;
        onExit(nextState);
    }

    public void updateState() {
        nextState = update();
    }

    public PlayerState checkNextState() {
        // Returns the stored choice and clears it, so a second call before the next updateState
        // gets null.
        PlayerState next = nextState;
        nextState = null;
        return next;
    }

    /**
     * Releases the references; the subclasses guard their own exit against re-entry.
     */
    public void exit() {
        nextState = null;
        player = null;
        manager = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
