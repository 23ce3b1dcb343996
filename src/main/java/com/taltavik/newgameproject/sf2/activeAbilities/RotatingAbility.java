/*
 * The base class for abilities that ride on the player's centre bone. The constructor loads the
 * power-up assets, builds the skeleton and a Spine collision, and then calls setup, which
 * subclasses override to choose the animation, layer and base scale; that scale is saved as
 * setupScale. Each frame updateMovement moves the ability onto the bone, sorts it one above the
 * player, and scales it by setupScale times the bone's x-scale.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class RotatingAbility extends GameObject {
    public RotatingAbility(int typeId) {
        super(typeId);
        BitmapCacher.loadAbilityPowerUps();

        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        collision = new CollisionSpine(animation.skeleton.skeleton);

        // setup runs inside this super constructor, before the subclass field initialisers, so an
        // override sees the subclass instance fields at their default values.
        setup();
        setupScale = getScaleX();
    }

    private float setupScale;

    public void setup() {

    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {

    }

    @Override
    public void handleIntEvent(int trackIndex) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        // The root bone takes the scale from the previous frame, because setScale runs below. For
        // example, with setupScale 2 and a bone x-scale of 1.5, the next frame uses 3.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        sortKey = ViewGameplay.playerQuery.getPlayer().sortKey + 1;
        this.position.x = ViewGameplay.playerQuery.getPlayer().centerBone.getWorldX();
        this.position.y = ViewGameplay.playerQuery.getPlayer().centerBone.getWorldY();
        // The scale is the one set in setup() times the current centre bone scale.
        setScale(setupScale* ViewGameplay.playerQuery.getPlayer().centerBone.getScaleX());
        animation.update();
        collision.updateFromSprite();
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeletonAt(g, animation.skeleton.skeleton, cameraOffset);
        collision.draw(g, cameraOffset);
    }
}
