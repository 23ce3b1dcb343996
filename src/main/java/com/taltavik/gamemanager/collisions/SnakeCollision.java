/*
 * Moves a chain of two-point segments along copies of another entity's path and keeps a collision
 * polygon shaped to them. On the first updateMovement, initPaths registers the polygon with
 * PolygonMap and gives each segment its own PathWay and start direction. Each later call steers
 * and moves every segment, writes its rotated endpoints into the polygon, then moves the polygon
 * to the entity's position. resetToDefaults restores the start points and polygon, unregisters the
 * polygon and clears paths, so the next updateMovement runs initPaths again. disposeFields
 * releases the held points and polygons and also disposes the path owner.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

public class SnakeCollision extends Entity{



    public Point initialPosition;
    public Point targetPoint;
    /**
     * Live polygon, registered with PolygonMap while paths exist; segment i's endpoints fill
     * vertices i and length-1-i.
     */
    public CollisionPoly movingCollisionPoly;
    public Point anchorPoint;
    /**
     * Start-state copies: resetToDefaults copies initialCollisionPoly's offset and vertices and
     * initialPoints' endpoints back into the live polygon and pathPoints.
     */
    public CollisionPoly initialCollisionPoly;
    public Point[][] initialPoints;
    public Point[] segmentDirections;
    /**
     * One pair of endpoints per segment, relative to position; its length sets how many paths and
     * segments there are.
     */
    public Point[][] pathPoints;
    public PathWay[] paths;
    public Entity pathOwner;
    public boolean isActive;
    public boolean isDestroyed;

    /**
     * Frame time set from outside; updateMovement passes it to every updateSegment call.
     */
    public float deltaTime;
    @Override
    public void updateMovement() {
        // paths is null on first use and after resetToDefaults, so initialisation happens lazily
        // here.
        if(paths == null){
            initPaths();
        }
        for(int i = 0; i < paths.length ; i++){
            updateSegment(i, deltaTime);
        }

        // The offset is set after all segments have moved, so bounds are recomputed from this
        // frame's vertices at the current position.
        movingCollisionPoly.offset[0] = position.x;
        movingCollisionPoly.offset[1] = position.y;
        movingCollisionPoly.recalculateBounds();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleIntEvent(int eventType) {

    }

    @Override
    public void handleAnimationEventData(int trackID, float time, String name) {

    }

    @Override
    public void updatePhysics() {

    }
    /**
     * Registers the polygon with the map and builds one PathWay per segment; must run before
     * updateSegment, which indexes paths and segmentDirections.
     */
    public void initPaths(){
        PolygonMap.getInstance().collisionPolys.add(movingCollisionPoly);
        this.path = pathOwner.path;
        if(path == null) GameError.showError("Path is not found for SnakeCollision");
        // Precondition: segmentDirections must already hold at least pathPoints.length entries,
        // since this loop fills it by index.
        paths = new PathWay[pathPoints.length];
        for(int i = 0; i < paths.length ; i++){
            paths[i] = new PathWay(path);
            Point midPoint = Utility.midpoint(pathPoints[i]);
            midPoint.x += position.x;
            midPoint.y += position.y;
            // Each direction starts as the unit direction from its segment's world midpoint toward the
            // path's current point.
            segmentDirections[i] = Utility.normalizedDirection(
                    midPoint,
                    new Point(
                            path.points[path.currentIndex][0],
                            path.points[path.currentIndex][1])
            );

        }

        // Every path after the first moves at full speed on all its points
        for(int j = 1; j < paths.length ; j++){
            // Each copy is indexed by the length of the owner path's speedFactors, so every copy
            // must have at least that many entries.
            for(int i = 0; i < path.speedFactors.length; i++){
                paths[j].speedFactors[i] = 1f;
            }
        }
    }
    public final void updateSegment(int segmentIndex, float deltaTime) {

        // The midpoint is taken before the endpoints move, so the rotation below pivots on the
        // segment's centre from before this step.
        Point mid = Utility.midpoint(pathPoints[segmentIndex]);

        targetPoint.set(mid.x + position.x, mid.y + position.y);

        int c = 0;

        // The path turns the current direction toward its course over a step of 2 * deltaTime,
        // matching the movement below; c is always 0 here.
        segmentDirections[segmentIndex] = paths[segmentIndex].calculateDirection(targetPoint, segmentDirections[segmentIndex],  2*deltaTime, c);

        // Both endpoints move by the same step, 2 * direction * deltaTime; for example, direction
        // (1, 0) with deltaTime 0.5 moves each endpoint 1 unit right.
        pathPoints[segmentIndex][0].x += 2 * segmentDirections[segmentIndex].x * deltaTime;
        pathPoints[segmentIndex][0].y += 2 * segmentDirections[segmentIndex].y* deltaTime;

        pathPoints[segmentIndex][1].x += 2 * segmentDirections[segmentIndex].x * deltaTime;
        pathPoints[segmentIndex][1].y += 2 * segmentDirections[segmentIndex].y * deltaTime;

        //Updating collision poly
        float angle = getAngle(segmentDirections[segmentIndex]);
            // Copies are rotated because rotatePoint changes its argument in place; pathPoints
            // themselves stay unrotated.
            Point point0 = pathPoints[segmentIndex][0];
        // With 3 segments and 6 vertices, segment 0 fills vertices 0 and 5, segment 1 fills 1 and
        // 4, and segment 2 fills 2 and 3, so first endpoints run along one side and second
        // endpoints come back along the other.
        movingCollisionPoly.vertices[segmentIndex] =
                rotatePoint(new Point(point0) , mid, angle);

        Point point1 = pathPoints[segmentIndex][1];
        movingCollisionPoly.vertices[movingCollisionPoly.vertices.length - segmentIndex - 1] =
                rotatePoint(new Point(point1) , mid, angle);



        //Shift segment to original position if there is shift in its original position
            float xOffset = targetPoint.x - (mid.x + position.x);
            float yOffset = targetPoint.y - (mid.y + position.y);

        // targetPoint was set to mid plus position above, so this offset is non-zero only if
        // calculateDirection changed targetPoint.
        if(xOffset != 0 || yOffset != 0) {
            pathPoints[segmentIndex][0].x += xOffset;
            pathPoints[segmentIndex][0].y += yOffset;

            pathPoints[segmentIndex][1].x += xOffset;
            pathPoints[segmentIndex][1].y += yOffset;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws nothing unless debug shapes are on; then it shows the polygon and the path.
        if(!Debug.showDebugShapes) return;

        if(movingCollisionPoly != null) {
            movingCollisionPoly.draw(g, cameraOffset);
        }

        if(path != null){
            path.draw(g, cameraOffset);
        }

    }



    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        isActive = false;
        for(int i = 0; i<pathPoints.length; i++){
            pathPoints[i][0].set(initialPoints[i][0]);
            pathPoints[i][1].set(initialPoints[i][1]);
        }
        // Copies array contents into the existing arrays, so the vertex count of movingCollisionPoly
        // stays unchanged.
        System.arraycopy(initialCollisionPoly.offset, 0, movingCollisionPoly.offset, 0, initialCollisionPoly.offset.length);
        System.arraycopy(initialCollisionPoly.vertices, 0, movingCollisionPoly.vertices, 0, initialCollisionPoly.vertices.length);
        movingCollisionPoly.recalculateBounds();
        // Removing the polygon here pairs with initPaths adding it, so the next initialisation
        // does not register it twice.
        PolygonMap.getInstance().collisionPolys.remove(movingCollisionPoly);
        paths = null;

    }


    @Override
    public void disposeFields() {

        // isDestroyed guards against re-entry while fields are torn down, for example through
        // pathOwner.disposeFields. It is cleared at the end, so a later dispose runs in full
        // again.
        if(isDestroyed) return;
        isDestroyed = true;

        pathPoints = null;
        segmentDirections = null;
        paths = null;
        if(movingCollisionPoly != null) {
            if(PolygonMap.getInstance() != null && PolygonMap.getInstance().collisionPolys != null)
                PolygonMap.getInstance().collisionPolys.remove(movingCollisionPoly);
            movingCollisionPoly.release();
        }
        movingCollisionPoly = null;
        if(pathOwner != null) pathOwner.disposeFields();
        pathOwner = null;
        if(initialPosition != null) initialPosition.release();
        initialPosition = null;
        initialPoints = null;
        if(initialCollisionPoly != null) initialCollisionPoly.release();
        initialCollisionPoly = null;
        if(targetPoint != null) targetPoint.release();
        targetPoint = null;
        if(anchorPoint != null) anchorPoint.release();
        anchorPoint = null;
        super.disposeFields();
        isDestroyed = false;
    }
    /**
     * Rotates point about center by angle degrees, changing point in place and returning it;
     * rotating (1, 0) about (0, 0) by 90 gives cos 0 and sin 1, so the result is (0, 1).
     */
    public Point rotatePoint(Point point,Point center, float angle){
        float sin = Utility.sinDegrees(angle);
        float cos = Utility.cosDegrees(angle);

        point.x -= center.x;
        point.y -= center.y;

        float xnew = point.x * cos - point.y * sin;
        float ynew = point.x * sin + point.y * cos;

        point.x = xnew + center.x;
        point.y = ynew + center.y;
        return point;
    }
    /**
     * Turns a segment's direction vector into the degree angle that updateSegment passes to
     * rotatePoint.
     */
    public float getAngle(Point vec){
        return -Utility.atan2Degrees(-vec.x, vec.y);
    }

}
