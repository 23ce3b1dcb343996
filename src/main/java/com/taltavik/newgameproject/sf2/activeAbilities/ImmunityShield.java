/*
 * A shield that follows the player, turns on and off in a cycle, and makes the player invincible
 * while it is on. Timers and animation events take turns: cooldown expiry grants invincibility and
 * plays shield_on; the end of shield_on starts activeTimer; activeTimer expiry restores the saved
 * invincibility and plays shield_off; the end of shield_off restarts the cooldown. Both timers are
 * static, so durations set through the setters apply to every instance.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ImmunityShield extends RotatingAbility {

    public boolean shieldOn = false;
    public boolean savedPlayerShield;


    public static Timer activeTimer = new Timer(5); //time for which the shield is on
    public static Timer cooldownTimer = new Timer(5); //time for which shield is off and ready to be used

    /**
     * Each constructor call sets this, so it holds the most recently built shield until
     * clearInstance runs.
     */
    public static ImmunityShield instance = null;

    public static final int shieldOnId = PlatformService.stringToId("shield_on");
    public static final int shieldOffId = PlatformService.stringToId("shield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("shield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("shield_offIdle");

    public ImmunityShield() {
        super(365);
        instance = this;
    }

    public static ImmunityShield getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void updateMovement() {
        super.updateMovement();

        if (activeTimer.update()) {
            shieldOn = false;
            // This restores the invincibility the player had before the shield turned on, so
            // invincibility from another source is not cancelled.
            ViewGameplay.playerQuery.getPlayer().isInvincible=savedPlayerShield;
            activeTimer.stop();
            animation.play(shieldOffId, false, 1);
        }

        if (cooldownTimer.update()) {
            shieldOn = true;
            // The old value must be saved before it is forced to true. If these lines were
            // swapped, true would be saved and the player would stay invincible after the shield
            // turns off.
            savedPlayerShield=ViewGameplay.playerQuery.getPlayer().isInvincible;
            ViewGameplay.playerQuery.getPlayer().isInvincible=true;
            cooldownTimer.stop();
            animation.play(shieldOnId, false, 1);
        }
    }

    @Override
    public void setup() {
        animation.play(shieldOffIdleId, false, -1);
        collision.setLayer("playerLayer");
        setScale(2f);
        positionZ = ViewGameplay.playerQuery.getPlayer().getAbilityRotation();
        ViewGameplay.playerQuery.getPlayer().setAbilityRotation(positionZ);
        // The shield starts off, so a full cooldown has to pass before it first turns on.
        cooldownTimer.start();
    }


    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleIntEvent(int trackIndex) {
        // The ids are animation-name ids. Each idle animation loops (-1) until the next timer
        // expiry plays a transition.
        if (trackIndex == shieldOnId) {
            activeTimer.start();
            animation.play(shieldOnIdleId, false, -1);
        } else if (trackIndex == shieldOffId) {
            cooldownTimer.start();
            animation.play(shieldOffIdleId, false, -1);
        }
    }

    public void setCooldownDuration(float f)
    {
       cooldownTimer.setDuration(f);
    }

    public void setActiveDuration(float f)
    {
        activeTimer.setDuration(f);
    }
}
