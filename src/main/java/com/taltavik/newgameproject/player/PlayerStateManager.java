/*
 * Owns the player's five states, keyed by the same ids each state sets, and switches between them.
 * The constructor starts state 121 (flying) with the empty state as its predecessor; afterwards
 * the owner calls update to run the current state and checkStateChange to poll it for a successor.
 * die and triggerVictory force the death or victory state, and animation callbacks go to whichever
 * state is current.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {

    public DictionaryKeyValue<Integer, PlayerState> states;
    public PlayerState currentState;
    public Player player;
    public boolean exiting = false;

    public PlayerStateManager(Player player) {
        this.player = player;
        states = new DictionaryKeyValue<>();
        // Keys must match each state's stateId, since isDead, die and triggerVictory compare
        // currentState.stateId against 8 and 24 while getState looks states up by key.
        states.put(8, new PlayerStateDie(player, this));
        states.put(-1, new PlayerStateEmpty(player, this));
        states.put(121, new PlayerStatePlaneFly(player, this));
        states.put(15, new PlayerStateHurt(player, this));
        states.put(24, new PlayerStateVictory(player, this));
        registerStates();
        initState();
    }

    public void exit() {

        if (exiting) {
            return;
        }
        exiting = true;

        if (currentState != null) {
            currentState.exit();
        }
        currentState = null;

        exiting = false;

    }

    public final void registerStates() {
    }

    public PlayerState getState(int stateId) {
        return states.get(stateId);
    }

    public void reset() {
        initState();
    }

    public void resetState() {
        initState();
    }

    /**
     * Without a current state, state 121 starts with the empty state as predecessor. Otherwise the
     * current state is ended toward 121 and becomes the predecessor, so calling this while already
     * flying ends and restarts the fly state.
     */
    public void initState() {
        PlayerState aState = getState(-1);
        if (currentState != null) {
            currentState.endState(getFlyState());
            aState = currentState;
        }

        currentState = getFlyState();
        currentState.startState(aState);
    }

    /**
     * currentState is replaced before endState and startState run, so code they reach sees the new
     * state as current. A current state must exist, because prevState.endState is called on it.
     */
    public void setState(PlayerState nextState) {
        PlayerState prevState = currentState;
        currentState = nextState;
        prevState.endState(nextState);
        nextState.startState(prevState);
    }

    public void update() {
        currentState.updateState();
    }

    public void checkStateChange() {
        PlayerState nextState = currentState.checkNextState();
        if (nextState != null) {
            setState(nextState);
        }
    }

    /**
     * Ignored while victorious or already dead. Death info is stored on the die state before
     * setState so its enter can read it, and the wait flag becomes its keepCamera. Bullet spawners
     * (type 353) under the player root whose spawn timer is running get setDeactivated(false)
     * before the switch.
     */
    public void die(Entity killer, int deathType, boolean wait) {
        if (currentState.stateId == 24)
            return;

        if (isDead()) {//already dead
            return;
        }
        if (player.companionEntity != null) {
            player.companionEntity.setRemove(true);
        }

        PlayerState nextState = getDieState(deathType);
        ((PlayerStateDie) nextState).setDeathInfo(killer, deathType, wait);
        ViewGameplay.playerQuery.getRoot().animation.play(PlatformService.stringToId("die"), false, 1);

        logDieAnalytics();
        ArrayList<Entity> children = ViewGameplay.playerQuery.getRoot().children;
        if (children != null) {
            Iterator<Entity> iterator = children.iterator();
            while (iterator.hasNext()) {
                Entity e = iterator.next();
                if (e != null && e.typeId == 353) {
                    BulletSpawner bulletSpawner = (BulletSpawner) e;
                    if (bulletSpawner.spawnTimer.isEnabled()) {
                        bulletSpawner.setDeactivated(false);
                    }
                }
            }
        }

        setState(nextState);
    }

    /**
     * Only victory is checked here, so victory can replace the death state.
     */
    public void triggerVictory() {
        if (currentState.stateId == 24) {
            return;
        }
        setState(getState(24));
    }

    /**
     * Returns state 8 for every deathType; the type only affects the die state's animation choice.
     */
    public final PlayerState getDieState(int deathType) {
        return getState(8);
    }

    /**
     * If no level is current, getCurrentLevel().getId() throws, the catch prints a message and no
     * event is sent. lives is always logged as NA.
     */
    public final void logDieAnalytics() {
        try {
            com.taltavik.platform.DictionaryKeyValue values = new com.taltavik.platform.DictionaryKeyValue();
            values.put("lives", "NA");

            values.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            values.put("currency", "" + PlayerWallet.getBalance(1));
            values.put("level", "" + LevelInfo.getCurrentLevel().getId());
            values.put("unlockedLevel", LevelInfo.getMaxLevelIndex());

            AnalyticsManager.logEvent("PlayerDie", values, false);

        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    public void onEntityEvent(Entity obj1) {
    }

    public void onAnimComplete(int id) {
        currentState.onAnimComplete(id);
    }

    public void onAnimEvent(int id, float frameId, String name) {
        currentState.onAnimEvent(id, frameId, name);
    }

    public void onMessage(int id, Entity e) {
    }

    public void onLevelStart() {
    }

    public void onLevelEnd() {
    }

    public void onReset() {
    }

    public boolean isDead() {
        return currentState.stateId == 8;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean canTransition() {
        return true;
    }

    public final PlayerState getFlyState() {
        return getState(121);
    }
}
