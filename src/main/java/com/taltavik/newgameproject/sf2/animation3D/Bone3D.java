/*
 * Presents a libGDX model node as a Spine bone, so code that asks for a bone's rotation, scale and
 * world position works on a 3D model. Rotations come from the node's global transform. World X and
 * Y come from passing the node through the owning entity's position, scale and rotation with
 * Utility3D.applyTransform. Skeleton3D.findBone fills in the node, the owner and the scratch
 * vectors, and these must be set before any getter runs.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

public class Bone3D extends Bone {
   public Vector3 outputVector;
   public Node skeletonModel;
   public Entity owner;
   public Vector3 tmpPosition;
   public Vector3 tmpRotation;
   public Quaternion tmpMatrix;

    public Bone3D() {
        // Placeholder Spine data satisfies the base constructor; the overridden getters read the
        // node instead.
        super(new BoneData(0, "", null), new Skeleton(new SkeletonData()), null);
    }

    @Override
    public void setToSetupPose() {

    }

    @Override
    public void setScale(float scale) {
        Vector3 d = skeletonModel.scale;
        d.z = (scale);
        d.y = (scale);
        d.x = (scale);

    }

    @Override
    public float getWorldRotationX() {
        // getAngleAround returns the angle in degrees about the given axis: the X axis here, the Z
        // axis in getRotation.
        skeletonModel.globalTransform.getRotation( tmpMatrix);
        return tmpMatrix.getAngleAround(1, 0, 0);
    }
    @Override
    public float getRotation() {
        skeletonModel.globalTransform.getRotation(tmpMatrix);
        return tmpMatrix.getAngleAround(0, 0, 1);
    }

    @Override
    public float getWorldX() {
        // tmpPosition carries the owner's scale, and positionZ serves as the Z rotation, matching
        // Model3DSkeletonAnimation.update. getWorldX and getWorldY each recompute the full
        // transform.
        tmpPosition.x=owner.getScaleX();
        tmpPosition.y=owner.getScaleY();
        tmpPosition.z=owner.getScaleZ();
        tmpRotation.y=owner.rotationY;
        tmpRotation.x=owner.rotationX;
        tmpRotation.z=owner.positionZ;
        Utility3D.applyTransform(skeletonModel,owner.position, tmpPosition, tmpRotation, outputVector);
        return outputVector.x;
    }
    @Override
    public float getWorldY() {
        tmpPosition.x=owner.getScaleX();
        tmpPosition.y=owner.getScaleY();
        tmpPosition.z=owner.getScaleZ();
        tmpRotation.y=owner.rotationY;
        tmpRotation.x=owner.rotationX;
        tmpRotation.z=owner.positionZ;
        Utility3D.applyTransform(skeletonModel,owner.position, tmpPosition, tmpRotation, outputVector);
        return outputVector.y;
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }
}
