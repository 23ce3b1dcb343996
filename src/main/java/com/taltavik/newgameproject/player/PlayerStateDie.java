/*
 * Runs the player's death sequence as state 8. The manager fills killer, deathType and keepCamera
 * through setDeathInfo before switching here, and enter reads them to pick a death animation, set
 * the fall-back direction and optionally suspend the camera. update then waits on a 1.2 respawn
 * timer advanced by the player's animation speed, respawns the player once and toggles the
 * machine-gun drone. update always returns null.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract {

    /**
     * Entity that caused the death, or null; it decides the fall-back direction and whether
     * playKillerAnimation is used. exit disposes it, while onExit only drops the reference.
     */
    public Entity killer;
    /**
     * Death kind set by setDeathInfo: 3 always falls back, 2 picks an explosion animation, and
     * other values use the normal or killer-based choice.
     */
    public int deathType;
    /**
     * Keeps the death sound to one play per death; enter clears it and onAnimEvent sets it.
     */
    public boolean dieSoundPlayed;
    /**
     * When true, enter suspends the camera if it is not suspended yet and marks the player as the
     * one that suspended it.
     */
    public boolean keepCamera;
    /**
     * Created once and restarted by each enter, so every death waits the same span before
     * respawning.
     */
    public Timer respawnTimer;

    public PlayerStateDie(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 8;
        respawnTimer = new Timer(1.2F);
    }

    @Override
    public void exit() {
        // shares the guard flag with PlayerStateMoveAbstract
        if (exiting) {
            return;
        }
        // This guard stops a re-entrant exit from disposing the killer twice. Because this class
        // declares no exiting field of its own, the flag is shared with the base exit, so it is
        // cleared before super.exit is called.
        exiting = true;
        if (killer != null) {
            killer.disposeFields();
        }
        killer = null;
        exiting = false;
        super.exit();
    }

    @Override
    public void enter(PlayerState prevState) {

        player.onDeath();
        dieSoundPlayed = false;
        player.currentHP = 0;
        // playDeathAnimation reads killer and deathType, so setDeathInfo must run before this
        // state is entered.
        playDeathAnimation();
        // Dropping a held object also sets fireBlastBoost; with nothing held the flag is left as
        // it was.
        if (player.heldObject != null) {
            player.dropHeldObject();
            player.fireBlastBoost = true;
        }
        // Horizontal motion is zeroed first; only a fall-back death below gives the body a speed.
        moveSpeed = 0;
        player.offset.x = 0;
        smoothing = 0.05f;
        respawnTimer.start();

        // Checked after playDeathAnimation has set the animation, so this branch runs whether the
        // fall-back came from deathType 3 or from the random pick in playKillerAnimation.
        if (player.animation.currentAnimationId == player.constants.DIE_FALL_BACK) {
            // The player takes the killer's direction and moves the opposite way: a killer with
            // spawnDirection 1 leaves spawnDirection 1 and moveDirection -1, with offset.x at the
            // fixed die speed.
            player.spawnDirection = getKillerDirection(killer);
            player.moveDirection = -player.spawnDirection;
            player.offset.x = Player.dieSpeed;
            moveSpeed = 0;
        }

        if (keepCamera && !CameraController.isSuspended()) {
            player.cameraSuspended = true;
            CameraController.suspend();
        }

        logDieEvent();
    }

    /**
     * With no killer this returns the opposite of the player's current moveDirection; a destroyed
     * killer gives the sign of its horizontal offset; a live one must be a GameObject, since its
     * spawnDirection is read through a cast.
     */
    public final int getKillerDirection(Entity killer) {
        if (killer == null) {
            return -player.moveDirection;
        }
        if (killer.destroyed) {
            return Utility.sign(killer.offset.x);
        } else {
            return ((GameObject) killer).spawnDirection;
        }
    }

    /**
     * Sends a PlayerDie analytics event with lives, level id (only when a level is current),
     * unlocked level and position; any exception is caught and printed so a failed log does not
     * stop the death.
     */
    public final void logDieEvent() {
        try {
            DictionaryKeyValue values = new DictionaryKeyValue();
            values.put("lives", "" + PlayerProfile.getLives());

            if (LevelInfo.getCurrentLevel() != null) {
                values.put("level", "" + LevelInfo.getCurrentLevel().getId());
            }

            values.put("unlockedLevel", LevelInfo.getMaxLevelIndex());
            values.put("playerPosition", player.position);

            AnalyticsManager.logEvent("PlayerDie", values, false);

        } catch (Exception ex) {
            try {
                Debug.print("Error while logging event");
            } catch (Exception e) {
                Debug.print("Error While Creating Analytics Die Event");
            }
        }
    }

    public PlayerState getNextState() {
        return null;
    }

    @Override
    public void onExit(PlayerState nextState) {
        killer = null;
    }

    @Override
    public PlayerState update() {
        // advance is fed the animation speed, so a slower player stretches the wait; stop makes
        // the respawn below run only once per death.
        if (respawnTimer.advance(player.animationSpeed)) {
            respawnTimer.stop();
            player.hiddenForRespawn = true;
            player.respawn(Respawner.findRespawnInfo(player));
            // When toggleDrone returns a drone it is cast to MachineGunDrone and given 150 ammo; a
            // null result skips this.
            Drone d = MachineGunDrone.toggleDrone(player);
            if (d != null) {
                MachineGunDrone dd = (MachineGunDrone) d;
                dd.setAmmo(150);
            }
            player.animation.updateFrame();
        }

        return getNextState();
    }

    @Override
    public void onAnimEvent(int eventId, float frameId, String name) {
        // Event 169 plays a sound picked by randomRange(361, 363); the flag stops repeats of the
        // event within the same death.
        if (eventId == 169 && !dieSoundPlayed) {
            dieSoundPlayed = true;
            SoundManager.playSound(PlatformService.randomRange(361, 363), false);
        }
    }

    /**
     * Must be called before the manager switches to this state, since enter and playDeathAnimation
     * read these fields.
     */
    public void setDeathInfo(Entity killer, int deathType, boolean keepCamera) {
        this.killer = killer;
        this.deathType = deathType;
        this.keepCamera = keepCamera;
    }

    /**
     * deathType 3 wins over everything, a killer comes next, then deathType 2, else the normal
     * death. When shooting was stopped, two extra frame updates and a weapon animation reset run
     * after the new animation is set.
     */
    public void playDeathAnimation() {
        player.clearEffects();
        boolean wasShooting = false;
        if (player.isShooting()) {
            wasShooting = true;
            player.stopShooting();
        }

        if (deathType == 3) {
            player.animation.setAnimation(player.constants.DIE_FALL_BACK, false, 1);
        } else if (killer != null) {
            playKillerAnimation();
        } else if (deathType == 2) {
            int gunType = PlatformService.randomInt(2);
            if (gunType == 1) {
                player.animation.setAnimation(player.constants.DIE_EXPLOSION, false, 1);
            } else {
                player.animation.setAnimation(player.constants.DIE_EXPLOSION_ALT, false, 1);
            }
        } else {
            player.animation.setAnimation(player.constants.DIE_NORMAL, false, 1);
        }

        if (wasShooting) {
            player.animation.updateFrame();
            player.animation.updateFrame();
            player.weapon.resetAnimation();
        }

    }

    /**
     * Coin flip on randomInt(2): a result of 1 gives the alternate explosion for deathType 2 or
     * the normal death; any other result gives the plain explosion for deathType 2 or the
     * fall-back death, which enter then turns toward the killer.
     */
    public final void playKillerAnimation() {
        int gunType = PlatformService.randomInt(2);
        if (gunType == 1) {
            if (deathType == 2) {
                player.animation.setAnimation(player.constants.DIE_EXPLOSION_ALT, false, 1);
            } else {
                player.animation.setAnimation(player.constants.DIE_NORMAL, false, 1);
            }
        } else {
            if (deathType == 2) {
                player.animation.setAnimation(player.constants.DIE_EXPLOSION, false, 1);
            } else {
                player.animation.setAnimation(player.constants.DIE_FALL_BACK, false, 1);
            }
        }
    }

    @Override
    public void onAnimComplete(int eventId) {
    }

    @Override
    public void handleInput() {
    }

    @Override
    public void resetSpeed() {
    }
}
