/*
 * Animation front end for Model3DSkeleton. play forwards ids to the skeleton, and update rebuilds
 * the model transform from the owner and reports the end of each non-looping animation.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Animation;

public class Model3DSkeletonAnimation extends Animation {
    @Override
    public void setState(int toSet){
        loopCount= toSet;
        skeleton.loopCount= toSet;
    }
    @Override
    public void deallocate(){
        //ignore for 3d models
    }
    @Override
    public int getAnimationHeight(){
        return (int) ((Model3DSkeleton)skeleton).getSkeletonWidth();
    }
    @Override
    public int getAnimationWidth(){
        return (int) ((Model3DSkeleton)skeleton).getSkeletonHeight();
    }
    @Override
    public void play(int animIdentifier, boolean resetState,int loopCount){
        // Replaying the current id without resetState leaves it running and keeps the old loop
        // count.
        if(currentAnimationId!=animIdentifier || resetState) {
            skeleton.setAnimation(animIdentifier,loopCount);
            this.loopCount = loopCount;
        }

        currentAnimationId=animIdentifier;
    }
    @Override
    public void update(){
        ((Model3DSkeleton)skeleton).transformHolder.transform.setToTranslation(owner.position.x,
                owner.position.y,
                owner.position.z);
        ((Model3DSkeleton)skeleton).transformHolder.transform.rotate(1f,0,0,owner.rotationX);
        ((Model3DSkeleton)skeleton).transformHolder.transform.rotate(0,1f,0,owner.rotationY);
        ((Model3DSkeleton)skeleton).transformHolder.transform.rotate(0,0,1f,owner.positionZ);
        ((Model3DSkeleton)skeleton).transformHolder.transform.scale(owner.getScaleX(), owner.getScaleY(), owner.getScaleZ());


        // The transform above is built in this order: translate, rotate about X, Y and Z
        // (positionZ as the Z angle), then scale. isPaused then advances the animation one frame.
        // The end callback fires on every update that finds the controller paused with a loop
        // count other than -1.
        if(skeleton.isPaused() && loopCount>-1){
            owner.onAnimationEnd(currentAnimationId);
        }




    }
}
