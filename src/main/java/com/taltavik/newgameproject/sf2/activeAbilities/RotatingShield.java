/*
 * Runs a shield that cycles between on and off. setup starts the on timer and plays the on
 * animation. When the on timer fires, the shield deactivates and plays its off animation; that
 * animation's end starts the off timer, and when that timer fires the shield reactivates. The
 * shield deals damage on contact only while active. The latest constructed shield is kept in a
 * static instance, and both timers are static, so every shield shares them.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingShield extends RotatingAbility {
    /**
     * Each constructor call sets this, so it refers to the most recently created shield until
     * clearInstance runs.
     */
    public static RotatingShield instance = null;

    public RotatingShield() {
        super(363);
        instance = this;
    }

    public static RotatingShield getInstance() {
        return instance;
    }
    public static boolean hasInstance(){
        return instance!=null;
    }
    public static void clearInstance(){
        instance=null;
    }
    //region Shield
    public static Timer shieldOnTimer = new Timer(5f);
    public static Timer shieldOffTimer = new Timer(5f);
    public static final int ANIM_ON = PlatformService.stringToId("rotatingShield_on");
    public static final int ANIM_OFF = PlatformService.stringToId("rotatingShield_off");
    public static final int ANIM_ON_IDLE = PlatformService.stringToId("rotatingShield_onIdle");
    public static final int ANIM_OFF_IDLE = PlatformService.stringToId("rotatingShield_offIdle");
    public boolean active = true;
    @Override
    public void updateMovement() {
        super.updateMovement();
        if (shieldOnTimer.tickFrame()) {
            deactivateShield();
        }
        if (shieldOffTimer.tickFrame()) {
            activateShield();
        }
        // Runs every frame after the timer checks, so the shield turns off whenever abilities are
        // disabled, even if a timer has just reactivated it.
        if (ViewGameplay.abilitiesDisabled && active) {
            deactivateShield();
        }
    }

    @Override
    public void setup() {
        shieldOnTimer.start();
        animation.play(ANIM_ON,false,1);
        collision.setLayer("playerLayer");
        setScale(2f);
        // The shield takes the player's current rotation, so both share the
        // same value.
        positionZ=ViewGameplay.playerManager.getPlayer().getBodyRotation();
        ViewGameplay.playerManager.getPlayer().setBodyRotation(positionZ);
    }

    public final void activateShield() {
        active = true;
        shieldOffTimer.stop();
        animation.play(ANIM_ON,false,1);
    }

    public final void deactivateShield() {
        active = false;
        shieldOnTimer.stop();
        animation.play(ANIM_OFF,false,1);
    }

    @Override
    public boolean isCollidingWith(GameObject otherObject) {
        // Deals 999 damage to objects whose typeId is 610, but only while active. It always
        // returns false, so the caller never sees a collision.
        if(otherObject.typeId==610 && active)otherObject.receiveDamage(this,999f);
        return false;
    }

    @Override
    public void onAnimationEnd(int animID) {
        // The idle animations use loop count -1, which setLoopingByName in this code uses for
        // looping. The next on/off switch therefore comes from the timers, not from an animation
        // end.
        if(animID==ANIM_ON){
            shieldOnTimer.start();
            animation.play(ANIM_ON_IDLE,false,-1);
        }
        else if(animID==ANIM_OFF){
            shieldOffTimer.start();
            animation.play(ANIM_OFF_IDLE,false,-1);
        }
    }

    //endregion
    public void setOffDuration(float v){
        shieldOffTimer.setDurationSeconds(v);
    }
    public void setOnDuration(float v){
        shieldOnTimer.setDurationSeconds(v);
    }
}
