/*
 * Drives a libGDX AnimationController behind the Spine skeleton interface, with animation ids
 * converted to names through PlatformService. setAnimation looks up the mix value for the
 * current-to-next pair in mixingTable. It either crossfades with AnimationController.animate,
 * using that value as the transition time, or switches at once. Before each switch, the fired
 * flags of the outgoing animation's events are cleared. Within this class, animation time advances
 * only in isPaused, which Model3DSkeletonAnimation.update polls.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Model3DSkeleton extends SpineSkeleton implements AnimationController.AnimationListener {
    public ModelInstance transformHolder;
    public MixingTable mixingTable;
    public AnimationController.AnimationDesc currentAnimation;
    public DictionaryKeyValue<String,Event3D[]> eventsByAnimation;
    public MixingTableKey reusableKey;
    public AnimationController animationController;
    public Skeleton3D skeleton3D;
    public static Vector3 tmpVector= new Vector3();
    @Override
    public void setSpeed(float speed) {
    }
    @Override
    public float getSpeed(){
        // currentAnimation stays null until the first animation is set, so this throws before
        // then.
        if(currentAnimation==null)throw new RuntimeException("Anim must be set before calling this...");
        return currentAnimation.speed;
    }
    @Override
    public void setLoopingByName(String name, boolean looping) {
        // -1 loops forever and 1 plays once. This goes straight to setAnimationByName, so no
        // mixing applies.
        setAnimationByName(name,looping?-1:1);
    }
    @Override
    public void setLooping(int name, boolean looping) {
        int loopCount=(looping?-1:1);
        setAnimationByName(PlatformService.idToString(name),loopCount);
    }


    @Override
    public void setMixById(int fromAnimation, int toAnimation, float mix) {
        if(fromAnimation==-1 || toAnimation==-1)throw new RuntimeException("Animation cannot be -1..."+fromAnimation+"...."+toAnimation);

        // Uses a fresh key for each entry, because the stored key must not be reusableKey, which
        // setAnimation overwrites on every call.
        MixingTableKey key = new MixingTableKey();
        key.fromId=fromAnimation;
        key.toId=toAnimation;
        mixingTable.setWeight(key,mix);
    }

    @Override
    public void setMixByName(String fromAnimation, String toAnimation, float mix) {
        if(fromAnimation==null || toAnimation==null)throw new RuntimeException("Animation cannot be null..."+fromAnimation+"...."+toAnimation);

        MixingTableKey key = new MixingTableKey();
        key.fromId=PlatformService.stringToId(fromAnimation);
        key.toId=PlatformService.stringToId(toAnimation);
        mixingTable.setWeight(key,mix);
    }
    @Override
    public void setAnimationMix(int from, int to, float mix){
        // Unlike setMixById, -1 ids are ignored here instead of causing an exception.
        if(from==-1 || to==-1)return;

        MixingTableKey key = new MixingTableKey();
        key.fromId=from;
        key.toId=to;
        mixingTable.setWeight(key,mix);
    }
    @Override
    public void setAnimation(int name,int loopCount){
        // reusableKey avoids an allocation per switch. animation still holds the previous id here,
        // so the lookup is previous-to-next. Example: a mix of 0.2 set for a pair crossfades over
        // 0.2 seconds, while an unset pair gets defaultWeight and, at 0, switches at once.
        reusableKey.fromId=animation;
        reusableKey.toId=name;
        float weight = mixingTable.getWeight(reusableKey);
        animation=name;
        this.loopCount=loopCount;
        if(weight>0f){
            setAnimationMixed(PlatformService.idToString(name),loopCount,weight);
        }
        else{
            setAnimationByName(PlatformService.idToString(name),loopCount);
        }

    }
    public void clearEventFlags(){

        if(eventsByAnimation==null)return;
        if(currentAnimation==null)return;
        // Events are stored under the animation's name, which is the libGDX Animation id.
        Event3D[] events = eventsByAnimation.get(currentAnimation.animation.id);
        if(events==null)return;
        int len=events.length;
        for(int i=0;i<len;i++){
            events[i].fired=false;
        }
    }
    @Override
    public void setAnimationByName(String name, int loopCount) {
        clearEventFlags();
        if(name==null)
            throw new IllegalArgumentException("animation not found!!!: " + name);

        currentAnimation=animationController.setAnimation(name,loopCount,this);
    }
    public void setAnimationMixed(String name, int loopCount,float mix) {
        clearEventFlags();
        if(name==null)
            throw new IllegalArgumentException("animation not found!!!: " + name);

        // animate blends from the playing animation into the new one over mix seconds.
        currentAnimation=animationController.animate(name,loopCount,this,mix);
    }
    public float getSkeletonWidth(){
        // Fixed values. Model3DSkeletonAnimation swaps them: the width is its height.
        return 100f;
    }
    public float getSkeletonHeight(){
        return 100f;
    }
    @Override
    public void onAnimationChanged(int animationId, int trackIndex) {
    }

    @Override
    public boolean isPaused() {
        // Recomputes the node transforms, then advances the controller by one 60 Hz frame, so each
        // call moves the animation forward.
        skeleton3D.updateWorldTransform();
        animationController.update(0.016666668F);
        return animationController.paused;
    }

    @Override
    public void update() {
    }

    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
    }


}
