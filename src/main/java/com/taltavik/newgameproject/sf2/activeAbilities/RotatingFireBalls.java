package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * Orbs that damage any visible object they touch by the current damage value.
 */
public class RotatingFireBalls extends RotatingAbility {

    public static RotatingFireBalls instance = null;

    public RotatingFireBalls() {
        super(363);
        instance = this;
    }

    public static RotatingFireBalls getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void setup() {
        int orbsId = PlatformService.stringToId("flameOrbs");
        animation.play(orbsId, false, -1);
        collision.setLayer("playerLayer");
        // The ability sits at the player's zero offset in depth, and the player is told this
        // value.
        positionZ = ViewGameplay.playerQuery.getPlayer().getAbilityRotation();
        ViewGameplay.playerQuery.getPlayer().setAbilityRotation(positionZ);
        setScale(2f);
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        if (gameObject.visible) {
            gameObject.receiveDamage(this, damage);
        }
        return false;
    }

    /**
     * Set from the attribute "orbScale"; for example, setOrbDamage(3) gives 3 damage per contact.
     */
    public void setOrbDamage(float scale) {
        damage = scale;
    }
}
