/*
 * Follows a target entity and starts a slow-motion animation when its timer fires. While visible
 * it copies the target's position each movement update and, on each render, hands its animation
 * and a countdown text to SlowMoDrawOrder instead of drawing itself. An int event equal to
 * drawOrderIndex or slowMoEventId hides it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.SoundManager;

public class SlowMoVisuals extends Entity {
    public int dummyIndex;
    public int drawOrderIndex;
    public boolean slowMoVisible;
    public boolean wasActive;
    public Entity target;
    public int slowMoEventId;
    /**
     * Must be assigned before the first updateMovement, which calls tickFrame on it.
     */
    public Timer slowMoTimer;
    public SlowMoDrawInfo drawInfo;

    @Override
    public boolean isVisibleIn(Rect screenRect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        return true;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateMovement() {

        if(slowMoTimer.tickFrame()){
            activateSlowMo();
            slowMoTimer.stop();
        }
        // Hidden visuals neither follow the target nor advance the animation.
        if(slowMoVisible){
            position.copyFrom(target.position);
            animation.update();
        }
    }

    public void activateSlowMo(){
        // Swaps one sound for another, then silences the skeleton's own sounds after switching the
        // animation.
        SoundManager.stopSound(383);
        SoundManager.playSound(384,false);
        wasActive = true;
        animation.play(slowMoEventId,false,1);
        animation.skeleton.stopAllSounds();
    }

    @Override
    public void handleIntEvent(int event) {
        if(event == drawOrderIndex) slowMoVisible = false;
        else if(event == slowMoEventId) {
            slowMoVisible = false;
        }
    }

    public void deactivateSlowMo(boolean state){
        // Acts only while hidden; wasActive takes the given flag.
        if(!slowMoVisible) {
            wasActive = state;
            animation.play(slowMoEventId,false,1);
            slowMoTimer.stop();
            SoundManager.stopSound(383);
        }
    }

    @Override
    public void handleAnimationEventData(int event, float frame, String String) {
        if(event == 101){
            if(wasActive){

            }
        }

    }

    public void setTarget(Entity target){
        this.target = target;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 Switch, String attributeName, float value) {
        switch (attributeName) {
            case "drawOrder": {
                this.position.z = this.sortKey = value;
            }break;
        }
    }

    @Override
    public void onSwitchMessageString(Switch_v2 Switch, String attributeName, String value) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point point) {
        if (slowMoVisible) {

            // Remaining time is duration minus elapsed, e.g. 3 - 1.257 = 1.743, rounded to two
            // places by Utility.roundToPlaces.
            this.drawInfo.text = "slowMo: " + Utility.roundToPlaces(this.slowMoTimer.getDurationSeconds() - this.slowMoTimer.getElapsedSeconds(), 2);

            // The same drawInfo object is queued on each render, so it holds the latest values
            // when drawn.
            this.drawInfo.animation = animation;
            // Text shows only while the current animation id is drawOrderIndex or dummyIndex.
            this.drawInfo.showText = (animation.currentAnimationId == drawOrderIndex || animation.currentAnimationId == dummyIndex);

            // Without a SlowMoDrawOrder instance nothing is drawn for this entity.
            if (SlowMoDrawOrder.instance != null) {
                SlowMoDrawOrder.instance.addDrawInfo(this.drawInfo);
            }
        }
    }
}
