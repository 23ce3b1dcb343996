/*
 * Draws a beam from a start object to a moving end point that closes in on the end object a little
 * more each frame. setupBolt prepares the bolt for a target pair, updateMovement moves the point
 * and decides when the bolt ends, and renderSelf stretches the current laser frame between the two
 * points. Impact effects follow both ends until the bolt is finished. Damage is dealt to the end
 * object in reset rather than on arrival.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * A beam drawn from startObject toward a point that moves toward endObject. Each bolt has its own
 * finished flag.
 */
public class LightingBoltWithLerp extends GameObject {
    public boolean finished;
    public GameObject startObject;
    public GameObject endObject;
    public Entity startEffect;
    public Entity endEffect;
    public Point currentPoint;
    public boolean isRemoving=false;
    public Timer arrivalTimer=new Timer(0.5f);
    public float lerpProgress=0.1f;
    public VFXData impactData;


    /**
     * Damage defaults to 999, collisions go to the "ignoreCollisions" layer, and the sort key is
     * set 0.1 below the player's. That last step needs a player to already exist.
     */
    public LightingBoltWithLerp(){
        super(863);
        typeId=863;
        this.locked=false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();
        damage = 999;
        animation=BitmapCacher.laserAnimations.get("thunder2");
        impactData = VFXData.createAdditiveSpine("impact_blue1");
        collision = new CollisionAABB(this);
        collision.setLayer("ignoreCollisions");

        finished=false;
        sortKey = ViewGameplay.playerQuery.getPlayer().sortKey - 0.1f;
        setScale(0.5f);
    }

    @Override
    public void updateLogic() {}

    /**
     * The point moves by a growing fraction of the remaining gap each frame. With a starting lerp
     * of 0.1, the first frame uses 0.106 and covers 10.6% of the distance. Once the point is
     * within 75 units, the arrival timer starts, and removal follows when it fires. Effects and
     * animation stop once the bolt is finished.
     */
    @Override
    public void updateMovement() {
        if (lerpProgress > 1){
            lerpProgress = 1;
        }
        lerpProgress += 0.006f;
        currentPoint.x=Utility.lerp(currentPoint.x,endObject.position.x,lerpProgress);
        currentPoint.y=Utility.lerp(currentPoint.y,endObject.position.y,lerpProgress);

        if (Utility.pointDistance(currentPoint,endObject.position)<75 &&!arrivalTimer.isRunning()){
            arrivalTimer.start();
        }
        if ( arrivalTimer.tickFrame()){
            arrivalTimer.stop();
            setRemove(true);
        }

        if (startObject == null || endObject == null){
            finished=true;
            setRemove(true);
        }
        if (startObject.currentHP<=0&&endObject.currentHP<=0){
            finished=true;
            setRemove(true);
        }else if (endObject.isRemoved()){
            finished=true;
            setRemove(true);
        }
        if (finished){return;}
        updateEffects();
        animation.update();
    }

    /**
     * The start effect follows the start object, but the end effect follows the moving point
     * rather than the end object after it is spawned.
     */
    public void updateEffects(){
        if(startObject==null||endObject==null){
            return;
        }
        if(startEffect==null){
            startEffect=VFXData.spawnAtCoords(impactData,startObject.position.x,startObject.position.y,false,-1,0,
                    getScaleY() *2,false,this,false,null);
        }else{
            startEffect.position.x=startObject.position.x;
            startEffect.position.y=startObject.position.y;
        }
        if(endEffect==null){
            endEffect=VFXData.spawnAtCoords(impactData,endObject.position.x,endObject.position.y,false,-1,0,
                    getScaleY() *2,false,this,false,null);
        }else{
            endEffect.position.x=currentPoint.x;
            endEffect.position.y=currentPoint.y;
        }

    }

    /**
     * Clears finished and the remove flag so a used bolt can be set up again. The beam starts at
     * the start object's position, and timer sets how long the bolt lasts after arrival.
     */
    public void setupBolt(GameObject startObject,GameObject endObject,String factoryKey,VFXData VFXDataParticle,float timer,float lerp){
        finished=false;
        setRemove(false);
        animation=BitmapCacher.laserAnimations.get(factoryKey);
        this.impactData = VFXDataParticle;

        arrivalTimer.setDurationSeconds(timer);
        this.startObject=startObject;
        this.endObject=endObject;
        this.currentPoint = new Point(this.startObject.position);
        this.lerpProgress = lerp;
    }


    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    /**
     * Removes both effects and stops the timer. The end object, if any, takes the bolt's damage at
     * this point.
     */
    @Override
    public void reset() {
        if (this.startEffect!=null){
            startEffect.setRemove(true);
            startEffect=null;


        }
        if (this.endEffect!=null){
            this.endEffect.setRemove(true);
            this.endEffect=null;
        }
        arrivalTimer.stop();
        if (endObject!=null){
            endObject.receiveDamage(this,this.damage);
        }
    }

    /**
     * Dividing by the X scale keeps the drawn length equal to the real gap; for example, 200 units
     * at scale 0.5 draws 400 source pixels that are shrunk back to 200. The blend functions read
     * first are restored after drawing.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

        int prevAlpha = g.getBlendSrcFunc();
        int alpha = g.getBlendDstFunc();
        if (finished){
            return;
        }
        Point p = startObject.position;
        Bitmap laser = this.animation.frames[this.animation.currentAnimationId][this.animation.currentIndex].image;
        float angle = (float) Utility.angleBetween(p,currentPoint);
        float distance=Utility.pointDistance(p,currentPoint);
        distance*=1/getScaleX();
        int offset = 0;

        Bitmap.drawBitmapOffsetTinted(g, laser, p.x , p.y -laser.getHeight()/2.0f,offset,
                -1,(int) distance ,laser.getHeight() , 0.0f,
                laser.getHeight()/2,angle, getScaleX(), getScaleY() ,cameraOffset,255,255, 255,255 );
        g.setBlendFunction(prevAlpha ,alpha);
    }

    @Override
    public void onUpdate() {}

    /**
     * Always drawn, wherever the camera is.
     */
    @Override
    public boolean isVisibleIn(Rect r) {
        return true;
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        if (finished){return;}
        renderDebugShape(g, cameraOffset);
    }

    @Override
    public void handleIntEvent(int intEvent) {}

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String eventData) {}

    public void setDamage(float value){
        damage=value;
    }

    @Override
    public void disposeFields() {
        // A guard against re-entry while super.disposeFields is running.
        if(this.isRemoving){
            return;
        }
        isRemoving = true;

        super.disposeFields();

        isRemoving = false;
    }
}
