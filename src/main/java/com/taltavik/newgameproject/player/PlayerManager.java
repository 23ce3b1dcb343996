/*
 * Swaps the body a player controls while carrying its state over. TransferInfo takes a snapshot of
 * the current player (position, flags, direction, parent, children, drones, map list indexes),
 * removes or replaces it, builds the new Player and applies the snapshot to it. applyTransfer
 * picks the path by transferState: 1 builds a ride from the source enemy, 2 returns to the Player
 * held in sourceEntity, and 3 creates a Player from playerMapInfo; each path then clears the
 * snapshot. Input for the player index is blocked while the swap is made and unblocked at the end
 * of applyToPlayer.
 */
package com.taltavik.newgameproject.player;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerManager {
    /**
     * Guards clearTransfer against running again while it is already running.
     */
    public boolean transferring = false;
    public TransferInfo transferInfo = new TransferInfo();

    public PlayerManager(){
    }

    public static TransferInfo getTransferInfo(PlayerManager manager) {
        return manager.transferInfo;
    }

    /**
     * State 2: sourceEntity must be a Player. refreshState runs before saveFromPlayer so the
     * snapshot holds current values.
     */
    public void restorePlayerState() {
    	transferInfo.player.refreshState();
        transferInfo.saveFromPlayer();
    	Player p = transferInfo.restoreExistingPlayer();
    	transferInfo.applyToPlayer(p);
    	p.refreshState();
    	p.animation.reset();
        p.healthBar.configure();
        p.onRestored();
    }

    
    /**
     * State 1: the source enemy is marked for removal and replaced by a new ride. The ride gets
     * the transfer's switches and goes back into entities and gameObjects at the indexes the old
     * player had, keeping its place in both lists.
     */
    public void restoreWithMapState() {
    	transferInfo.sourceEntity.setRemove(true);
    	transferInfo.player.refreshState();
        transferInfo.saveFromPlayer();
    	Player p = transferInfo.spawnPlayerFromEnemy();
    	transferInfo.applyToPlayer(p);
    	p.refreshState();
    	p.switches = transferInfo.switches;
    	p.animation.reset();
        p.healthBar.configure();
        PolygonMap.getInstance().entities.getList().add(TransferInfo.getLayerBIndex(transferInfo),p);
        PolygonMap.getInstance().gameObjects.insert(TransferInfo.getLayerFIndex(transferInfo),p);
    }
    
   
    /**
     * Drops the whole TransferInfo rather than clearing its fields, as clear() does.
     */
    public void clearTransfer() {
    	if(transferring)return;
    	transferring = true;
    	
    	transferInfo = null;
    	
    	transferring = false;
    }
    
    public Player getPlayer() {
        return ViewGameplay.playerQuery.getPlayer();
    }

    public ArrayList<Player> getPlayers() {
        return ViewGameplay.playerQuery.getPlayers();
    }

    public TransferInfo currentTransfer() {
    	return transferInfo;
    }
    
    /**
     * Any other state, including the -1 left by clear(), does nothing.
     */
    public void applyTransfer() {
    	switch (TransferInfo.getTransferState(transferInfo)) {
            case 1: {
                restoreWithMapState();
                transferInfo.clear();
                break;
            }
          

            case 2: {
            	restorePlayerState();
                
            	transferInfo.clear();
                break;
            }

            case 3: {
                spawnPlayer();
                
                transferInfo.clear();
                break;
            }

        }
    	
    }
    
    /**
     * State 3: takes the snapshot, tells the old player about the transfer, builds a Player from
     * playerMapInfo and applies the snapshot to it. It then adds the new player to the entity and
     * collision lists and calls applyTransferInfo on it too.
     */
    public final void spawnPlayer() {
        Player p;
        transferInfo.saveFromPlayer();
        transferInfo.player.applyTransferInfo(transferInfo);
        p = transferInfo.spawnPlayerFromMapInfo();
        transferInfo.applyToPlayer(p);
    	p.animation.reset();
        p.healthBar.configure();
        p.stateManager.reset();
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), p, null );
        p.applyTransferInfo(transferInfo);
    }

    /**
     * Marks state 3, so the next applyTransfer respawns p2 from playerMapInfo: unless the ride set
     * another, the plane's, which the ride got on the way in (applyToPlayer).
     */
    public void setTransferPlayer(Player p2) {
        TransferInfo.setTransferState(this.transferInfo, 3);
        this.transferInfo.player = p2;
        if (this.transferInfo.playerMapInfo == null)
            this.transferInfo.playerMapInfo = p2.mapInfo;
    }

    /**
     * An inner class, so applyToPlayer reaches the manager's current transferInfo through
     * PlayerManager.this.
     */
    public class TransferInfo {

        /**
         * layerBIndex and layerFIndex hold the player's positions in the map's entities and
         * gameObjects lists at snapshot time.
         */
        public int savedPlayerId, layerBIndex;
        public int layerFIndex;
        public boolean savedFlagO;
        public boolean savedFlagP;
        public int savedDirection;
        public Point savedPosition;
        public float savedHealth;
        public int savedDepth;
        public Entity sourceEntity;
        public int sourceIndex;
        public boolean hasExtra;
        public boolean hasSpecial;
        public EntityMapInfo playerMapInfo;
        public Point spawnPoint;
        public int transferState;
        public ArrayList<Drone> drones;
        public SlowMoVisuals savedVisuals;
        public boolean wcFlag;
        public ArrayList<Entity> childEntities;
        public Entity parentEntity;
        public Player player;
        public DictionaryKeyValue<String, Switch_v2> switches;

        public static int getTransferState(TransferInfo info) {
            return info.transferState;
        }

        public static int getLayerBIndex(TransferInfo info) {
            return info.layerBIndex;
        }

        public static int getLayerFIndex(TransferInfo info) {
            return info.layerFIndex;
        }

        public static int setTransferState(TransferInfo info, int state) {
            info.transferState = state;
            return state;
        }

        public void saveFromPlayer() {
            savedPlayerId = player.playerIndex;
            // Indexes are taken while the player is still in both lists; the restore methods
            // remove by these indexes.
            layerBIndex = PolygonMap.getInstance().entities.indexOf(player);
            layerFIndex = PolygonMap.getInstance().gameObjects.indexOf(player);
            savedFlagO = player.getFlagO();
            savedFlagP = player.getFlagP();
            savedDirection = player.direction;
            // savedHealth holds sortKey, and applyToPlayer writes it back to sortKey.
            savedHealth = player.sortKey;
            savedVisuals = player.slowMoVisuals;
            savedPosition = new Point(player.position);
            // savedDepth starts as moveDirection; the restore paths may overwrite it with the
            // source's moveDirection or the enemy's spawnDirection.
            savedDepth = player.moveDirection;
            // Drones are copied into a new list before detachDrones, so applyToPlayer can hand
            // them to the new player.
            drones = new ArrayList<>();
            parentEntity = player.parent;
            if (player.children != null)
                childEntities = new ArrayList<>(player.children);
            for (int i = 0; i < player.drones.size(); i++) {
                Drone d = player.drones.get(i);
                drones.add(d);
            }
            player.detachDrones();
        }

        public Player restoreExistingPlayer() {
            // Takes the returning player's own moveDirection instead of the snapshot's.
            savedDepth = ((Player) sourceEntity).moveDirection;
            PolygonMap.getInstance().removeFromGrid(player);
            // Removes by the saved indexes, so the lists must not have shifted since
            // saveFromPlayer.
            PolygonMap.getInstance().entities.remove(layerBIndex);
            PolygonMap.getInstance().gameObjects.remove(layerFIndex);
            Player p = (Player) sourceEntity;
            ViewGameplay.playerQuery.removePlayer(player);
            // The returning player takes over the old player's index in playerQuery.
            ViewGameplay.playerQuery.addPlayer(p, player.playerIndex);
            // Input stays blocked until applyToPlayer calls unblockInput.
            ControllerManager.blockInput(p.playerIndex);
            return p;
        }


        public Player spawnPlayerFromEnemy() {
            PolygonMap.getInstance().removeFromGrid(player);
            PolygonMap.getInstance().entities.remove(layerBIndex);
            PolygonMap.getInstance().gameObjects.remove(layerFIndex);
            Player p;
            savedDepth = sourceEntity.enemy.spawnDirection;
            int rideOwnerId = sourceEntity.enemy.rideOwnerId;
            BulletData data = new BulletData();
            // Bullets fired by the new ride count as player bullets.
            data.isPlayerBullet = true;
            EntityMapInfo emi = sourceEntity.enemy.mapInfo;
            // The ride type follows the source's typeId: a vehicle id gives a tank, which also
            // copies the enemy's vehicleState; a submarine type gives a submarine; anything else
            // gives an aircraft.
            if (PlayerTank.isVehicleId(sourceEntity.typeId)) {
                p = new PlayerTank(sourceEntity.typeId, rideOwnerId, data, emi);
                p.vehicleState = sourceEntity.enemy.vehicleState;
            } else if (PlayerSubmarine.isSubmarineType(sourceEntity.typeId)) {
                p = new PlayerSubmarine(sourceEntity.typeId, rideOwnerId, data);
            } else {
                p = new PlayerAircraft(sourceEntity.typeId, rideOwnerId, data);
            }

            ViewGameplay.playerQuery.removePlayer(player);
            ViewGameplay.playerQuery.addPlayer(p, player.playerIndex);
            p.setScaleX(sourceEntity.getScaleX());
            ControllerManager.blockInput(p.playerIndex);


            // If the camera followed the outgoing player, it is pointed at the new ride.
            Entity q = CameraController.getTargetEntity();
            if (q instanceof Player) {
                if (q.entityId == player.entityId) {
                    CameraController.setTargetEntity(p);
                }
            }

            return p;
        }

        public Player spawnPlayerFromMapInfo() {
            // The Player is built even when playerMapInfo is null; only initFromMapInfo is skipped
            // then.
            Player p = new Player(playerMapInfo);
            ViewGameplay.playerQuery.removePlayer(player);
            ViewGameplay.playerQuery.addPlayer(p, player.playerIndex);
            if (playerMapInfo != null) {
                p.initFromMapInfo(playerMapInfo, false);
            }
            ControllerManager.blockInput(p.playerIndex);

            // Points the camera at the new player when it followed the outgoing one, as
            // spawnPlayerFromEnemy does.
            Entity q = CameraController.getTargetEntity();
            if (q instanceof Player) {
                if (q.entityId == player.entityId) {
                    CameraController.setTargetEntity(p);
                }
            }

            return p;
        }

        public void applyToPlayer(Player p) {
            p.playerIndex = savedPlayerId;
            p.sortKey = savedHealth;
            // A set spawnPoint takes priority over the saved position.
            if (spawnPoint == null) {
                p.position.set(savedPosition);

            } else {
                p.position.set(spawnPoint);
            }
            if (playerMapInfo != null)
                p.mapInfo = playerMapInfo;

            p.moveDirection = savedDepth;
            p.setFlagO(savedFlagO);
            p.setFlagP(savedFlagP);
            // The new player is set as its own gameObject.
            p.gameObject=p;
            p.direction = savedDirection;
            p.parent = parentEntity;
            if (childEntities != null)
                p.addChildren(childEntities);
            // A child held by a bone of the old body (the plane's gun) takes the same bone of the new one, where it has it.
            for (int i = 0; childEntities != null && i < childEntities.size(); i++) {
                Entity child = childEntities.get(i);
                Bone bone = child.parentBone == null ? null : p.animation.skeleton.skeleton.findBone(child.parentBone.getData().getName());
                if (bone != null)
                    child.parentBone = bone;
            }
            // Each saved drone is given to the new player as owner; the contains check stops a
            // drone from being added twice.
            for (int i = 0; i < getTransferInfo(PlayerManager.this).drones.size(); i++) {
                Drone dr = getTransferInfo(PlayerManager.this).drones.get(i);
                dr.setOwner(p);
                if (!p.drones.contains(dr))
                    p.addDrone(dr);
            }
            p.slowMoVisuals = savedVisuals;
            // The slow-motion visuals, where the player has them (nothing builds them yet), follow the new player.
            if (p.slowMoVisuals != null)
                p.slowMoVisuals.setTarget(p);
            p.transferFlag = wcFlag;
            // The controller listener is bound to the new player before input is unblocked.
            ControllerManager.setListener(p, p.playerIndex);
            ControllerManager.unblockInput();

        }

        /**
         * Resets fields to -1, null or false; savedPlayerId, parentEntity and savedVisuals keep
         * their values. transferState -1 makes applyTransfer do nothing until a state is set
         * again.
         */
        public void clear() {
            layerBIndex = -1;
            layerFIndex = -1;
            savedFlagO = false;
            savedFlagP = false;
            savedDirection = -1;
            savedPosition = null;
            savedHealth = -1;
            savedDepth = -1;
            sourceEntity = null;
            sourceIndex = -1;
            hasExtra = false;
            hasSpecial = false;
            playerMapInfo = null;
            spawnPoint = null;
            transferState = -1;
            drones = null;
            childEntities = null;
            player = null;
            switches = null;
            wcFlag = false;
        }
    }
}
