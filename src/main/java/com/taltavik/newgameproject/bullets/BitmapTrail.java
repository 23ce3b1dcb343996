/*
 * Builds and draws a textured ribbon that follows a bullet entity, or a skeleton bone when one is
 * given. init takes a BulletTrailMetaData, picks an animation or a bitmap from BulletTrailPool and
 * collapses every point onto the owner. Each frame, update fills centerPoints, leftPoints and
 * rightPoints in one of two ways: from a history of recorded head positions, or by blending each
 * point toward the one before it. render then turns each pair of neighbouring points into a quad
 * of two triangles placed relative to headPoint. render reads what the latest update wrote, so
 * update must run first in a frame.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class BitmapTrail {
    /**
     * Index order for one quad: triangles (0,1,3) and (3,1,2). Vertices 0 and 3 are the left and
     * right edge at point i, and vertices 1 and 2 the left and right edge at point i+1.
     */
    public static final short[] segmentOffsets = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * Scratch space for one quad, shared by every trail: four vertices of five floats each (x, y,
     * packed colour, u, v). render fills it and draws it straight away, so its contents only last
     * for one draw call.
     */
    public static final float[] vertexBuffer = new float[20];
    public FrameAnimation animation;
    public Bitmap texture;
    /**
     * Counter that picks the next pointPool slot in history mode; it wraps to 0 once it reaches
     * the history size.
     */
    public int headIndex = 0;
    public Timer spawnTimer = new Timer(0.01F);
    public Entity owner;
    public Bone positionSource;
    /**
     * Movement on either axis needed before history mode records a new point; init copies it from
     * the metadata's speedThreshold.
     */
    public int minSegmentDistance;
    /**
     * Left and right points start this far either side of their centre on x, before render rotates
     * them.
     */
    public int halfWidth = 8;
    /**
     * Subtracted from the blend factor once per point in short mode, so points further back get a
     * smaller factor.
     */
    public float fadeStep = 0.01F;
    /**
     * Starting blend factor for short mode; init sets 0.04 for two-segment trails and 0.2
     * otherwise.
     */
    public float taper = 0.2F;
    /**
     * Point count of the ribbon; it is also the history cap and the base of the divisor for u
     * coordinates and history-mode fading.
     */
    public int segmentCount = 5;
    public int alpha = 255;
    /**
     * update also takes the history path when segmentCount is 10 or more, but render's point count
     * and fading read only this flag; init sets it when the speed threshold is above zero.
     */
    public boolean usesHistory = false;
    /**
     * Added to every u coordinate, which shifts the texture along the ribbon.
     */
    public float timeOffset = 0.0F;
    /**
     * Last computed vectors between consecutive trail quads.
     */
    public Point firstTangent = new Point();
    /**
     * Far-end right vertex of the previous quad. Together with firstTangent it becomes the near
     * edge of the next quad, so neighbouring quads share an edge. Both are zeroed at the start of
     * render, and a zero value marks the first quad.
     */
    public Point lastTangent = new Point();
    /**
     * Position of the last recorded history point, compared against the head to apply
     * minSegmentDistance.
     */
    public Point lastRecordedPoint = new Point();
    /**
     * Current position point updated each frame.
     */
    public Point headPoint = new Point();
    /**
     * Centre of each trail point, with index 0 being the head; the 16 slots bound how many points
     * can be laid out.
     */
    public Point[] centerPoints = new Point[16];
    /**
     * Buffers storing the left and right edge points for each trail segment.
     */
    public Point[] leftPoints = new Point[16];
    public Point[] rightPoints = new Point[16];
    /**
     * history holds recorded head positions, oldest first; pointPool supplies the Point objects
     * for it, so recording allocates nothing.
     */
    public ArrayList<Point> history, pointPool;

    public BitmapTrail() {
        // Fills every slot up front; update and init only overwrite the coordinates and never
        // allocate points.
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i] = new Point(0f, 0f);
            leftPoints[i] = new Point(0f, 0f);
            rightPoints[i] = new Point(0f, 0f);
        }
        history = new ArrayList<>();
        pointPool = new ArrayList<>();
    }

    /**
     * Refreshes the trail geometry for this frame, and advances the animation if one is set.
     */
    public void update() {
        if (animation != null) {
            animation.update();
        }
        if (segmentCount >= 10 || usesHistory) {
            //trail with long segment count

            if (positionSource != null) {
                // When a bone is set, its world position is used instead of the owner's position.
                headPoint.x = positionSource.getWorldX();
                headPoint.y = positionSource.getWorldY();
            } else {
                headPoint.x = owner.position.x;
                headPoint.y = owner.position.y;
            }

            // A point is recorded only after the head has moved minSegmentDistance on x or on y.
            // With a threshold of 20, a move of (15, 20) records a point and a move of (15, 19)
            // does not.
            if (Math.abs(headPoint.x - lastRecordedPoint.x) >= minSegmentDistance || Math.abs(headPoint.y - lastRecordedPoint.y) >= minSegmentDistance) {
                // Reuses a pooled point, picked by headIndex modulo the pool size, instead of
                // allocating one.
                Point point = pointPool.get(headIndex % pointPool.size());
                point.x = headPoint.x;
                point.y = headPoint.y;
                lastRecordedPoint.x = point.x;
                lastRecordedPoint.y = point.y;
                history.add(point);
                headIndex++;
                // Keeps at most segmentCount entries by dropping the oldest.
                if (history.size() > segmentCount) {
                    history.removeAt(0);
                }
                if (headIndex >= history.size()) {
                    headIndex = 0;
                }
            }

            // Once anything is recorded, index 0 follows the live head even between recordings.
            if (history.count() > 0) {
                centerPoints[0].x = headPoint.x;
                centerPoints[0].y = headPoint.y;
                leftPoints[0].x = centerPoints[0].x - halfWidth;
                leftPoints[0].y = centerPoints[0].y;
                rightPoints[0].x = centerPoints[0].x + halfWidth;
                rightPoints[0].y = centerPoints[0].y;
            }

            // Copies history entries from the newest one down to index 1 into centerPoints[1]
            // onward, so the ribbon runs from the head back in time; history entry 0 is not
            // copied.
            for (int i = history.count() - 1, j = 1; i > 0; i--) {
                try {
                    centerPoints[j].x = history.get(i).x;
                    centerPoints[j].y = history.get(i).y;
                    leftPoints[j].x = centerPoints[j].x - halfWidth;
                    leftPoints[j].y = centerPoints[j].y;
                    rightPoints[j].x = centerPoints[j].x + halfWidth;
                    rightPoints[j].y = centerPoints[j].y;
                    j++;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //for trails with short segment count

            if (positionSource != null) {
                headPoint.x = positionSource.getWorldX();
                headPoint.y = positionSource.getWorldY();
            } else {
                headPoint.x = owner.position.x;
                headPoint.y = owner.position.y;
            }

            // Short mode places the head at index 0, then passes each later point to Utility.lerp
            // with the previous point as the target.
            centerPoints[0].x = headPoint.x;
            centerPoints[0].y = headPoint.y;
            leftPoints[0].x = centerPoints[0].x - halfWidth;
            leftPoints[0].y = centerPoints[0].y;
            rightPoints[0].x = centerPoints[0].x + halfWidth;
            rightPoints[0].y = centerPoints[0].y;

            // The factor drops by fadeStep per point. With taper 0.2 and fadeStep 0.01, points 1,
            // 2 and 3 get 0.19, 0.18 and 0.17, each scaled by the gameplay time scale.
            float currentTaper = taper;
            for (int i = 1; i < segmentCount; i++) {
                currentTaper -= fadeStep;
                centerPoints[i].x = Utility.lerp(centerPoints[i].x, centerPoints[i - 1].x, currentTaper * ViewGameplay.getTimeScale());
                centerPoints[i].y = Utility.lerp(centerPoints[i].y, centerPoints[i - 1].y, currentTaper * ViewGameplay.getTimeScale());
                leftPoints[i].x = centerPoints[i].x - halfWidth;
                leftPoints[i].y = centerPoints[i].y;
                rightPoints[i].x = centerPoints[i].x + halfWidth;
                rightPoints[i].y = centerPoints[i].y;
            }
        }
    }

    /**
     * Drops the point buffers; init, update and render all index them, so the instance must not be
     * used again after this.
     */
    public void deallocate() {
        headPoint = null;
        centerPoints = null;
        leftPoints = null;
        rightPoints = null;

    }

    /**
     * Draws one quad for each pair of neighbouring points written by the last update; cameraOffset
     * is subtracted only when placing the whole ribbon.
     */
    public void render(PolygonSpriteBatch g, Point cameraOffset) {
        // Zeroed tangents tell the first quad to compute its near edge itself.
        firstTangent.x = 0.0F;
        firstTangent.y = 0.0F;
        lastTangent.x = 0.0F;
        lastTangent.y = 0.0F;
        float nextAngle = 0.0F;
        // Uses the number of history entries once any exist, otherwise segmentCount; n points give
        // n-1 quads.
        int segmentCountToUse = usesHistory && this.history.size() > 0 ? this.history.size() : this.segmentCount;

        for (int i = 0, j = segmentCountToUse - 1; i < j; i++) {


            // History mode fades quads toward the tail: with segmentCount 5, quads 0 to 3 get
            // alpha 1, 0.75, 0.5 and 0.25. The value is written into Color.GRAY and packed into
            // one float for the vertices.
            Color.GRAY.a = this.usesHistory ? 1.0F - (float) i * (1.0F / (float) (this.segmentCount - 1)) : 1.0F;
            float colorAlpha = Color.GRAY.toFloatBits();
            // The segment direction plus 90 degrees is the angle used to rotate the left and right
            // points about their centres, at both ends of this quad.
            float angle = 90.0F + (float) Utility.angleBetweenPoints(this.centerPoints[i], this.centerPoints[i + 1]);
            float currentAngle = angle;
            if (nextAngle > 0.0F) {
                nextAngle = angle;
            } else if (nextAngle == 0.0F) {
                nextAngle = angle;
            } else {
                nextAngle = angle;
            }

            float tanX, tanY;

            // For the first quad, the near-left vertex comes from rotating point i; later quads
            // reuse the previous quad's far-left vertex.
            if (this.lastTangent.x == 0.0F && this.lastTangent.y == 0.0F) {
                float leftX = Utility.rotatePointX(this.centerPoints[i].x, this.centerPoints[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);
                // Vertex positions are stored relative to headPoint, because the draw call places
                // the ribbon at the head.
                tanX = leftX - this.headPoint.x;
                float leftY = Utility.rotatePointY(this.centerPoints[i].x, this.centerPoints[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);
                tanY = leftY - this.headPoint.y;
            } else {
                tanX = this.firstTangent.x;
                tanY = this.firstTangent.y;
            }

            vertexBuffer[0] = tanX;
            vertexBuffer[1] = tanY;
            vertexBuffer[2] = colorAlpha;
            // u runs along the ribbon as timeOffset + i/(segmentCount-1); v is 0 on the left edge
            // and 1 on the right.
            vertexBuffer[3] = this.timeOffset + (float) i * (1.0F / (float) (this.segmentCount - 1));
            vertexBuffer[4] = 0.0F;

            // Far-left vertex at point i+1.
            tanX = Utility.rotatePointX(this.centerPoints[i + 1].x, this.centerPoints[i + 1].y, this.leftPoints[i + 1].x, this.leftPoints[i + 1].y, angle);
            vertexBuffer[5] = tanX - this.headPoint.x;
            tanX = Utility.rotatePointY(this.centerPoints[i + 1].x, this.centerPoints[i + 1].y, this.leftPoints[i + 1].x, this.leftPoints[i + 1].y, angle);
            vertexBuffer[6] = tanX - this.headPoint.y;
            vertexBuffer[7] = colorAlpha;
            vertexBuffer[8] = this.timeOffset + (float) (i + 1) * (1.0F / (float) (this.segmentCount - 1));
            vertexBuffer[9] = 0.0F;

            // Far-right vertex at point i+1.
            tanX = Utility.rotatePointX(this.centerPoints[i + 1].x, this.centerPoints[i + 1].y, this.rightPoints[i + 1].x, this.rightPoints[i + 1].y, angle);
            vertexBuffer[10] = tanX - this.headPoint.x;
            tanX = Utility.rotatePointY(this.centerPoints[i + 1].x, this.centerPoints[i + 1].y, this.rightPoints[i + 1].x, this.rightPoints[i + 1].y, angle);
            vertexBuffer[11] = tanX - this.headPoint.y;
            vertexBuffer[12] = colorAlpha;
            vertexBuffer[13] = this.timeOffset + (float) (i + 1) * (1.0F / (float) (this.segmentCount - 1));
            vertexBuffer[14] = 1.0F;

            // Near-right vertex, chosen the same way as the near-left one.
            if (this.lastTangent.x == 0.0F && this.lastTangent.y == 0.0F) {
                float sx = Utility.rotatePointX(this.centerPoints[i].x, this.centerPoints[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);
                tanX = sx - this.headPoint.x;
                sx = Utility.rotatePointY(this.centerPoints[i].x, this.centerPoints[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);
                tanY = sx - this.headPoint.y;
            } else {
                tanX = this.lastTangent.x;
                tanY = this.lastTangent.y;
            }

            vertexBuffer[15] = tanX;
            vertexBuffer[16] = tanY;
            vertexBuffer[17] = colorAlpha;
            vertexBuffer[18] = this.timeOffset + (float) i * (1.0F / (float) (this.segmentCount - 1));
            vertexBuffer[19] = 1.0F;

            // Saves this quad's far edge so the next quad starts exactly on it.
            this.firstTangent.x = vertexBuffer[5];
            this.firstTangent.y = vertexBuffer[6];
            this.lastTangent.x = vertexBuffer[10];
            this.lastTangent.y = vertexBuffer[11];

            // A static texture is used when set, otherwise the current animation frame; with
            // neither, nothing is drawn but the tangents still chain.
            if (this.texture != null) {
                try {
                    Bitmap.drawTexturedPolygon(g, vertexBuffer, this.headPoint.x - cameraOffset.x, this.headPoint.y - cameraOffset.y, 0.0F, 0.0F, 1.0F, 1.0F, segmentOffsets, this.texture, 255, 255, 255, this.alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.animation != null) {
                try {
                    Bitmap.drawTexturedPolygon(g, vertexBuffer, this.headPoint.x - cameraOffset.x, this.headPoint.y - cameraOffset.y, 0.0F, 0.0F, 1.0F, 1.0F, segmentOffsets, this.animation.frames[this.animation.currentAnimationId][this.animation.currentIndex].image, 255, 255, 255, this.alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            nextAngle = currentAngle;
        }

        // Draws green debug lines: a cross-line between the rotated left and right of each point,
        // and a line along the centres. This loop counts with segmentCount, not the history size.
        if (Debug.debugMode) {
            for (int i = 0, j = this.segmentCount - 1; i < j; i++) {
                float angle = 90.0F + (float) Utility.angleBetweenPoints(this.centerPoints[i], this.centerPoints[i + 1]);
                float lx = Utility.rotatePointX(this.centerPoints[i].x, this.centerPoints[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);
                float ly = Utility.rotatePointY(this.centerPoints[i].x, this.centerPoints[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);
                float rx = Utility.rotatePointX(this.centerPoints[i].x, this.centerPoints[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);
                float ry = Utility.rotatePointY(this.centerPoints[i].x, this.centerPoints[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);
                Bitmap.drawLine(g, lx - cameraOffset.x, ly - cameraOffset.y, rx - cameraOffset.x, ry - cameraOffset.y, 5, 0, 255, 0, 255);
                Bitmap.drawLine(g, this.centerPoints[i].x - cameraOffset.x, this.centerPoints[i].y - cameraOffset.y, this.centerPoints[i + 1].x - cameraOffset.x, this.centerPoints[i + 1].y - cameraOffset.y, 5, 0, 255, 0, 255);
            }
        }

    }

    /**
     * Sets trail properties and makes it ready for rendering
     * */
    public void init(BulletTrailMetaData trail, Entity bullet) {
        // A positive speedThreshold turns on history mode and sets the spacing between recorded
        // points.
        minSegmentDistance = trail.speedThreshold;
        if(minSegmentDistance > 0 ){
            usesHistory = true;
        }else{
            usesHistory = false;
        }
        spawnTimer.reset();
        positionSource = trail.positionSource;
        owner = bullet;
        try {
            // An animation named after the trail takes priority; without one, a bitmap key is
            // derived from the name, so "trail3" gives "t3".
            animation = BulletTrailPool.animations.get(trail.trailName);
            if (animation == null) {
                texture = BulletTrailPool.atlasImages.get("t" + Integer.parseInt(trail.trailName.replace("trail", "")));
            } else {
                texture = null;
            }
        } catch (Exception e) {
            // If the name does not parse as a number, the bitmap is looked up by the raw name,
            // then by "t1" as a last resort.
            texture = BulletTrailPool.atlasImages.get("" + trail.trailName);
            if (texture == null) {
                texture = BulletTrailPool.atlasImages.get("t" + 1);
            }
        }
        this.segmentCount = trail.segmentCount;
        // Every point starts on the owner's position, so the ribbon begins collapsed instead of
        // stretching from where this pooled trail was last used.
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i].x = owner.position.x;
            centerPoints[i].y = owner.position.y;
            leftPoints[i].x = owner.position.x;
            leftPoints[i].y = owner.position.y;
            rightPoints[i].x = owner.position.x;
            rightPoints[i].y = owner.position.y;
        }
        if (trail.segmentCount == 2) {
            taper = 0.04f;
        } else {
            taper = 0.2f;
        }
        alpha = trail.alpha;
        halfWidth = trail.width;
        // History is cleared so old positions don't carry over. pointPool is rebuilt only when its
        // size differs from segmentCount, so reuse with the same count allocates nothing.
        history.clear();
        if (pointPool.size() != segmentCount) {
            pointPool.clear();
            for (int i = 0; i < segmentCount; i++) {
                pointPool.add(new Point(bullet.position.x, bullet.position.y));
            }
        }
    }


}
