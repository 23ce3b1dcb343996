package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

/**
 * Bone whose world position comes from the owner entity's transform instead of Spine bone data.
 */
public class Bone3D extends Bone {
   public Vector3 outputVector;
   public Node skeletonModel;
   public Entity owner;
   public Vector3 tmpPosition;
   public Vector3 tmpRotation;
   public Quaternion tmpMatrix;


    @Override
    public void t() {

    }

    @Override
    public void b(float scale) {
        Vector3 d = skeletonModel.f;
        d.z = (scale);
        d.y = (scale);
        d.x = (scale);

    }

    @Override
    public float m() {
        skeletonModel.h.a( tmpMatrix);
        return tmpMatrix.a(1, 0, 0);
    }
    @Override
    public float i() {
        skeletonModel.h.a(tmpMatrix);
        return tmpMatrix.a(0, 0, 1);
    }

    @Override
    public float p() {
        tmpPosition.x=owner.getScaleX();
        tmpPosition.y=owner.getScaleY();
        tmpPosition.z=owner.getScaleZ();
        tmpRotation.y=owner.cinematicTime;
        tmpRotation.x=owner.uniformScale;
        tmpRotation.z=owner.positionZ;
        Utility3D.computeWorldPosition(skeletonModel,owner.position, tmpPosition, tmpRotation, outputVector);
        return outputVector.x;
    }
    @Override
    public float q() {
        tmpPosition.x=owner.getScaleX();
        tmpPosition.y=owner.getScaleY();
        tmpPosition.z=owner.getScaleZ();
        tmpRotation.y=owner.cinematicTime;
        tmpRotation.x=owner.uniformScale;
        tmpRotation.z=owner.positionZ;
        Utility3D.computeWorldPosition(skeletonModel,owner.position, tmpPosition, tmpRotation, outputVector);
        return outputVector.y;
    }

    @Override
    public float r() {
        return 0;
    }

    @Override
    public float s() {
        return 0;
    }
}
