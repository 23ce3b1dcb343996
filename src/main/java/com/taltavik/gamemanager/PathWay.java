/*
 * Parses a map path entry into absolute points, then drives one follower along them. linkPaths,
 * assignPaths and changePath copy a template path for each follower and attach it through
 * assignEntity, which sets Entity.path and resets the walk. Each frame the follower calls
 * getVelocity (under any of its names) or moveAlong, and advance picks the next point by path
 * type. reverseDirection, setDirection, changeDirection and changePosition change the walk from
 * outside, and draw shows the path only in debug mode.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A path of the map (type PATH): points an entity moves along. The entry's "vertices" are
 * "(x,y),(x,y),..." offsets from its "position"; its attributes name the entities that follow it
 * ("belongsTo=Enemy.001,Enemy.002") and may give a speed factor per point
 * ("speedFactors=1,0.5,..."). Each entity gets its own copy, which keeps the point it heads for
 * (currentIndex) and the direction it walks the points in.
 * <p>
 * Each update the copy returns the velocity toward the current point: the unit direction times
 * that point's speed factor. A point counts as reached when it is no farther than the step (the
 * speed times the factor); the path then heads for the next point, by the path type: 0 loop
 * (after the last comes the first), 1 ping-pong (the direction turns at either end), 2 once
 * (after the last point the velocity is zero).
 */
public class PathWay {
    public String name;
    public String pathName;
    /**
     * Absolute points, each {x, y}, shared by every copy of the path, so changing one in place
     * moves it for every follower.
     */
    public float[][] points;
    public float[] speedFactors;
    public String[] belongsTo;
    /**
     * Index of the point being headed for; reset and advance keep it within 0 to points.length-1.
     */
    public int currentIndex;
    /**
     * +1 walks the points forward, -1 backward.
     */
    public int direction = 1;
    /**
     * Set by advance on a type 2 path that runs off its end, and cleared by reset and
     * reverseDirection. While it is true, the velocity is zero.
     */
    public boolean finished;
    public float left, right, top, bottom;
    public Entity entity;
    /**
     * The position passed to the last getVelocity call; reverseDirection aims from it.
     */
    public Point lastPosition = new Point();

    public PathWay(DictionaryKeyValue<String, String> properties) {
        name = pathName = properties.get("name");
        float[] origin = parseNumbers(properties.getOrDefault("position", "0,0"));
        float[] flat = parseNumbers(properties.getOrDefault("vertices", ""));
        // An odd count of numbers drops the last one. Example: position "100,50" and vertices
        // "(0,0),(10,-5)" give the points (100,50) and (110,45).
        points = new float[flat.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{origin[0] + flat[i * 2], origin[1] + flat[i * 2 + 1]};
        }
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        String raw = properties.getOrDefault("attributes", "");
        // Pairs are split on ';' and at the first '='. A pair with no key before '=' is ignored,
        // and keys and values are trimmed.
        String[] pairs = raw.split(";");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) attributes.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
        }
        belongsTo = attributes.get("belongsTo") != null ? attributes.get("belongsTo").split(",") : new String[0];
        speedFactors = new float[points.length];
        float[] factors = attributes.get("speedFactors") != null ? parseNumbers(attributes.get("speedFactors")) : new float[0];
        // Points without a given factor move at factor 1; extra factors are ignored.
        for (int i = 0; i < speedFactors.length; i++) {
            speedFactors[i] = i < factors.length ? factors[i] : 1f;
        }
        computeBounds();
    }

    /**
     * A copy for one follower: the points are shared, the speed factors and position on the path
     * are its own.
     */
    public PathWay(PathWay other) {
        name = other.name;
        pathName = other.pathName;
        points = other.points;
        // Cloned so one follower's factors can change without touching the others. entity,
        // finished and lastPosition start fresh.
        speedFactors = other.speedFactors.clone();
        belongsTo = other.belongsTo;
        currentIndex = other.currentIndex;
        direction = other.direction;
        left = other.left;
        right = other.right;
        top = other.top;
        bottom = other.bottom;
    }

    /**
     * Every number in the text, in order: "(1,2),(3,-4.5)" gives 1, 2, 3, -4.5.
     */
    public static float[] parseNumbers(String text) {
        // Matches an optional minus, digits, an optional fraction and an optional exponent. A '+'
        // sign is skipped, ".5" reads as 5, and "1.5e2" gives 150.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?([eE]-?\\d+)?").matcher(text);
        java.util.ArrayList<Float> values = new java.util.ArrayList<>();
        while (m.find()) {
            values.add(Float.parseFloat(m.group()));
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    public void computeBounds() {
        // top and bottom are the smallest and largest y. With no points, left and top stay at
        // Float.MAX_VALUE and right and bottom at its negative.
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            left = Math.min(left, points[i][0]);
            right = Math.max(right, points[i][0]);
            top = Math.min(top, points[i][1]);
            bottom = Math.max(bottom, points[i][1]);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Gives each path's followers (named in belongsTo) their own copy, starting at the first
     * point. Names the map does not have are skipped.
     */
    public static void linkPaths(DictionaryKeyValue<String, PathWay> paths) {
        // Does nothing until the map has its entities by name.
        if (paths == null || PolygonMap.entitiesByName == null) return;
        Iterator<String> keys = paths.keys();
        while (keys.hasNext()) {
            PathWay path = paths.get(keys.next());
            for (int i = 0; i < path.belongsTo.length; i++) {
                // Names are trimmed, so "A, B" finds B.
                Entity e = PolygonMap.entitiesByName.get(path.belongsTo[i].trim());
                if (e != null) {
                    // assignEntity sets e.path to the new copy, so onPathCreated receives that
                    // copy.
                    new PathWay(path).assignEntity(e, -1);
                    e.onPathCreated(e.path);
                }
            }
        }
    }

    /**
     * As linkPaths, for the given entities only (the new instances of a reset wave).
     */
    public static void assignPaths(DictionaryKeyValue<String, PathWay> paths, ArrayList<Entity> entities) {
        if (paths == null) return;
        Iterator<String> keys = paths.keys();
        while (keys.hasNext()) {
            PathWay path = paths.get(keys.next());
            for (int i = 0; i < entities.size(); i++) {
                Entity e = entities.get(i);
                for (int j = 0; j < path.belongsTo.length; j++) {
                    // Matches by exact name after trimming. Unlike linkPaths, onPathCreated is not
                    // called, and an entity named twice gets a new copy each time.
                    if (path.belongsTo[j].trim().equals(e.name)) {
                        new PathWay(path).assignEntity(e, -1);
                    }
                }
            }
        }
    }

    /**
     * Puts the entity on a copy of the named path; an unknown name leaves its path as it is.
     */
    public static void changePath(Entity e, String pathName, int index) {
        // A missing map or path table is treated like an unknown name and is logged.
        PathWay path = PolygonMap.getInstance() != null && PolygonMap.getInstance().paths != null ? PolygonMap.getInstance().paths.get(pathName) : null;
        if (path == null) {
            Debug.log("Path not found: " + pathName);
            return;
        }
        new PathWay(path).assignEntity(e, index);
    }

    public void assignEntity(Entity e, int index) {
        e.path = this;
        reset(e, index);
    }

    /**
     * Heads for the point at index again (the first point for -1), walking forward.
     */
    public void reset(Entity e, int index) {
        entity = e;
        // An index outside the points, including -1, starts at the first point.
        currentIndex = index < 0 || index >= points.length ? 0 : index;
        direction = 1;
        finished = false;
    }

    public void reset() {
        reset(entity, -1);
    }

    public Point getVelocity(Point position, Point velocity, float speed, int pathType) {
        // A velocity passed in is filled and returned; a new Point is created only for null.
        if (velocity == null) velocity = new Point();
        lastPosition.set(position.x, position.y);
        if (points.length == 0 || finished) {
            velocity.set(0, 0);
            return velocity;
        }
        float factor = speedFactors[currentIndex];
        float dx = points[currentIndex][0] - position.x, dy = points[currentIndex][1] - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A point is reached when it lies within one step: with speed 2, factor 0.5 and distance
        // 0.8 it counts as reached. Only one advance happens per call, even if the next point is
        // also that close.
        if (distance <= Math.abs(speed * factor)) {
            advance(pathType);
            if (finished) {
                velocity.set(0, 0);
                return velocity;
            }
            // Direction and factor are recomputed toward the new point, so the follower turns on
            // the frame it arrives.
            dx = points[currentIndex][0] - position.x;
            dy = points[currentIndex][1] - position.y;
            distance = (float) Math.sqrt(dx * dx + dy * dy);
            factor = speedFactors[currentIndex];
        }
        if (distance == 0) {
            velocity.set(0, 0);
        } else {
            // The length equals the factor, not the speed: from (0,0) toward (3,4) with factor 1
            // this gives (0.6, 0.8), and the caller multiplies by speed.
            velocity.set(dx / distance * factor, dy / distance * factor);
        }
        return velocity;
    }

    public Point followPath(Point position, Point velocity, float speed, int pathType) {
        return getVelocity(position, velocity, speed, pathType);
    }

    /**
     * Moves entity one step along this path at its startX (its speed), scaled by its
     * animationSpeed; its offset keeps the new velocity.
     */
    public void moveAlong(Entity entity) {
        // startX serves as the speed both for reaching points and for the step, so each call moves
        // the entity startX times the factor times animationSpeed.
        entity.offset = followPath(entity.position, entity.offset, entity.startX, entity.pathType);
        entity.position.x += entity.offset.x * entity.startX * entity.animationSpeed;
        entity.position.y += entity.offset.y * entity.startX * entity.animationSpeed;
    }

    public Point computeVelocity(Point position, Point velocity, float speed, int pathType) {
        return getVelocity(position, velocity, speed, pathType);
    }

    public Point getNextVelocity(Point position, Point velocity, float speed, int pathType) {
        return getVelocity(position, velocity, speed, pathType);
    }

    public Point calculateDirection(Point position, Point velocity, float speed, int pathType) {
        return getVelocity(position, velocity, speed, pathType);
    }

    /**
     * The next point in the walking direction, by path type (0 loop, 1 ping-pong, 2 once).
     */
    public void advance(int pathType) {
        int next = currentIndex + direction;
        // Example with three points, heading for index 2 in direction 1: a loop goes to 0,
        // ping-pong turns and goes to 1, and once sets finished and leaves the index at 2.
        if (next >= 0 && next < points.length) {
            currentIndex = next;
        } else if (pathType == 1) {
            direction = -direction;
            // Clamped so that a single-point path stays at index 0.
            currentIndex = Math.max(0, Math.min(points.length - 1, currentIndex + direction));
        } else if (pathType == 2) {
            finished = true;
        } else {
            // Any type other than 1 or 2 loops; walking backward, it wraps to the last point.
            currentIndex = direction > 0 ? 0 : points.length - 1;
        }
    }

    /**
     * Turns round: heads for the previous point instead. Returns the unit direction from the last
     * position toward it.
     */
    public Point reverseDirection() {
        direction = -direction;
        // Uses ping-pong stepping whatever the follower's type, so it bounces at an end. At index
        // 0 after a reset, the flip to -1 is turned back to 1 and index 1 is chosen.
        advance(1);
        // Clears finished, so a type 2 path that had ended moves again.
        finished = false;
        float dx = points[currentIndex][0] - lastPosition.x, dy = points[currentIndex][1] - lastPosition.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Returns a zero vector when the last position is already on that point.
        return distance == 0 ? new Point() : new Point(dx / distance, dy / distance);
    }

    /**
     * 1 walks the points forward, -1 backward.
     */
    public void setDirection(int direction) {
        // Any negative value gives -1; anything else, including 0, gives 1.
        this.direction = direction < 0 ? -1 : 1;
    }

    /**
     * "reverse" turns round; "1" or "-1" sets the direction.
     */
    public void changeDirection(String value) {
        if (value.equalsIgnoreCase("reverse")) {
            reverseDirection();
        } else {
            // Integer.parseInt throws NumberFormatException on any other text.
            setDirection(Integer.parseInt(value.trim()));
        }
    }

    /**
     * Moves the follower straight to the point it heads for, then heads for the next one.
     */
    public void changePosition() {
        if (entity != null && points.length > 0) {
            entity.position.x = points[currentIndex][0];
            entity.position.y = points[currentIndex][1];
            // Always steps as a loop, in the current direction, whatever the follower's type.
            advance(0);
        }
    }

    /**
     * Debug: the path's lines and the point it heads for.
     */
    public void draw(PolygonSpriteBatch g, Point camera) {
        if (!Debug.debugMode) return;
        for (int i = 0; i + 1 < points.length; i++) {
            // Draws segments between consecutive points only; no segment joins the last point to
            // the first, even for a loop.
            Bitmap.drawLine(g, points[i][0] - camera.x, points[i][1] - camera.y, points[i + 1][0] - camera.x, points[i + 1][1] - camera.y, 2, 0, 200, 255, 200);
        }
        if (points.length > 0) {
            // An 8 by 8 square centered on the current point, shifted by the camera.
            Bitmap.drawRect(g, (int) (points[currentIndex][0] - camera.x) - 4, (int) (points[currentIndex][1] - camera.y) - 4, 8, 8, 255, 0, 0, 255);
        }
    }

    public void paint(PolygonSpriteBatch g, Point camera) {
        draw(g, camera);
    }

    public void drawPath(PolygonSpriteBatch g, Point camera) {
        draw(g, camera);
    }

    public void render(PolygonSpriteBatch g, Point camera) {
        draw(g, camera);
    }

    public void dispose() {
        // Points are shared with other copies, so only this copy's reference is dropped.
        points = null;
        speedFactors = null;
        entity = null;
    }
}
