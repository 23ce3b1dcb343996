/*
 * Placeholder state -1 that shows the EMPTY animation and never asks for a state change. The
 * manager passes it as the previous state when it starts its first real state, so startState gets
 * a non-null predecessor there.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateEmpty extends PlayerState {

    public boolean exiting = false;

    public PlayerStateEmpty(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = -1;
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        // Guards against exit re-entering itself through super.exit.
        exiting = true;
        super.exit();
        exiting = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
    }


    @Override
    public void enter(PlayerState prevState) {
        player.animation.setAnimation(player.constants.EMPTY, false, -1);
    }


    public PlayerState getNextState() {
        return null;
    }

    public static void doNothing() {}

    @Override
    public PlayerState update() {
        return getNextState();
    }

    @Override
    public void onAnimEvent(int eventId, float frameId, String name) {
    }

    @Override
    public void onAnimComplete(int eventId) {
    }
}
