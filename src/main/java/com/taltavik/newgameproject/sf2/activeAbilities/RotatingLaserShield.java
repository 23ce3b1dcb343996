/*
 * A shield that follows the player and, while on, deals 999 damage to every type-610 object it
 * touches. It uses the same on/off cycle as RotatingBouncyShield: static active and cooldown
 * timers, with each timer started when the matching transition animation ends. It begins in the on
 * state, and blocked input forces it off.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingLaserShield extends RotatingAbility {

    /**
     * setup runs from the super constructor before this initialiser, which then sets shieldOn to
     * true.
     */
    public boolean shieldOn=true;
    public static RotatingLaserShield instance = null;

    public static Timer activeTimer = new Timer(5); //time for which the shield is on
    public static Timer cooldownTimer = new Timer(5); //time for which shield is off and ready to be used

    public static final int shieldOnId = PlatformService.stringToId("rotatingLaserShield_on");
    public static final int shieldOffId = PlatformService.stringToId("rotatingLaserShield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("rotatingLaserShield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("rotatingLaserShield_offIdle");

    public RotatingLaserShield() {
        // This is the same type id that RotatingBouncyShield passes.
        super(364);
        instance = this;
    }

    public static RotatingLaserShield getInstance() {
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
            deactivateShield();
        }

        if (cooldownTimer.update()) {
            activateShield();
        }
        // This runs after the timer checks, so blocked input overrides an activation in the same
        // frame; once shieldOn is false, the off animation is not replayed.
        if (ViewGameplay.inputBlocked && shieldOn) {
            deactivateShield();
        }
    }

    @Override
    public void setup() {
        activeTimer.start();
        animation.play(shieldOnId, false, 1);
        collision.setLayer("playerLayer");
        setScale(2f);
        positionZ = ViewGameplay.playerQuery.getPlayer().getAbilityRotation();
        ViewGameplay.playerQuery.getPlayer().setAbilityRotation(positionZ);
    }

    public final void activateShield() {
        shieldOn = true;
        cooldownTimer.stop();
        animation.play(shieldOnId, false, 1);
    }

    public final void deactivateShield() {
        shieldOn = false;
        activeTimer.stop();
        animation.play(shieldOffId, false, 1);
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
         // Unlike the bouncy shield, this does not check the bullet's direction; any type-610
         // object is hit while the shield is on.
         if (gameObject.typeId == 610 && shieldOn) {
            gameObject.receiveDamage(this, 999);
        }
        return false;
    }

    @Override
    public void handleIntEvent(int trackIndex) {
        // activeTimer restarts here at the end of shield_on, and the cooldown at the end of
        // shield_off.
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
