/*
 * Stands in for a Spine skeleton on a libGDX model instance. Bones are the model's nodes, wrapped
 * in Bone3D on first lookup by name and cached in bonesByName, and the world transform is the
 * model's node transforms. Position reads as 0, and setX and setPosition are ignored. owner must
 * be set before any bone or transform call, and bonesByName before findBone.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import com.taltavik.platform.DictionaryKeyValue;

public class Skeleton3D extends Skeleton {
    public Model3DSkeleton owner;
    public DictionaryKeyValue<String,Bone3D> bonesByName;
    public ModelInstance skeletonHelper;

    @Override
    public Slot findSlot(String slotName) {
        // No slots exist, so slot lookups always return null.
        return null;
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void setBonesToSetupPose() {

    }

    @Override
    public void setToSetupPose() {

    }

    @Override
    public void updateWorldTransform() {
        // Recalculates the model's node transforms, which the Bone3D getters read from
        // globalTransform.
        owner.transformHolder.calculateTransforms();
    }

    @Override
    public Bone findBone(String name){
        // Bones are looked up by name in bonesByName; a name not there yet gets a bone on the
        // model's node of that name, kept for later lookups, or null when the model has none.
        Bone3D r = bonesByName.get(name);
        if(r==null){
            Node node = owner.transformHolder.getNode(name);
            if(node==null)return null;
            r = new Bone3D();
            r.skeletonModel = node;
            // The bone keeps the owner's entity, whose position, scale and rotation place the bone
            // in world space.
            r.owner = owner.entity;
            r.outputVector = new Vector3();
            r.tmpPosition = new Vector3();
            r.tmpRotation = new Vector3();
            r.tmpMatrix = new Quaternion();
            bonesByName.put(name, r);
        }
        return r;
    }

    @Override
    public void setX(float x) {
    }

    @Override
    public void setPosition(float x, float y) {
    }

    @Override
    public void setY(float val) {
        super.setY(val);
    }

    @Override
    public void setFlip(boolean x, boolean y) {
        super.setFlip(x, y);
    }

    @Override
    public void setFlipX(boolean flipX) {
        super.setFlipX(flipX);
    }

    @Override
    public void setFlipY(boolean flipY) {
        super.setFlipY(flipY);
    }

    @Override
    public boolean getFlipX() {
        return super.getFlipX();
    }

    @Override
    public boolean getFlipY() {
        return super.getFlipY();
    }

    @Override
    public Bone getRootBone() {
        // Returns null when the model has no node named root.
        return findBone("root");
    }

    @Override
    public String toString(){
        return owner.toString();
    }

    protected Skeleton3D() {
        // Empty skeleton data is passed to the Spine base class.
        super(new SkeletonData());
    }
}
