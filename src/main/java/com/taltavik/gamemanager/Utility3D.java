/*
 * Applies scale, rotation and translation to a point for 3D-to-screen placement. applyTransform
 * reads the node's global scale into `scale`, then builds workMatrix as scaling followed by x, y
 * and z rotations in degrees and a translation. It transforms the `scale` vector by that matrix,
 * adds pos.x and pos.y, and leaves the result in `scale`. The static scratch objects are shared,
 * so calls must not overlap.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.math.Matrix4;

public class Utility3D{
    public static Vector3 tempVector=new Vector3();
    public static Quaternion tempQuaternion=new Quaternion();
    public static Point tempPoint=new Point();
    public static Matrix4 modelMatrix= new Matrix4();
    public static Matrix4 viewMatrix =new Matrix4();
    public static Matrix4 workMatrix = new Matrix4();
    public static void applyTransform(Node camera, Point pos, Vector3 position, Vector3 rotation, Vector3 scale){
        camera.globalTransform.getScale(scale);
        workMatrix.setToScaling(scale);
        //Rotation
        workMatrix.rotate(1, 0, 0,  rotation.x);
        workMatrix.rotate(0, 1, 0,  rotation.y);
        workMatrix.rotate(0, 0, 1,  rotation.z);
        //Translation
        workMatrix.translate( position.x,  position.y,  position.z);
        // The caller's scale vector is overwritten with the transformed point.
        scale.mul(workMatrix);
        scale.add(pos.x, pos.y, 0);
    }
}
