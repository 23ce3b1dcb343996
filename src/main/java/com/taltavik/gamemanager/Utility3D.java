package com.taltavik.gamemanager;

import b.b.a.f.b.c.c_2;
import b.b.a.g.d_2;
import b.b.a.g.i;

import com.badlogic.gdx.math.Matrix4;

public class Utility3D{
    public static i tempVector=new i();
    public static d_2 tempQuaternion=new d_2();
    public static Point tempPoint=new Point();
    public static Matrix4 modelMatrix= new Matrix4();
    public static Matrix4 viewMatrix =new Matrix4();
    public static Matrix4 workMatrix = new Matrix4();
    /**
     * Applies the given scale, rotation and translation through workMatrix and the camera. Uses
     * shared static temporaries, so it must not be called from more than one thread at once.
     */
    public static void applyTransform(c_2 camera, Point pos, i position, i rotation, i scale){
        camera.h.a(scale);
        workMatrix.b(scale);
        //Rotation
        workMatrix.a(1, 0, 0,  rotation.f);
        workMatrix.a(0, 1, 0,  rotation.g);
        workMatrix.a(0, 0, 1,  rotation.h);
        //Translation
        workMatrix.a( position.f,  position.g,  position.h);
        scale.c(workMatrix);
        scale.a(pos.x, pos.y, 0);
    }
}
