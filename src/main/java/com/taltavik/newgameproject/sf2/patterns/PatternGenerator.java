/*
 * Collects world positions of skeleton bones into the shared points list whenever the patterns
 * skeleton fires an animation event whose data contains "bones". The constructor loads the pattern
 * assets and wraps them in a SkeletonAnimation driven by the anonymous entity. It then links that
 * animation back to the entity, so skeleton events reach handleAnimationEventData. Each added
 * position is a fresh Point, and the point field is left holding the last one added. speed sets
 * how many children a single-bone event skips.
 */
package com.taltavik.newgameproject.sf2.patterns;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;

public class PatternGenerator {

    /**
     * Filled in event order and never cleared in this class, so repeated events append after
     * earlier positions.
     */
    public ArrayList<Point> points = new ArrayList<Point>();
    public float speed;
    public Point point = new Point();
    public SkeletonAnimation skeleton;
    /**
     * Only the event handler has a body; the other callbacks do nothing.
     */
    public Entity entity = new Entity() {
        @Override
        public void handleAnimationEventData(int trackIndex, float interpolatedTimeSinceLastFrame, String data) {
            if (data.contains("bones")) {
                // event data is "bones|<bone>" or "bones|<bone1>,<bone2>,..."
                String[] strData = data.split("\\|");
                String queryBone = strData[1];

                // A trailing comma does not make a list: "a," splits to just ["a"] and takes the
                // single-bone branch, while "a,b" adds two points in that order.
                if (queryBone.split(",").length > 1) {
                    for (String query : queryBone.split(",")) {
                        Bone b = PatternGenerator.this.skeleton.skeleton.skeleton.findBone(query);
                        point = new Point();
                        point.x = b.getWorldX();
                        point.y = b.getWorldY();
                        points.add(point);
                    }
                } else {
                    // a bone name containing a digit also adds the bone itself after its children
                    boolean isAttempt = queryBone.matches(".*\\d.*");
                    Bone bone = PatternGenerator.this.skeleton.skeleton.skeleton.findBone(queryBone);
                    Array<Bone> b = bone.getChildren();
                    // The int index grows by 1/speed truncated on each step: speed 0.5 takes every
                    // second child, speed above 1 steps by at least 1 and takes every child, and
                    // speed 0 gives Infinity cast to the int maximum.
                    for (int i = 0; i < b.size; i += Math.max(1, (int) (1.0f / speed))) {
                        point = new Point();
                        point.x = (b.get(i)).getWorldX();
                        point.y = b.get(i).getWorldY();
                        points.add(point);
                    }
                    // Runs after the children loop, so the parent's own position is the last point
                    // of the batch.
                    if (isAttempt) {
                        point = new Point();
                        point.x = bone.getWorldX();
                        point.y = bone.getWorldY();
                        points.add(point);
                    }
                }

            }
        }

        @Override
        public void updateMovement() {

        }

        @Override
        public void updateLogic() {

        }

        @Override
        public void onAnimationComplete(int animationId) {

        }

        @Override
        public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {

        }

        @Override
        public void updatePhysics() {

        }
    };

    public PatternGenerator() {
        BitmapCacher.loadPatterns();
        skeleton = new SkeletonAnimation(entity, BitmapCacher.patternsSkeleton);
        entity.animation = skeleton;
    }
}
