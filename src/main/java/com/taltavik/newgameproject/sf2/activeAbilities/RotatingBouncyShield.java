/*
 * A shield that follows the player and reflects some bullets while it is on. It starts on: setup
 * starts activeTimer and plays the on animation. When activeTimer expires the shield turns off and
 * plays the off animation, whose end starts the cooldown; when the cooldown expires the shield
 * turns on, and the end of the on animation starts activeTimer again. Blocked input forces the
 * shield off. The timers are static and shared by all instances.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingBouncyShield extends RotatingAbility {

    /**
     * setup runs from the super constructor before this initialiser, and this line then sets
     * shieldOn to true.
     */
    public boolean shieldOn = true;
    public static RotatingBouncyShield instance = null;

    public static Timer activeTimer = new Timer(5); //time for which the shield is on
    public static Timer cooldownTimer = new Timer(5); //time for which shield is off and ready to be used

    public static final int shieldOnId = PlatformService.stringToId("rotatingBouncyShield_on");
    public static final int shieldOffId = PlatformService.stringToId("rotatingBouncyShield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("rotatingBouncyShield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("rotatingBouncyShield_offIdle");

    public RotatingBouncyShield() {
        super(364);
        instance = this;
    }

    public static RotatingBouncyShield getInstance() {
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
        // This check runs after the timers, so blocked input overrides an activation made in the
        // same frame. Because shieldOn turns false, the off animation is not replayed on the
        // following frames.
        if (ViewGameplay.inputBlocked && shieldOn) {
            deactivateShield();
        }
    }

    @Override
    public void setup() {
        // activeTimer is started here and also by the shield_on event in handleIntEvent.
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
        // Only type-610 objects with a positive offset.y are reflected, and the cast requires each
        // such object to be a CustomBullet.
        if (gameObject.typeId == 610 && shieldOn && gameObject.offset.y > 0) {
            ((CustomBullet) gameObject).reflectBack();
        }
        return false;
    }

    @Override
    public void handleIntEvent(int trackIndex) {
        // The timer periods begin when the transition animations end, not when they start.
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
