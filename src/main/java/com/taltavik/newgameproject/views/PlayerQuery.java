/*
 * Holds the players in a list plus a dictionary keyed by id, and offers bulk operations and
 * lookups over them. Each bulk method walks getPlayers() with an iterator and forwards one call to
 * every Player in list order. The lookups pick a player by id 1, by index 0, at random, or by
 * smallest squared distance, and many public methods only forward to one of these. addPlayer and
 * addPlayerWithId fill both collections, while removePlayer edits only the list. After
 * deallocate() both fields are null, so any method that walks or indexes the list throws, except
 * getActivePlayer, which returns null.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class PlayerQuery {
    /**
     * List order matters: index 0 is the fallback in getActivePlayer and the starting candidate in
     * findClosest.
     */
    public ArrayList<Player> players = new ArrayList();
    /**
     * Keyed by player.playerId in addPlayer(Player), or by the explicit id passed to
     * addPlayerWithId.
     */
    public DictionaryKeyValue<Integer, Player> playersById = new DictionaryKeyValue();

    /**
     * The flag goes unchanged to setDeactivated, so passing true calls setDeactivated(true) on
     * every player.
     */
    public void setActiveForAll(boolean active) {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).setDeactivated(active);
        }
    }

    /**
     * Only x and y are copied to each player; the point's z is not passed.
     */
    public void setPositionForAll(Point point) {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).setPosition(point.x, point.y);
        }
    }

    public ArrayList<Player> getPlayers() {
        return this.players;
    }

    public Point getFirstPlayerPosition() {
        // Indexes 0 with no empty check and returns the player's own Point field, not a new Point.
        return getPlayers().get(0).position;
    }

    /**
     * Clears before nulling; afterwards every bulk method throws NullPointerException on
     * getPlayers().iterator().
     */
    public void deallocate() {
        this.players.clear();
        this.playersById.clear();
        this.playersById = null;
        this.players = null;
    }

    public void moveAllChildrenByDelta() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).moveChildrenByDelta();
        }
    }

    public void stopAllAnimations() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).animation.stop();
        }
    }

    /**
     * Casts without a type check, so a GameObject that is not a Player throws ClassCastException;
     * the result is the player's collidable state.
     */
    public boolean isPlayerActive(GameObject gameObject) {
        return ((Player) gameObject).isCollidable();
    }

    public boolean isPlayerFlagged(GameObject gameObject) {
        // Reads the immuneToEnemies field; the same cast rule as isPlayerActive applies.
        return ((Player) gameObject).immuneToEnemies;
    }

    public float getMaxHealth() {
        // The -999 start is what the method returns when there are no players; with players at 30
        // and 55 HP it returns 55.
        float maxHealth = -999.0f;
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            float health = ((Player) iterator.next()).currentHP;
            if (health > maxHealth) {
                maxHealth = health;
            }
        }
        return maxHealth;
    }

    public void refreshAllCollisions() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).collision.updateFromSprite();
        }
    }

    public void restoreAllStates() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).restoreState();
        }
    }

    // Prefers the player with id 1, otherwise the first one.
    public Player getActivePlayer() {
        // The local copy lets the null and empty checks run before any index is read.
        ArrayList<Player> arrayList = this.players;
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        // Scans in list order, so among duplicate id-1 players the earliest wins; ids [2, 1]
        // return the second player, ids [2, 3] fall through to the first.
        for (int i = 0; i < this.players.size(); i++) {
            Player player = this.players.get(i);
            if (player.playerId == 1) {
                return player;
            }
        }
        return this.players.get(0);
    }

    /**
     * The point argument is ignored; this is index 0, with no empty check.
     */
    public Player getFirstPlayer(Point point) {
        return this.players.get(0);
    }

    public Player getRandomPlayer() {
        ArrayList<Player> arrayList = this.players;
        // The index comes from PlatformService.getRandom given the list size; an empty list
        // reaches that call unchecked.
        return arrayList.get(PlatformService.getRandom(arrayList.size()));
    }

    public void resetAllPlayers() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).resetPlayer();
        }
    }

    public void freezeAll() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).freeze();
        }
    }

    public void unfreezeAll() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).unfreeze();
        }
    }

    public void resetAllStates() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).stateManager.reset();
        }
    }

    public void releaseAllResources() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).releaseResources();
        }
    }

    public void addEntityToAll(int eventType, Entity entity) {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).onChildEvent(eventType, entity);
        }
    }

    public void setVisibleForAll(boolean visible) {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).setVisible(visible);
        }
    }

    public void initialize() {
    }

    /**
     * The key is read from the player's own playerId field at insertion time.
     */
    public void addPlayer(Player player) {
        this.players.add(player);
        this.playersById.put(Integer.valueOf(player.playerId), player);
    }

    public void removePlayer(Player player) {
        this.players.remove(player);
    }

    public void refreshAllStates() {
        Iterator iterator = getPlayers().iterator();
        while (iterator.hasNext()) {
            ((Player) iterator.next()).refreshState();
        }
    }

    /**
     * The key may differ from player.playerId, yet getActivePlayer tests the playerId field, not
     * this key.
     */
    public void addPlayerWithId(Player player, int id) {
        this.players.add(player);
        this.playersById.put(Integer.valueOf(id), player);
    }

    public void addPlayer(Player player, int id) {
        addPlayerWithId(player, id);
    }

    /**
     * This and the following getters are aliases that all return getActivePlayer().
     */
    public Player getPlayer() {
        return getActivePlayer();
    }

    public Player get() {
        return getActivePlayer();
    }

    public Player getCurrentPlayer() {
        return getActivePlayer();
    }

    public Player getMainPlayer() {
        return getActivePlayer();
    }

    public Player getEntity() {
        return getActivePlayer();
    }

    public Player getCurrent() {
        return getActivePlayer();
    }

    public Player getRoot() {
        return getActivePlayer();
    }

    public Player getTarget() {
        return getActivePlayer();
    }

    public Player getInputHandler() {
        return getActivePlayer();
    }

    /**
     * Dereferences getActivePlayer() directly, so with no players this throws
     * NullPointerException.
     */
    public Point getPosition() {
        return getActivePlayer().position;
    }

    public float getDepth() {
        return getActivePlayer().position.z;
    }

    /**
     * Compares squared distances, which keeps the same order as real distances without a square
     * root. Strict < keeps the earlier player on ties: players at squared distances 9, 4, 4 give
     * the one at index 1.
     */
    public Player findClosest(Point point) {
        Player closest = getFirstPlayer(point);
        float best = Utility.squaredPointDistance(closest.position, point);
        for (int i = 1; i < this.players.size(); i++) {
            Player player = this.players.get(i);
            float distance = Utility.squaredPointDistance(player.position, point);
            if (distance < best) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    public Player getClosest(Point point) {
        return findClosest(point);
    }

    /**
     * These aliases all return isPlayerActive, the collidable check.
     */
    public boolean isAlive(GameObject gameObject) {
        return isPlayerActive(gameObject);
    }

    public boolean isHittable(GameObject gameObject) {
        return isPlayerActive(gameObject);
    }

    public boolean isTargetable(GameObject gameObject) {
        return isPlayerActive(gameObject);
    }

    public boolean isPlayer(GameObject gameObject) {
        return isPlayerActive(gameObject);
    }

    public boolean matches(GameObject gameObject) {
        return isPlayerActive(gameObject);
    }

    /**
     * These aliases all return isPlayerFlagged, the immuneToEnemies field.
     */
    public boolean isShielded(GameObject gameObject) {
        return isPlayerFlagged(gameObject);
    }

    public boolean isIgnored(GameObject gameObject) {
        return isPlayerFlagged(gameObject);
    }

    public boolean isImmune(GameObject gameObject) {
        return isPlayerFlagged(gameObject);
    }

    /**
     * suspend and resume map straight onto freezeAll and unfreezeAll.
     */
    public void suspend() {
        freezeAll();
    }

    public void resume() {
        unfreezeAll();
    }

    /**
     * Forwards to addEntityToAll, which passes the event type and entity to each player's
     * onChildEvent.
     */
    public void notifyEvent(int eventType, Entity entity) {
        addEntityToAll(eventType, entity);
    }
}
