/*
 * A polygon collider: its local vertices plus an offset (index 0 for x, 1 for y) give its world
 * shape, and a cached world bounding box (minX..maxY) lets queries reject quickly before
 * edge-by-edge tests. At construction, the collider's name and its level properties set boolean
 * fields and matching bits in collisionFlags. Every geometric query adds offset[0] and offset[1]
 * to each vertex and writes edges into the shared scratch points p1..p4, so overlapping queries on
 * one collider overwrite each other's edges. setPosition and moveBy shift offset, origin and
 * bounds together, moveBy also re-registers the collider in the PolygonMap grid, and rotate
 * rebuilds the vertices from originalVertices before recomputing the bounds.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CollisionPoly extends Collision {

    /**
     * Each flag is a single distinct bit (1, 2, 4, … 65536) so flags can be OR-ed into
     * collisionFlags and tested with a mask; the double from Math.pow is exact for these powers
     * and casts to int without loss.
     */
    public static final int DEATH_FLAG = (int) Math.pow(2, 0);
    public static final int IGNORE_PLAYER_BULLETS_FLAG = (int) Math.pow(2, 1);
    public static final int HURT_FLAG = (int) Math.pow(2, 2);
    public static final int POLY_FLAG = (int) Math.pow(2, 3);
    public static final int IGNORE_ENEMY_FLAG = (int) Math.pow(2, 4);
    public static final int IGNORE_PLAYER_FLAG = (int) Math.pow(2, 5);
    public static final int IGNORE_SHADOW_FLAG = (int) Math.pow(2, 6);
    public static final int DONT_PATROL_FLAG = (int) Math.pow(2, 7);
    public static final int IGNORE_ENEMY_SIDE_FLAG = (int) Math.pow(2, 8);
    public static final int RESERVED_FLAG = (int) Math.pow(2, 9);
    public static final int IGNORE_BULLETS_FLAG = (int) Math.pow(2, 10);
    public static final int HURT_NO_COLLISION_FLAG = (int) Math.pow(2, 11);
    public static final int IGNORE_ENEMY_BULLETS_FLAG = (int) Math.pow(2, 12);
    public static final int KILL_VFX_FLAG = (int) Math.pow(2, 13);
    public static final int IGNORE_POWER_UPS_FLAG = (int) Math.pow(2, 14);
    public static final int IGNORE_RISING_BULLETS_FLAG = (int) Math.pow(2, 15);
    public static final int MOVING_FLAG = (int) Math.pow(2, 16);
    // BIT LIMIT 31

    // Masks for PolygonMap.getCollisionPolyMasked: a collider having any of these bits is skipped.
    public static final int PLAYER_MASK = IGNORE_PLAYER_FLAG;
    /**
     * Holds the same bit as PLAYER_MASK, so filtering with either mask skips the same colliders.
     */
    public static final int solidMask = IGNORE_PLAYER_FLAG;
    public static final int bulletCollisionMask = IGNORE_BULLETS_FLAG;
    public static final int enemyBulletCollisionMask = IGNORE_ENEMY_BULLETS_FLAG;
    public static final int playerBulletCollisionMask = IGNORE_PLAYER_BULLETS_FLAG;

    /**
     * Local coordinates relative to offset; originalVertices keeps the unrotated shape that
     * rotate() starts from each time.
     */
    public Point[] vertices;
    public Point[] originalVertices;
    public DictionaryKeyValue<String, String> properties;
    public boolean deathCollider, polyCollider, hurtCollider, hurtNoCollision, ignoreEnemy, ignorePlayer, ignoreShadow, ignoreBullets, ignorePowerUps, ignoreRides, isMovingPlatform, moveEnemy;
    public boolean dontPatrol, ignoreTopCollision, ignoreTopAndSideCollision, shock, bossCollider;
    public int damage;
    /**
     * lastDx and lastDy hold the delta of the most recent setPosition or moveBy call.
     */
    public float priority, playerSlidingSpeed, lastCheckX, lastCheckY, lastDx, lastDy;
    public GameObject owner;
    /**
     * World-space box including offset; the constructor stores the given values as they are, while
     * rotate and recalculateBounds recompute them from the vertices.
     */
    public float minX, minY, maxX, maxY;
    public int collisionFlags;
    /**
     * Scratch points reused by the edge queries so they don't allocate; their contents are only
     * valid until the next query.
     */
    public Point p1 = new Point();
    public Point p2 = new Point();
    public Point p3 = new Point();
    public Point p4 = new Point();
    /**
     * Only indexes 0 and 1 are read as x and y, but the copy constructor reads index 2 as well, so
     * the array needs at least three entries there.
     */
    public float[] offset;
    public Point childOffset = new Point();
    public ArrayList<Point> childOffsets = new ArrayList<Point>();

    public Point origin;

    public boolean disposed = false;
    public ArrayList<Player> overlappingPlayers;
    public boolean skippable = false;
    public boolean ignoreEnemyBullets = false;
    public boolean ignoreRisingBullets = false;
    public boolean killVFX = false;
    public SnakeCollision snakeCollision;
    public DecorationPolygonMoving movingDecoration;

    public boolean dontSpawn = false;
    /**
     * Grid cells this collider is registered in; moveBy removes the collider's id from each of
     * them before reinserting it.
     */
    public int[] cellIndices;
    public boolean tooManySides;

    public boolean obstructAirStrikeBomb, obstructPlayerHandGrenade, forceChaserHammerCollision;

    // Attaches each collider to the entity named by its "belongsTo" property.
    public static void linkColliders(ArrayList<CollisionPoly> polygons) {
        // An index loop rather than an iterator, because matching entries are removed from the
        // list while it is walked.
        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly p = polygons.get(i);
            String t = p.name.toUpperCase();
            String name = p.properties.get("belongsTo");
            Entity entity = PolygonMap.entitiesByName.get(name);
            Debug.log("Collider: " + t + " belongsTo: " + entity, (short) 1);

            // These colliders only donate their shape to a DecorationPolygon, which the named
            // entity must be. Each vertex is rebased from collider-local to decoration-local
            // coordinates: a local x of 10 with offset 100 and decoration x 150 becomes 10 − (150
            // − 100) = −40, still world x 110. The same Point array is mutated in place and handed
            // over, and the collider leaves the list.
            if (p.name.contains("decoOverlapPlayerCollider")) {
                DecorationPolygon d = (DecorationPolygon) entity;
                Point[] newV = p.vertices;
                for (int j = 0; j < newV.length; j++) {
                    newV[j].x -= d.position.x - p.offset[0];
                    newV[j].y -= d.position.y - p.offset[1];
                }
                d.vertices = newV;
                polygons.remove(p);
                // Steps back so the element that shifted into slot i after the removal is not
                // skipped.
                i--;
                continue;
            }
            // A collider whose belongsTo names no entity stays in the list unattached.
            if (entity != null) {
                if (entity instanceof DecorationPolygonMoving) {
                    ((DecorationPolygonMoving) entity).attachCollisionPoly(p);
                } else if (entity instanceof GUIButtonAbstract) {
                    ((GUIButtonAbstract) entity).addCollider(p);
                }
            }
        }
    }

    /**
     * The order is required: name and properties are set before applyProperties, which reads both,
     * and the vertex arrays are allocated before setVertices fills them. The bounds are taken as
     * given, not computed from the vertices. collisionId takes the next value of the shared
     * instanceCount counter, and poly = this lets other colliders' collidesWith pick the polygon
     * branch.
     */
    public CollisionPoly(String name, float[] offSet, float vertices[][], float minX, float maxX,
                         float minY, float maxY, DictionaryKeyValue<String, String> properties) {
        collisionId = instanceCount;
        instanceCount++;
        this.name = name;
        this.offset = offSet;
        origin = new Point(offSet[0], offSet[1]);
        this.vertices = new Point[vertices.length];
        this.originalVertices = new Point[this.vertices.length];
        this.properties = properties;
        overlappingPlayers = new ArrayList<Player>();
        if (this.properties != null) {
            applyProperties(properties);
        }
        setVertices(vertices);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        poly = this;
    }

    // Constructor to copy a collider under a new name
    public CollisionPoly(CollisionPoly polygon, String name) {
        // The zero-filled vertex array only sizes the arrays; the real coordinates are copied in
        // afterwards. The offset gets its own array, so moving the copy leaves the source in
        // place, while the properties map is passed by reference and shared with the source.
        this(
                name,
                new float[]{polygon.offset[0], polygon.offset[1], polygon.offset[2]},
                new float[polygon.vertices.length][2],
                polygon.minX,
                polygon.maxX,
                polygon.minY,
                polygon.maxY,
                polygon.properties
        );

        float vertices[][] = new float[polygon.vertices.length][2];
        for (int i = 0; i < polygon.vertices.length; i++) {
            vertices[i][0] = polygon.vertices[i].x;
            vertices[i][1] = polygon.vertices[i].y;
        }
        setVertices(vertices);
        // The copy starts in the same grid cells as the source and shares the same array object.
        cellIndices = polygon.cellIndices;
    }

    /**
     * The box test uses strict inequalities, so a point exactly on the bounding box edge is
     * outside without running the polygon test.
     */
    public boolean isPointInside(float x, float y) {
        if (x > minX && x < maxX && y > minY && y < maxY) {
            return Utility.isPointInPolygon(x, y, vertices, offset[0], offset[1]);
        }
        return false;
    }

    /**
     * Tests every edge in world coordinates against the given segment, allocating two Points per
     * edge; it returns at the first crossing found.
     */
    public boolean intersectsSegment(Point p1, Point p2) {
        for (int i = 0; i < vertices.length; i++) {
            Point start1 = new Point(vertices[i].x + offset[0], vertices[i].y + offset[1]);
            Point end1 = new Point(vertices[(i + 1) % vertices.length].x + offset[0], vertices[(i + 1) % vertices.length].y + offset[1]);
            if (Utility.segmentsIntersect(p1, p2, start1, end1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cheap box test runs first. Only a segment that passes it is copied into the scratch
     * points p1 and p2 for the exact per-edge test.
     */
    public boolean intersectsLine(float x1, float y1, float x2, float y2) {
        if (!this.segmentIntersectsBounds(x1, y1, x2, y2)) {
            return false;
        }
        p1.set(x1, y1);
        p2.set(x2, y2);
        if (this.intersectsSegment(p1, p2)) {
            return true;
        }
        return false;
    }

    /**
     * Returns pairs (y, angle in degrees) for each edge that strictly crosses the vertical line at
     * x, in edge order and unsorted; unused slots stay Float.MAX_VALUE. Example: edge
     * (0,0)→(10,10) with offset (100,50) and x = 105 gives slope 1, y = 0 + 1·(105 − 0 − 100) + 50
     * = 55, angle 45. An edge with an endpoint exactly on x is not counted.
     */
    public float[] verticalIntersections(float x) {
        int count = 0;
        int numVertices = vertices.length;
        float[] slopes = new float[16];
        for (int i = 0; i < slopes.length; i++) {
            slopes[i] = Float.MAX_VALUE;
        }

        // count only grows by two, so count < 16 means at most 14 and both writes of a pair fit.
        for (int i = 0; i < numVertices && count < slopes.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + offset[0] < x && p2.x + offset[0] > x) || (p1.x + offset[0] > x && p2.x + offset[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                slopes[count++] = p1.y + slope * (x - p1.x - offset[0]) + offset[1];
                if (Float.isInfinite(slope)) {
                    slopes[count++] = 90.0f;
                } else {
                    slopes[count++] = (slope >= 0 ? Utility.atanDegrees(Math.abs(slope)) : -Utility.atanDegrees(Math.abs(slope)));
                }
            }
        }

        // A full array means later crossings were dropped; the log shows the collider name and the
        // x that overflowed.
        if (count == slopes.length) {
            Debug.log(this.name + ": CANT FIND MORE THAN " + (slopes.length / 2) + " INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return slopes;
    }

    @Override
    public float[] getXExtent(float y) {
        int count = 0;
        int numVertices = vertices.length;
        float[] xPoints = new float[8];
        for (int i = 0; i < xPoints.length; i++) {
            xPoints[i] = Float.MAX_VALUE;
        }

        for (int i = 0; i < numVertices && count < xPoints.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + offset[1] < y && p2.y + offset[1] > y) || (p1.y + offset[1] > y && p2.y + offset[1] < y)) {
                float m = (p2.y - p1.y) / (p2.x - p1.x);
                float xHit = ((y - p1.y - offset[1]) / m) + p1.x + offset[0];
                xPoints[count++] = xHit;
            }
        }

        if (count == xPoints.length) {
            Debug.log(this.name + ": CANT FIND MORE THAN " + xPoints.length + " INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return xPoints;
    }

    @Override
    public float[] getYExtent(float x) {
        int count = 0;
        int numVertices = vertices.length;
        float[] yPoints = new float[8];
        for (int i = 0; i < yPoints.length; i++) {
            yPoints[i] = Float.MAX_VALUE;
        }

        for (int i = 0; i < numVertices && count < yPoints.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.x + offset[0] < x && p2.x + offset[0] > x) || (p1.x + offset[0] > x && p2.x + offset[0] < x)) {
                float m = (p2.y - p1.y) / (p2.x - p1.x);
                float yHit = p1.y + m * (x - p1.x - offset[0]) + offset[1];
                yPoints[count++] = yHit;
            }
        }

        if (count == yPoints.length) {
            Debug.log(this.name + ": CANT FIND MORE THAN " + yPoints.length + " INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return yPoints;
    }

    /**
     * Like verticalIntersections, but for a horizontal line at y: it returns pairs (x, signed
     * angle). The angle takes the sign of the slope, so edge (0,0)→(10,−10) gives −45. A vertical
     * edge yields x = p1.x + offset[0] and is reported as 90.
     */
    public float[] horizontalIntersectionsSimple(float y) {
        int count = 0;
        int numVertices = vertices.length;
        float[] slopes = new float[16];
        for (int i = 0; i < slopes.length; i++) {
            slopes[i] = Float.MAX_VALUE;
        }

        for (int i = 0; i < numVertices && count < slopes.length; i++) {
            Point p1 = vertices[i];
            Point p2 = vertices[(i + 1) % vertices.length];
            if ((p1.y + offset[1] < y && p2.y + offset[1] > y) || (p1.y + offset[1] > y && p2.y + offset[1] < y)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                float b2 = p1.x + ((y - p1.y - offset[1]) / slope) + offset[0];
                slopes[count++] = b2;
                if (Float.isInfinite(slope)) {
                    slopes[count++] = 90.0f;
                } else {
                    slopes[count++] = Utility.atanDegrees(Math.abs(slope)) * Math.signum(slope);
                }
            }
        }

        if (count == slopes.length) {
            Debug.log(this.name + ": CANT FIND MORE THAN " + (slopes.length / 2) + " INTERSECTION POINTS!!!!!", (short) 2);
        }

        return slopes;
    }

    @Override
    public void release() {
        // The disposed flag makes a re-entrant call through the disposeFields chains below return at
        // once instead of recursing.
        if (disposed) {
            return;
        }
        disposed = true;
        // Clearing these references makes any later geometric query on this collider fail instead
        // of using stale data.
        offset = null;
        vertices = null;
        properties = null;
        if (snakeCollision != null) {
            snakeCollision.disposeFields();
        }
        snakeCollision = null;
        if (movingDecoration != null) {
            movingDecoration.disposeFields();
        }
        movingDecoration = null;
        if (p1 != null) {
            p1.dispose();
        }
        p1 = null;
        if (p2 != null) {
            p2.dispose();
        }
        p2 = null;
        if (p3 != null) {
            p3.dispose();
        }
        p3 = null;
        if (p4 != null) {
            p4.dispose();
        }
        p4 = null;
        if (childOffset != null) {
            childOffset.dispose();
        }
        childOffset = null;
        originalVertices = null;
        if (origin != null) {
            origin.dispose();
        }
        origin = null;
        // Releasing the collider also disposes the owning object's fields.
        if (owner != null) {
            owner.disposeFields();
        }
        owner = null;
        if (childOffsets != null) {
            for (int i = 0; i < childOffsets.size(); i++) {
                if (childOffsets.get(i) != null) {
                    childOffsets.get(i).dispose();
                }
            }
            childOffsets.clear();
        }
        childOffsets = null;
        if (intersectionPoints != null) {
            for (int i = 0; i < intersectionPoints.size(); i++) {
                if (intersectionPoints.get(i) != null) {
                    intersectionPoints.get(i).dispose();
                }
            }
            intersectionPoints.clear();
        }
        intersectionPoints = null;
        super.release();
        // Cleared at the end, so the flag marks only a release in progress; a later release call
        // runs the body again, and the null checks skip the fields already cleared.
        disposed = false;
    }

    /**
     * Reads the instance fields name and this.properties, which the constructor sets before
     * calling.
     */
    public final void applyProperties(DictionaryKeyValue<String, String> properties) {
        // Collision is auto tagged to DeathCollision
        if (Utility.containsIgnoreCase(name, "deathCollider")) {
            deathCollider = true;
            ignoreShadow = true;
            collisionFlags |= DEATH_FLAG;
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "polyCollider")) {
            polyCollider = true;
            collisionFlags |= POLY_FLAG;
        } else if (Utility.containsIgnoreCase(name, "hurtNoCollisionCollider")) {
            hurtNoCollision = true;
            collisionFlags |= HURT_NO_COLLISION_FLAG;
            // A missing damage property defaults to 1; a non-numeric value throws
            // NumberFormatException from parseInt.
            damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "hurtCollider")) {
            hurtCollider = true;
            collisionFlags |= HURT_FLAG;
            damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "bossCollider") || Utility.containsIgnoreCase(name, "fishCollider")) {
            bossCollider = true;
        }
        // Only the presence of these keys matters; their values are ignored, except for priority
        // and playerSlidingSpeed below.
        if (this.properties.containsKey("ignoreTopAndSideCollision")) {
            ignoreTopAndSideCollision = true;
        }
        if (this.properties.containsKey("ignoreTopCollision")) {
            ignoreTopCollision = true;
        }
        if (this.properties.containsKey("ignoreEnemy")) {
            ignoreEnemy = true;
            collisionFlags |= IGNORE_ENEMY_FLAG;
        }
        // Sets only the bit, with no matching boolean field, so code testing ignorePlayerBullets
        // has to check collisionFlags.
        if (this.properties.containsKey("ignorePlayerBullets")) {
            collisionFlags |= IGNORE_PLAYER_BULLETS_FLAG;
        }
        if (this.properties.containsKey("forceChaserHammerCollision")) {
            forceChaserHammerCollision = true;
        }
        if (this.properties.containsKey("obstructAirStrikeBomb")) {
            obstructAirStrikeBomb = true;
        }
        if (this.properties.containsKey("obstructPlayerHandGrenade")) {
            obstructPlayerHandGrenade = true;
        }
        if (this.properties.containsKey("ignorePlayer")) {
            ignorePlayer = true;
            collisionFlags |= IGNORE_PLAYER_FLAG;
        }
        if (this.properties.containsKey("ignoreBullets")) {
            ignoreBullets = true;
            collisionFlags |= IGNORE_BULLETS_FLAG;
        }
        if (this.properties.containsKey("ignorePowerUps")) {
            ignorePowerUps = true;
            collisionFlags |= IGNORE_POWER_UPS_FLAG;
        }

        if (this.properties.containsKey("ignoreRisingBullets")) {
            ignoreRisingBullets = true;
            collisionFlags |= IGNORE_RISING_BULLETS_FLAG;
        }
        if (this.properties.containsKey("ignoreShadow")) {
            ignoreShadow = true;
            collisionFlags |= IGNORE_SHADOW_FLAG;
        }
        if (this.properties.containsKey("dontPatrol")) {
            dontPatrol = true;
            collisionFlags |= DONT_PATROL_FLAG;
        }

        if (this.properties.containsKey("ignoreEnemySide")) {
            collisionFlags |= IGNORE_ENEMY_SIDE_FLAG;
        }
        if (this.properties.containsKey("priority")) {
            setPriority(Float.parseFloat(properties.getOrDefault("priority", "0")));
        }
        if (this.properties.containsKey("skippable")) {
            skippable = true;
        }
        if (this.properties.containsKey("playerSlidingSpeed")) {
            this.playerSlidingSpeed = Float.parseFloat(this.properties.get("playerSlidingSpeed"));
        }
        if (this.properties.containsKey("ignoreEnemyBullets")) {
            this.ignoreEnemyBullets = true;
            collisionFlags |= IGNORE_ENEMY_BULLETS_FLAG;
        }
        // killVFX implies ignoring enemies, the player, bullets and enemy bullets, setting both
        // the booleans and their bits.
        if (this.properties.containsKey("killVFX")) {
            killVFX = true;
            ignoreEnemy = true;
            ignorePlayer = true;
            ignoreBullets = true;
            ignoreEnemyBullets = true;
            collisionFlags |= IGNORE_ENEMY_FLAG;
            collisionFlags |= IGNORE_PLAYER_FLAG;
            collisionFlags |= IGNORE_BULLETS_FLAG;
            collisionFlags |= IGNORE_ENEMY_BULLETS_FLAG;
            collisionFlags |= KILL_VFX_FLAG;
        }
        if (this.properties.containsKey("dontSpawn")) {
            dontSpawn = true;
        }
    }

    /**
     * Builds two separate Point objects per vertex, so rotating vertices never changes
     * originalVertices. The input needs at least this.vertices.length rows of two values. Bounds
     * are not updated here.
     */
    public final void setVertices(float[][] vertices) {
        for (int vIndex = 0; vIndex < this.vertices.length; vIndex++) {
            this.vertices[vIndex] = new Point(vertices[vIndex][0], vertices[vIndex][1]);
            this.originalVertices[vIndex] = new Point(vertices[vIndex][0], vertices[vIndex][1]);
        }
    }

    @Override
    public ArrayList<Point> findIntersections(Point p1, Point p2) {
        if (this.intersectionPoints == null) {
            this.intersectionPoints = new ArrayList<Point>();
        }
        intersectionPoints.clear();
        for (int i = 0; i < this.vertices.length; i++) {
            Point edgeStart = this.p1;
            edgeStart.x = this.vertices[i].x + offset[0];
            edgeStart.y = this.vertices[i].y + offset[1];
            Point edgeEnd = this.p2;
            edgeEnd.x = this.vertices[(i + 1) % this.vertices.length].x + offset[0];
            edgeEnd.y = this.vertices[(i + 1) % this.vertices.length].y + offset[1];
            Point intersectionPoint = Utility.segmentIntersectionPoint(edgeStart, edgeEnd, p1, p2);
            if (intersectionPoint != null) {
                this.intersectionPoints.add(intersectionPoint);
            }
        }
        return this.intersectionPoints;
    }

    /**
     * Checks every edge pair of the two polygons with no bounding-box pre-check and returns a
     * fresh list each call, which costs vertices × other.vertices segment tests.
     */
    public ArrayList<Point> collectEdgeIntersections(CollisionPoly other) {
        ArrayList<Point> intersectionPoints = new ArrayList<Point>();
        for (int i = 0; i < vertices.length; i++) {
            p1.x = vertices[i].x + offset[0];
            p1.y = vertices[i].y + offset[1];
            p2.x = vertices[(i + 1) % vertices.length].x + offset[0];
            p2.y = vertices[(i + 1) % vertices.length].y + offset[1];
            for (int j = 0; j < other.vertices.length; j++) {
                p3.x = other.vertices[j].x + other.offset[0];
                p3.y = other.vertices[j].y + other.offset[1];
                p4.x = other.vertices[(j + 1) % other.vertices.length].x + other.offset[0];
                p4.y = other.vertices[(j + 1) % other.vertices.length].y + other.offset[1];
                Point intersection = Utility.segmentIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
                if (intersection != null) {
                    intersectionPoints.add(intersection);
                }
            }
        }
        return intersectionPoints;
    }

    @Override
    public boolean lineIntersects(Point start, Point end, Point linePoint1, Point linePoint2, Point intersection) {
        for (int i = 0; i < vertices.length; i++) {
            p1.x = vertices[i].x + offset[0];
            p1.y = vertices[i].y + offset[1];
            p2.x = vertices[(i + 1) % vertices.length].x + offset[0];
            p2.y = vertices[(i + 1) % vertices.length].y + offset[1];
            Point intersectionPoint = Utility.segmentIntersectionPoint(p1, p2, start, end);
            if (intersectionPoint != null) {
                intersection.copyFrom(intersectionPoint);
                linePoint1.copyFrom(p1);
                linePoint2.copyFrom(p2);
                return true;
            }
        }
        return false;
    }

    public ArrayList<Point> intersectionPoints;

    @Override
    public void draw(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.showColliders) {
            // Colors follow flag priority: a collider with several flags takes the color of the
            // first true branch, so ignoreEnemy wins over all the others.
            if (ignoreEnemy) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 0, 255, 0, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else if (ignorePlayer) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 0, 0, 255, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else if (deathCollider) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 0, 0, 0, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else if (ignoreBullets) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 0, 100, 100, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else if (hurtCollider) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 250, 24, 150, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else if (hurtNoCollision) {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 250, 70, 160, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            } else {
                Bitmap.drawPolygon(g, vertices, 2, vertices.length, 255, 0, 0, 255, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);
            }
            Bitmap.drawDotAtPoint(g, origin.x, origin.y, cameraPos);
        }
        if (Debug.showWarnings && tooManySides) {
            Bitmap.drawText(g, "This Collider has too many sides", offset[0] - cameraPos.x, offset[1] - cameraPos.y + 30, 255, 0, 0, 255);
        }

        for (int i = 0; i < childOffsets.size(); i++) {
            Point p = childOffsets.get(i);
            Bitmap.drawDot(g, childOffset.x - cameraPos.x, childOffset.y - cameraPos.y);
        }
        // A new list replaces the field each draw, so a list returned earlier by findIntersections
        // is no longer the one the next call clears.
        intersectionPoints = new ArrayList<Point>();
    }

    /**
     * Angles are in degrees. The world position becomes origin rotated around spriteCenter, then
     * the local vertices are rotated about that point.
     */
    public void rotateAround(Point spriteCenter, float angle) {
        float cx = Utility.rotatedX(spriteCenter.x, spriteCenter.y, origin.x, origin.y, angle);
        float cy = Utility.rotatedY(spriteCenter.x, spriteCenter.y, origin.x, origin.y, angle);
        this.offset[0] = cx;
        this.offset[1] = cy;
        rotate(angle);
    }

    /**
     * Rotation always starts from originalVertices, so angles are absolute: rotate(30) twice
     * leaves the shape at 30 degrees, not 60.
     */
    public void rotate(float angle) {
        Utility.rotatePointsAroundOrigin(originalVertices, angle, vertices);

        float cos = Utility.cosDegrees(angle);
        float sin = Utility.sinDegrees(angle);
        for (int i = 0; i < childOffsets.size(); i++) {
            Point p = childOffsets.get(i);
            float cx = Utility.combineX(offset[0], offset[1], p.x, p.y, sin, cos);
            float cy = Utility.combineY(offset[0], offset[1], p.x, p.y, sin, cos);
            p.x = cx;
            p.y = cy;
        }
        // Child offsets are transformed once and then dropped from the list, so each rotate needs
        // fresh entries to move any.
        childOffsets.clear();

        // The bounds are recomputed from the rotated local vertices plus the offset; unlike
        // recalculateBounds, the grid is not updated here.
        float minX = vertices[0].x;
        float minY = vertices[0].y;
        float maxX = minX;
        float maxY = minY;
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        this.minX = minX + offset[0];
        this.maxX = maxX + offset[0];
        this.minY = minY + offset[1];
        this.maxY = maxY + offset[1];
    }

    public boolean overlapsRect(Rect rect) {
        // Expects rect.top to be the smaller y. The strict comparisons mean shapes that only touch
        // do not overlap.
        return this.minX < rect.right && this.maxX > rect.left && this.minY < rect.bottom && this.maxY > rect.top;
    }

    /**
     * Strict comparisons, so colliders whose boxes only share an edge are not treated as
     * overlapping.
     */
    public final boolean overlapsBounds(CollisionPoly other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY;
    }

    /**
     * A coarse prefilter: after rejecting a segment with both ends past the same box side, it
     * tests where the segment's full line meets each side's line. Example: box 0..10, segment
     * (−5,5)→(15,5) gives m = 0 and y = 5 at minX, inside the box. A vertical segment gives an
     * infinite m, so the first two tests fail and x = p1X is checked.
     */
    public boolean segmentIntersectsBounds(float p1X, float p1Y, float p2X, float p2Y) {
        float minX = this.minX;
        float minY = this.minY;
        float maxX = this.maxX;
        float maxY = this.maxY;

        if ((p1X <= minX && p2X <= minX) || (p1Y <= minY && p2Y <= minY) || (p1X >= maxX && p2X >= maxX) || (p1Y >= maxY && p2Y >= maxY)) {
            return false;
        }

        float m = (p2Y - p1Y) / (p2X - p1X);
        float y = p1Y + (minX - p1X) * m;
        if (y > minY && y < maxY) {
            return true;
        }

        y = p1Y + (maxX - p1X) * m;
        if (y > minY && y < maxY) {
            return true;
        }

        float x = p1X + (minY - p1Y) / m;
        if (x > minX && x < maxX) {
            return true;
        }

        x = p1X + (maxY - p1Y) / m;
        if (x > minX && x < maxX) {
            return true;
        }

        return false;
    }

    @Override
    public float getHeight() {
        return this.maxY - this.minY;
    }

    public void setPriority(float value) {
        priority = value;
    }

    public float getPriority() {
        return priority;
    }

    @Override
    public boolean collidesWith(Collision other) {
        if (other.spine != null) {
            CollisionSpine spine = other.spine;
            // Skeleton polygons are flat x,y float arrays already in world space, so no offset is
            // added; each pair wraps to the first with the modulo.
            Array polygons = spine.skeleton.getPolygons();
            int vertexCount = vertices.length;

            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = (FloatArray) polygons.get(i);
                for (int j = 0; j < vertexCount; j++) {
                    p1.x = vertices[j].x + offset[0];
                    p1.y = vertices[j].y + offset[1];
                    p2.x = vertices[(j + 1) % vertexCount].x + offset[0];
                    p2.y = vertices[(j + 1) % vertexCount].y + offset[1];

                    for (int k = 0; k < polygon.size; k += 2) {
                        p3.x = polygon.get(k);
                        p3.y = polygon.get(k + 1);
                        p4.x = polygon.get((k + 2) % polygon.size);
                        p4.y = polygon.get((k + 3) % polygon.size);
                        if (Utility.segmentsIntersect(p1, p2, p3, p4)) {
                            return true;
                        }
                    }
                }
            }

            // Catches skeleton vertices inside this polygon when no edges cross.
            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = (FloatArray) polygons.get(i);
                for (int j = 0; j < polygon.size; j += 2) {
                    if (this.containsPoint(polygon.get(j), polygon.get(j + 1))) {
                        return true;
                    }
                }
            }

        } else if (other.poly != null) {
            // Cheap bounding-box rejection before the per-edge loops.
            if (!this.overlapsBounds(other.poly)) {
                return false;
            }

            CollisionPoly polyB = other.poly;
            int polyAVertexCount = vertices.length;
            Point[] polyBVertices = polyB.vertices;

            for (int i = 0; i < polyAVertexCount; i++) {
                p1.x = vertices[i].x + offset[0];
                p1.y = vertices[i].y + offset[1];
                p2.x = vertices[(i + 1) % polyAVertexCount].x + offset[0];
                p2.y = vertices[(i + 1) % polyAVertexCount].y + offset[1];
                for (int j = 0; j < polyBVertices.length; j++) {
                    p3.x = polyBVertices[j].x + polyB.offset[0];
                    p3.y = polyBVertices[j].y + polyB.offset[1];
                    p4.x = polyBVertices[(j + 1) % polyBVertices.length].x + polyB.offset[0];
                    p4.y = polyBVertices[(j + 1) % polyBVertices.length].y + polyB.offset[1];

                    if (Utility.segmentsIntersect(p1, p2, p3, p4)) {
                        return true;
                    }
                }
            }

            // Containment is tested both ways because a polygon wholly inside the other crosses no
            // edge: a small square inside a big one fails every segment test but has its vertices
            // inside.
            for (int i = 0; i < polyBVertices.length; i++) {
                if (this.containsPoint(polyBVertices[i].x + polyB.offset[0], polyBVertices[i].y + polyB.offset[1])) {
                    return true;
                }
            }

            for (int i = 0; i < polyAVertexCount; i++) {
                if (polyB.containsPoint(vertices[i].x + offset[0], vertices[i].y + offset[1])) {
                    return true;
                }
            }

        } else if (other.aabb != null) {
            // Inclusive bounds test, so a box that only touches passes on to the exact tests.
            if (other.aabb.minX > maxX || other.aabb.maxX < minX || other.aabb.minY > maxY || other.aabb.maxY < minY) {
                return false;
            }

            p1.set(other.aabb.minX, other.aabb.minY);
            p2.set(other.aabb.maxX, other.aabb.minY);
            p3.set(other.aabb.maxX, other.aabb.maxY);
            p4.set(other.aabb.minX, other.aabb.maxY);

            if (intersectsLine(p1.x, p1.y, p2.x, p2.y) || intersectsLine(p2.x, p2.y, p3.x, p3.y) || intersectsLine(p3.x, p3.y, p4.x, p4.y) || intersectsLine(p4.x, p4.y, p1.x, p1.y)) {
                return true;
            }

            // A box wholly inside the polygon crosses no edge, so its corners are tested for
            // containment.
            if (containsPoint(other.aabb.minX, other.aabb.maxY) || containsPoint(other.aabb.minX, other.aabb.minY) || containsPoint(other.aabb.maxX, other.aabb.maxY) || containsPoint(other.aabb.maxX, other.aabb.minY)) {
                return true;
            }
        } else if (other.spineAABB != null) {
            // Hands the test to the spine box's own collidesWith with this polygon as the
            // argument.
            return other.collidesWith(this);
        }

        return false;
    }


    @Override
    public float getWidth() {
        return this.maxX - this.minX;
    }

    @Override
    public float getMinX() {
        return this.minX;
    }

    @Override
    public float getMinY() {
        return this.minY;
    }

    @Override
    public float getMaxX() {
        return this.maxX;
    }

    @Override
    public float getMaxY() {
        return this.maxY;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return isPointInside(x, y);
    }

    /**
     * Starts from the first vertex so min and max begin inside the shape; the else-if is
     * sufficient because min never exceeds max. Local extents are then shifted by the offset. The
     * grid insert is skipped when no PolygonMap instance exists, but the bounds are updated either
     * way.
     */
    public void recalculateBounds() {
        this.minX = vertices[0].x;
        this.maxX = vertices[0].x;
        this.minY = vertices[0].y;
        this.maxY = vertices[0].y;
        for (int i = 0; i < vertices.length; i++) {
            if (minX > vertices[i].x) {
                minX = vertices[i].x;
            } else if (maxX < vertices[i].x) {
                maxX = vertices[i].x;
            }
            if (minY > vertices[i].y) {
                minY = vertices[i].y;
            } else if (maxY < vertices[i].y) {
                maxY = vertices[i].y;
            }
        }
        minX += offset[0];
        maxX += offset[0];
        minY += offset[1];
        maxY += offset[1];

        PolygonMap polymap = PolygonMap.getInstance();
        if (polymap != null) {
            polymap.grid.insert(this);
        }
    }

    @Override
    public void updateFromSprite() {
        // setPosition shifts origin by the owner's move, then rotateAround overwrites the offset
        // with origin rotated around the owner position by positionZ in degrees.
        if (owner != null) {
            setPosition(owner.position.x, owner.position.y);
            rotateAround(owner.position, owner.positionZ);
        }
    }

    /**
     * Moves everything by the same delta: offset (100,50) to (110,40) gives diff (10,−10), applied
     * to origin, bounds and every child offset. The grid is not touched, so the collider keeps its
     * old cells.
     */
    public void setPosition(float x, float y) {
        float oldX = offset[0];
        float oldY = offset[1];
        offset[0] = x;
        offset[1] = y;
        float diffx = offset[0] - oldX;
        float diffy = offset[1] - oldY;
        origin.x += diffx;
        origin.y += diffy;
        minX += diffx;
        maxX += diffx;
        minY += diffy;
        maxY += diffy;
        for (int i = 0; i < childOffsets.size(); i++) {
            Point p = childOffsets.get(i);
            p.x += diffx;
            p.y += diffy;
        }
        lastDx = diffx;
        lastDy = diffy;
    }

    /**
     * Requires cellIndices to be set. Integer.valueOf makes remove take an object rather than an
     * int position, so the collider's id is removed from each cell's list instead of the entry at
     * that index.
     */
    public void moveBy(float dx, float dy, PolygonMap polymap) {
        // Remove this collider from its current grid cells before moving it
        for (int i = 0; i < cellIndices.length; i++) {
            polymap.grid.getCell(cellIndices[i]).getCollisionPolys().remove(Integer.valueOf(collisionId));
        }
        offset[0] += dx;
        offset[1] += dy;
        origin.x += dx;
        origin.y += dy;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        lastDx = dx;
        lastDy = dy;
        // Reinserted only after the bounds moved, so the grid sees the new position.
        polymap.grid.insert(this);
    }

    /**
     * Uses the shared PolygonMap instance, which must exist, since moveBy dereferences it.
     */
    public void moveWithMap(float dx, float dy) {
        moveBy(dx, dy, PolygonMap.getInstance());
    }

    @Override
    public String toString() {
        return name;
    }
}
