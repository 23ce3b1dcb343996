/*
 * Attaches a burning effect to an owning entity, using the owner's skeleton bones. At construction
 * it keeps the bones whose names contain "fire" and loads one additive fire timeline. startBurn
 * snaps the object to the owner's current position and draw order, then spawns one particle effect
 * per kept bone and holds them in particles so resetParticles can stop them later. The object
 * itself does nothing on movement, logic or collision updates, and its only drawing is a
 * foreground marker on each fire bone.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class FireBurn extends GameObject {
    public Entity owner;
    public Array<Bone> fireSprites;
    public static int burnCount = 0;
    public ArrayList<ParticleFX> particles;
    public VFXData burnData;
    public boolean disposed = false;
    public boolean firing = false;
    /**
     * owner must be non-null. followOwner, which runs right after the bones are filtered, reads
     * its position and sortKey, and onCreated later copies its bounds.
     */
    public FireBurn(Entity owner,Array<Bone> bones) {
        super(431);
        this.owner = owner;
        loadFireSprites(bones);
        followOwner();
    }

    public static void resetCount(){
        burnCount = 0;
    }

    public static void resetStatics() {
    }


    @Override
    public void onCreated() {
        boundLeft = owner.boundLeft;
        boundRight = owner.boundRight;
        boundTop = owner.boundTop;
        boundBottom = owner.boundBottom;
    }

    @Override
    public void handleIntEvent(int id) {
        // Event 0 stops every running particle timeline; any other id deactivates the burn through
        // setDeactivated(true).
        if(id == 0) resetParticles();
        else setDeactivated(true);
    }

    public void resetParticles() {
        firing = false;
        // Loops over the whole particle list, so every batch added by startBurn is stopped.
        for(int i=0;i<particles.size();i++){
            particles.get(i).stopTimeline();
        }
    }

    @Override
    public void updateMovement() {}
    @Override
    public void updateLogic() {}
    @Override
    public void onUpdate() {}

    public void followOwner(){
        position.set(owner.position.x, owner.position.y,owner.position.z);
        // The sort key is the owner's plus one, placing this object directly after the owner in
        // sort order.
        this.sortKey = owner.sortKey+1;
        setDeactivated(false);
        firing = false;
    }

    @Override
    public boolean isCollidingWith(GameObject var) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int stateIndex, float loopCount, String name) {

    }

    public final void loadFireSprites(Array<Bone> bones){
        fireSprites = new Array<>();
        particles = new ArrayList<>();
        // Every FireBurn loads the same fire timeline resource; only the bone filter below depends
        // on the argument.
        burnData = VFXData.createAdditiveSpine("timelineFX/fire/fireBlast_human");
        for(int i=0;i<bones.size;i++){
            Bone bone = bones.get(i);
            // Matching is case-insensitive on the bone's toString text. For example, a bone
            // printed as "FireLeft" or "arm_fire" is kept and one printed as "hand" is skipped.
            if(bone.toString().toLowerCase().contains("fire")) fireSprites.add(bone);
            }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPosition) {
        for(int i=0;i<fireSprites.size;i++){
            Bone bone = fireSprites.get(i);
                // Draws a black marker at each fire bone's world position, offset by the camera.
                Bitmap.drawMarker(g, bone.getWorldX(), bone.getWorldY(), cameraPosition, ColorRGBA.black);
            }
        }


    public void startBurn(int delay){
        // Re-reads the owner's position first so the new particles spawn where the owner stands
        // now.
        followOwner();
        firing = true;
        for(int i=0;i<fireSprites.size;i++) {
            // Each effect is spawned at this object's position, with this object as parent and the
            // fire bone as its last argument. particles is only appended to, so repeated calls
            // keep earlier batches in the list alongside new ones.
            ParticleFX p = (ParticleFX) VFXData.spawnAtPoint(burnData, position, true, -1, 0.0f, 1.0f, false, this,true, fireSprites.get(i));
            p.markInitialized();
            particles.add(p);
        }
    }


    @Override
    public void disposeFields() {
        if(disposed) return;
        disposed = true;
        fireSprites = null;
        // Disposing a burn also disposes its owner entity. The disposed flag set above stops a
        // call that leads back into this object from recursing.
        if(owner!=null) owner.disposeFields();
        owner = null;
        if(particles!=null){
            for(int p=0;p<particles.size();p++){
                if(particles.get(p)!=null) particles.get(p).disposeFields();
            }
            particles.clear();
        }
        particles = null;
        super.disposeFields();
        // The flag is cleared at the end, so a later disposeFields call will run the whole sequence
        // again.
        disposed = false;
    }

    @Override
    public void deallocate() {

    }
}
