/*
 * Holds one decoration group's parameters, parsed from its settings JSON, together with the
 * candidate spawn points generated from terrain colliders. The constructor runs one parser per
 * group of fields, and each parser catches its own failures, so a missing or malformed key leaves
 * those fields at their defaults while the others still load. Ranges written as "min_max" are
 * resolved to one random value at parse time, and the shown spawn code reads that same rotation,
 * scale and draw order for every decoration of the group. generatePoints fills points along edges
 * that are not steep, and spawnAll consumes them.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class DecoratorSettings {
    public float amount;
    public float rotation = 0;
    public float rotationMin;
    public float rotationMax;

    public float scaleMin;
    public float scaleMax;
    public float scale = 1;

    public boolean aboveTerrain;
    public ArrayList<Point> points;

    public float offsetX;
    public float offsetY;

    /**
     * Name fragments; a polygon whose name contains any of them gets no points.
     */
    public String[] ignoredColliders;
    public Color tint;
    public boolean attachFromBottom;

    /**
     * Parsed from "attachInGroups" written as "min-max" with a hyphen, unlike the underscore
     * ranges; both default to 1 when the key is absent.
     */
    public float groupMin;
    public float groupMax;

    public float distance;
    public Point position;
    /**
     * Half of the upper "Distance" bound; the lower bound of that range is not read.
     */
    public float halfDistance;
    public float drawOrder;
    public float drawOrderMin;
    public float drawOrderMax;
    public boolean bossLevel;
    public boolean encapsulate;
    public boolean topLeft;
    public boolean topRight;
    public boolean ignoreTerrainRotation;

    public DecoratorSettings(String decoratorType, JsonValue settings) {

        try {
            parseRotation(settings);
            parseTint(settings);
            parseIgnoredColliders(settings);
            parsePositionOffset(settings);
            parseScale(settings);
            parseAmount(settings);
            parseDistance(settings);
            parseAttachGroups(settings);
            parseDrawOrder(settings);
            // These two keys are read without a null check. If either is missing, the outer catch
            // is reached and ignoreTerrainRotation and parseBossLevel are skipped.
            aboveTerrain = Boolean.parseBoolean(settings.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(settings.get("attachFromBottom").asString());
            if(settings.get("ignoreTerrainRotation") != null){
                ignoreTerrainRotation = Boolean.parseBoolean(settings.get("ignoreTerrainRotation").asString());
            }
            parseBossLevel(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseAmount(JsonValue settings) {
        try {
            // For example "2_5" gives a random float between 2 and 5.
            String[] split = settings.get("amount").asString().split("_");
            this.amount = PlatformService.randomFloat(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseAttachGroups(JsonValue settings) {
        try {
            if (settings.get("attachInGroups") != null) {
                // For example "2-4" gives groupMin 2 and groupMax 4.
                String[] split = settings.get("attachInGroups").asString().split("-");
                groupMin = Float.parseFloat(split[0]);
                groupMax = Float.parseFloat(split[1]);
            }else{
                groupMin = 1;
                groupMax = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void parseBossLevel(JsonValue settings) {
        try {
            // A "BossLevel" object sets bossLevel even when none of its three flags is present.
            JsonValue set = settings.get("BossLevel");
            if(set != null){
                bossLevel = true;
                if(set.get("encapsulate") != null){
                    encapsulate = Boolean.parseBoolean(set.get("encapsulate").asString());
                }
                if(set.get("topLeft") != null){
                    topLeft = Boolean.parseBoolean(set.get("topLeft").asString());
                }
                if(set.get("topRight") != null){
                    topRight = Boolean.parseBoolean(set.get("topRight").asString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDistance(JsonValue settings) {
        try {
            String[] split = settings.get("Distance").asString().split("_");
            // For example "0_200" gives distance 200 and halfDistance 100.
            this.halfDistance = Float.parseFloat(split[1]) / 2;
            this.distance = Float.parseFloat(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue settings) {
        try {
            if (settings.get("drawOrder") != null) {
                String[] split = settings.get("drawOrder").asString().split("_");
                this.drawOrderMin = Float.parseFloat(split[0]);
                this.drawOrderMax = Float.parseFloat(split[1]);
                // Without a "drawOrder" key, min, max and the chosen value all stay 0.
                drawOrder = PlatformService.randomFloat(drawOrderMin, drawOrderMax);
            } else {
                this.drawOrderMin = 0;
                this.drawOrderMax = 0;
                drawOrder = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseIgnoredColliders(JsonValue settings) {
        try {
            if (settings.get("ignoredCollider") != null) {
                // Comma-separated fragments are kept exactly as written, with no trimming.
                String[] split = settings.get("ignoredCollider").asString().split(",");
                this.ignoredColliders = split;
            }else{
                this.ignoredColliders = new String[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parsePositionOffset(JsonValue settings) {
        try {
            String[] split2 = settings.get("positionOffset").asString().split(",");
            // Values are percentages, which spawning later multiplies by the asset width and
            // height; for example "50,-20" gives offsetX 0.5 and offsetY -0.2.
            offsetX = Float.parseFloat(split2[0]) / 100;
            offsetY = Float.parseFloat(split2[1]) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseRotation(JsonValue settings) {
        try {
            String[] split = settings.get("rotation").asString().split("_");
            rotationMin = Float.parseFloat(split[0]);
            // For example "-10_10" stores both bounds and picks one rotation between them for the
            // whole group.
            rotationMax = Float.parseFloat(split[1]);
            this.rotation = PlatformService.randomFloat(rotationMin, rotationMax);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseScale(JsonValue settings) {
        try {
            String[] split = settings.get("scale").asString().split("_");
            this.scaleMin = Float.parseFloat(split[0]);
            this.scaleMax = Float.parseFloat(split[1]);
            // Scale is written in percent; for example "80_120" gives a random value from 80 to
            // 120 divided by 100, so 0.8 to 1.2.
            this.scale = PlatformService.randomFloat(scaleMin, scaleMax) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseTint(JsonValue settings) {
        try {
            if (settings.get("tintColor") != null) {
                // Four comma-separated components, r, g, b and a, are passed straight to Color.
                String[] split = settings.get("tintColor").asString().split(",");
                this.tint = new Color(Float.parseFloat(split[0]), Float.parseFloat(split[1]), Float.parseFloat(split[2]), Float.parseFloat(split[3]));
            } else {
                this.tint = new Color(255, 255, 255, 255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every edge of each polygon that is not ignored, including the closing edge from the
     * last vertex back to the first, in screen coordinates. Points are placed about every 40
     * screen units and kept only when the probe for that point falls outside the polygon.
     */
    public void generatePoints(ArrayList<CollisionPoly> polygons) {
        points = new ArrayList<>();

        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly polygon = polygons.get(i);
            boolean ignore = false;
            for (String ignoredName : ignoredColliders) {
                if (polygon.name.contains(ignoredName)) ignore = true;
            }
            if (ignore) continue;
            float drawOrder = findEntityDepth(polygon);

            for (int j = 0; j < polygon.vertices.length; j++) {

                // Vertices are local to the polygon, so offset[0] and offset[1] are added before
                // converting to screen coordinates.
                Point p1 = new Point(Utility.worldToScreenX(polygon.offset[0] + polygon.vertices[j].x), Utility.worldToScreenY(polygon.offset[1] + polygon.vertices[j].y), polygon.offset[2]);
                Point p2;
                if (j == polygon.vertices.length - 1) {
                    p2 = new Point(Utility.worldToScreenX(polygon.offset[0] + polygon.vertices[0].x), Utility.worldToScreenY(polygon.offset[1] + polygon.vertices[0].y), polygon.offset[2]);
                } else {
                    p2 = new Point(Utility.worldToScreenX(polygon.offset[0] + polygon.vertices[j + 1].x), Utility.worldToScreenY(polygon.offset[1] + polygon.vertices[j + 1].y), polygon.offset[2]);
                }

                // steep edges get no decorations
                float rotation = -(float) (Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180 / Math.PI);
                // For example, an edge with dx 10 and dy 10 gives -45 degrees and is kept, while a
                // vertical edge gives -90 or 90 and is skipped.
                if (rotation > 45 && rotation < 135 || rotation > 225 && rotation < 315 || rotation < -45 && rotation > -135 || rotation > -225 && rotation < -315)
                    continue;

                float distance = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));

                float distancex = p2.x - p1.x;
                float distancey = p2.y - p1.y;

                // For example, a 130-unit edge gives div 3 and points at one third, two thirds and
                // the end vertex. An edge shorter than 40 gives none, and the start vertex is
                // never added by its own edge.
                int div = (int) (distance / 40);
                for (int o = 1; o <= div; o++) {
                    float px = (distancex / div) * o;
                    float py = (distancey / div) * o;
                    // The probe sits 15 screen units lower in y and is converted back to world
                    // space before the polygon test.
                    boolean inPoly = Utility.isPointInPolygon(Utility.screenToWorldX(p1.x + px), Utility.screenToWorldY(p1.y + py - 15), polygon.vertices, polygon.offset[0], polygon.offset[1]);
                    if (inPoly) continue;
                    // The stored z is the depth of the matching entity, not the polygon's offset.
                    points.add(new Point(p1.x + px, p1.y + py, drawOrder));
                }
            }
        }
    }

    /**
     * Steps down the left and right bounds of each polygon in world steps of 500, adding one
     * screen-space point per step. For example maxY 1000 and minY 0 give y values 500 and 0 on
     * each side.
     */
    public void generateDropPoints(ArrayList<CollisionPoly> polygons) {
        points = new ArrayList<>();
        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly polygon = polygons.get(i);
            boolean ignore = false;
            for (String ignoredName : ignoredColliders) {
                if (polygon.name.contains(ignoredName)) ignore = true;
            }
            if (ignore) continue;
            Point p1 = new Point(polygon.minX, polygon.maxY);
            while (p1.y > polygon.minY) {
                p1.y -= 500;
                points.add(new Point(Utility.worldToScreenX(p1.x), Utility.worldToScreenY(p1.y)));
            }
            p1 = new Point(polygon.maxX, polygon.maxY);
            while (p1.y > polygon.minY) {
                p1.y -= 500;
                points.add(new Point(Utility.worldToScreenX(p1.x), Utility.worldToScreenY(p1.y)));
            }
        }
    }

    /**
     * Requires "_collider" in the polygon name, since the prefix before it is cut out. For example
     * "rock_collider2" yields "rock", and the method returns the z of the first static entity
     * whose name contains that prefix, or 0 when none does.
     */
    public final float findEntityDepth(CollisionPoly polygon) {
        ArrayList<Entity> entities = PolygonMap.getInstance().staticEntities;
        String polyName = polygon.name.substring(0, polygon.name.indexOf("_collider"));
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).name.contains(polyName)) {
                return entities.get(i).position.z;
            }
        }
        return 0;
    }
}
