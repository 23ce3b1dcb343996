/*
 * Wraps a Spine skeleton as a game entity that only animates and draws. The constructor builds the
 * animation from the given resources and looks up the "fire" and "bullet" bones. updateMovement
 * advances the animation each frame, and renderSelf draws the skeleton at the camera point.
 * fireVfxData is created only when a fire bone exists, while particleEffect is assigned from
 * outside and released by reset.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpAnimation extends Entity{
    public final Bone bulletBone;
    public final Bone fireBone;
    public VFXData fireVfxData;
    public ParticleFX particleEffect;


    public PowerUpAnimation(SkeletonResources skeletonResources) {
        animation = new SkeletonAnimation(this, skeletonResources);
        fireBone = animation.skeleton.skeleton.findBone("fire");
        // findBone returns null for a missing bone, so skeletons without a "fire" bone leave
        // fireVfxData null.
        if(fireBone != null) {
            fireVfxData = VFXData.createAdditiveSpine("timelineFX/charge/fireGunDeco");
        }
        bulletBone = animation.skeleton.skeleton.findBone("bullet");
    }


    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        animation.update();
    }

    public int getCurrentAnimationId(){
        return animation.currentAnimationId;
    }

    public void playAnimation(int animIndex, boolean isFullBody2){
        // The animation plays without looping; the third argument is -1 when isFullBody2 is true
        // and 1 otherwise.
        animation.play(animIndex, false, isFullBody2 ? -1 : 1);
    }

    @Override
    public void reset() {
        // The timeline is stopped before the reference is dropped, so no effect keeps running
        // after reset; a second reset does nothing because the field is already null.
        if (particleEffect != null){
            particleEffect.markInitialized();
            particleEffect.stopTimeline();
            particleEffect = null;
        }
    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data){

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPoint);
    }

    public void setFlipped(boolean isFlipped2) {
        animation.skeleton.updateSkeleton = isFlipped2;
    }
}
