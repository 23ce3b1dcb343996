package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Skeleton whose bones come from bonesByName. Many overrides are no-ops returning null or 0.
 */
public class Skeleton3D extends Skeleton {
    public Model3DSkeleton owner;
    public DictionaryKeyValue<String,Bone3D> bonesByName;
    public ModelInstance skeletonHelper;

    @Override
    public Slot b(String slotName) {
        return null;
    }

    @Override
    public float m() {
        return 0;
    }

    @Override
    public float n() {
        return 0;
    }

    @Override
    public void p() {

    }

    @Override
    public void r() {

    }

    @Override
    public void t() {
        owner.transformHolder.a();
        throw null;
    }

    @Override
    public Bone findBone(String name){
        // Bones are looked up only by name in bonesByName.
        Bone3D r = bonesByName.get(name);
        if(r==null){
            owner.transformHolder.a(name);
            throw null;
        }
        return r;
    }

    @Override
    public void a(float x) {
    }

    @Override
    public void a(float x, float y) {
    }

    @Override
    public void b(float val) {
        super.b(val);
    }

    @Override
    public void setFlip(boolean x, boolean y) {
        super.setFlip(x, y);
    }

    @Override
    public void b(boolean flipX) {
        super.b(flipX);
    }

    @Override
    public void c(boolean flipY) {
        super.c(flipY);
    }

    @Override
    public boolean i() {
        return super.i();
    }

    @Override
    public boolean j() {
        return super.j();
    }

    @Override
    public Bone getRootBone() {
        // The root bone is the entry named "root".
        return findBone("root");
    }

    @Override
    public String toString(){
        return owner.toString();
    }

    protected Skeleton3D() {
        // No skeleton data is passed to the Spine base class.
        super(null);
    }
}
