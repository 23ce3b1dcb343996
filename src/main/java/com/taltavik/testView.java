/*
 * Shows a Spine skeleton animation and drives a second skeleton as a trail that follows the
 * pointer. Pointer presses and drags push the touch position into a history buffer through
 * pushTrailPoint, then pose the trail skeleton's bones along that history through updateTrail.
 * onRenderAlpha recomputes the trail skeleton's world transform and draws it over the base
 * skeleton. setupTrail must run before any pointer input, because it builds the skeletons, the
 * point buffer and the bone table that both trail methods index without checks.
 */
package com.taltavik;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class testView extends GameView implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public SpineSkeleton skeletons[];
    public Bone bones[][];
    /**
     * The constructor starts all 36 points at the same position.
     */
    public Point anchorPoints[] = new Point[36];
    public int framesShown = 0;
    public boolean useTrail;
    public int trailLength, trailSpacing;
    public String animationName;
    /**
     * Indexed [trail][age]: slot 0 holds the newest pointer position, and higher slots hold older
     * ones.
     */
    public Point trailPoints[][];

    @Override
    public void onRender(PolygonSpriteBatch g) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        SpineSkeleton.render(g, skeleton.skeleton);
        if (useTrail && skeletons != null) {
            for (int i = 0; i < skeletons.length; i++) {
                // Recomputes world transforms from the local positions and rotations set in
                // updateTrail, so bone changes made by pointer events show up in this frame's
                // drawing.
                skeletons[i].skeleton.updateWorldTransform();
                SpineSkeleton.render(g, skeletons[i].skeleton);
            }
        }
    }


    public testView()
    {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/Trail/", 1.0f));
        skeleton.skeleton.setPosition((float) (GameManager.screenHeight/2), (float) (GameManager.screenWidth/2));
        skeleton.setLoopingByName("trail1", true);

        for(int i=0;i<anchorPoints.length;i++)
        {
            anchorPoints[i] = new Point(GameManager.screenHeight/2, GameManager.screenWidth/2);
        }
        setupTrail();
    }

    @Override
    public void onShow() {
        skeleton.onUpdate();
        framesShown++;
    }


    public final void setupTrail() {

        animationName = "trail1";

        trailLength = 7;
        trailSpacing = 7;
        useTrail = true;

        if (!useTrail) return;


        skeletons = new SpineSkeleton[1];

        for (int i = 0; i < skeletons.length; i++) {
            skeletons[i] = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/Trail/", 1.0f));

            try {
                skeletons[i].setLoopingByName(animationName, true);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Advances each trail skeleton's animation four steps before it is used.
            skeletons[i].onUpdate();
            skeletons[i].onUpdate();
            skeletons[i].onUpdate();
            skeletons[i].onUpdate();
        }

        // One trail of trailSpacing * trailLength = 7 * 7 = 49 recorded points.
        trailPoints = new Point[1][trailSpacing * trailLength];

        // Eight entries: the root bone plus bones t1 to t7, one for every trailSpacing points.
        bones = new Bone[1][trailLength + 1];
        linkBones();
    }

    public final void linkBones() {

        for (int j = 0; j < bones.length; j++) {
            for (int i = 0; i < bones[j].length; i++) {
                // Index 0 is the root, which updateTrail uses as the origin for bone offsets;
                // index i maps to the bone named t followed by i.
                if (i == 0)
                    bones[j][i] = skeletons[j].skeleton.getRootBone();
                else
                    bones[j][i] = skeletons[j].skeleton.findBone("t" + i);
            }
        }
    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // pushTrailPoint must run first, because updateTrail reads slot 1, which holds the
        // previous position only after the new one has been pushed.
        pushTrailPoint(0, x, y);

        updateTrail(0, x, y);
    }



    public final Bone getBone(int trailIndex, int pointIndex) {
        return bones[trailIndex][pointIndex];
    }

    public final void pushTrailPoint(int trailIndex, float x, float y) {
        // On the first push every slot is filled with the same point, so the trail starts
        // collapsed at the first touch instead of holding nulls.
        if (trailPoints[trailIndex][0] == null)
            for (int i = 0; i < trailPoints[trailIndex].length; i++) {
                trailPoints[trailIndex][i] = new Point(x, y);
            }

        // Shifts the first length - 1 entries one slot toward the end, which drops the oldest
        // point, and then stores the new one in slot 0.
        if (trailPoints[trailIndex].length - 2 >= 0)
            System.arraycopy(trailPoints[trailIndex], 0, trailPoints[trailIndex], 1, trailPoints[trailIndex].length - 2 + 1);
        trailPoints[trailIndex][0] = new Point(x, y);
    }

    /**
     * Places one bone every trailSpacing points along the history. At step i, when i is a multiple
     * of trailSpacing, bone i / trailSpacing moves to point i - 1 relative to the root bone's
     * world position and turns toward the direction from point i - 2 to point i - 1. Example with
     * spacing 7: bone 1 follows point 6, and bone 7 follows point 48, the last slot.
     */
    public final void updateTrail(int trailIndex, float x, float y) {
        // 57.295776 converts radians to degrees
        float angle = MathUtils.atan2(trailPoints[trailIndex][1].y - y, trailPoints[trailIndex][1].x - x) * -57.295776f;

        // The loop rotates bone 1 again at i == 7, which replaces this value.
        getBone(trailIndex, 1).setRotation(angle);

        for (int i = 1; i <= trailPoints[trailIndex].length; i++) {

            float dx = trailPoints[trailIndex][i - 1].x - getBone(trailIndex, 0).getWorldX();
            // The y offset is negated, unlike the x offset, before being used as a local bone
            // position.
            float dy = -(trailPoints[trailIndex][i - 1].y - getBone(trailIndex, 0).getWorldY());

            if (i % trailSpacing == 0)
                getBone(trailIndex, i / trailSpacing).setPosition(dx, dy);

            if (i - 2 >= 0) {
                dx = trailPoints[trailIndex][i - 1].x - trailPoints[trailIndex][i - 2].x;
                dy = trailPoints[trailIndex][i - 1].y - trailPoints[trailIndex][i - 2].y;
                float ang = MathUtils.atan2(dy, dx) * 57.295776f;
                if (i % trailSpacing == 0)
                    getBone(trailIndex, i / trailSpacing).setRotation(-ang);
            }
        }
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

        // Drags follow the same push-then-pose order as presses, so each move extends the history
        // by one point.
        pushTrailPoint(0, x, y);

        updateTrail(0, x, y);
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationEvent(int animationId, float time, String eventName) {

    }

    @Override
    public void onAnimationInterrupt(int animationId, int nextAnimationId) {

    }

    @Override
    public void onCommand(int sender, int command, String args[]) {

    }

    @Override
    public void onTextMessage(int sender, String message) {

    }

    @Override
    public void onTouchMoved(int id, int pointerTag) {

    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyUp(int type, int keyCode) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }
}
