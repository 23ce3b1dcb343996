/*
 * Builds textured polygon faces from a map entry and keeps a box around them for culling. Bounds
 * are computed once in the constructor. They are computed again by updateStatics once the map is
 * complete, because the position may change in between. Visibility tests and drawing both shift
 * the polygon by the same parallax. In the test the shift comes from the view rectangle's centre,
 * and in drawing from the camera's centre.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;

/**
 * A textured polygon decoration of the map: one face per polygon of the map entry (vertices,
 * triangles, uvs and one texture each), drawn with the same depth parallax as DecorationImage.
 */
public class DecorationPolygon extends Entity {
    /** Every polygon decoration built since the last updateStatics. */
    public static ArrayList<DecorationPolygon> created = new ArrayList<>();

    /**
     * There is one face per polygon of the map entry; the array is empty when the entry has no
     * vertices.
     */
    public PolygonFace[] faces;
    /** Vertices of a "decoOverlapPlayerCollider" given to this decoration, relative to it. */
    public Point[] vertices;
    public float parallaxFactor;
    public boolean lockX, lockY;
    /** The map entry's bounds, offsets from the position: {left, top, right, bottom}. */
    public float[] boundOffsets;
    /** The last bounds set by updateBounds, {left, right, top, bottom}; a moving polygon shifts them with its parent. */
    public float faceBoundLeft, faceBoundRight, faceBoundTop, faceBoundBottom;
    /** Whether the face vertices' texture row follows the camera while a timeline plays (DecorationPolygonMoving). */
    public boolean scrollTextureWithCamera;
    /** False for a map entry with "hide" (DecorationPolygonMoving); a hidden polygon is not drawn. */
    public boolean decorationVisible = true;

    public DecorationPolygon(EntityMapInfo mapInfo) {
        super(mapInfo);
        float[][][] points = mapInfo.vertices;
        // Null vertices give zero faces; triangles must have an entry for every polygon that has
        // vertices.
        int count = points == null ? 0 : points.length;
        faces = new PolygonFace[count];
        Color tint = colorTint;
        for (int i = 0; i < count; i++) {
            // Texture and uvs are optional per polygon, and an index past either array gets null.
            // Every face receives the same colorTint object.
            faces[i] = new PolygonFace(mapInfo.textures != null && i < mapInfo.textures.length ? mapInfo.textures[i] : null,
                    points[i], mapInfo.triangles[i], mapInfo.uvs != null && i < mapInfo.uvs.length ? mapInfo.uvs[i] : null, tint);
        }
        // Same depth rule as DecorationImage: z = 200 gives -0.2, depths within 20 of zero none.
        float z = mapInfo.position != null && mapInfo.position.length > 2 ? mapInfo.position[2] : 0;
        parallaxFactor = Math.abs(z) > 20F ? -z / 1000 : 0;
        // A missing attribute map leaves both locks off.
        lockX = mapInfo.attributes != null && mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes != null && mapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        // Only stored; updateBounds uses the face vertices, not these offsets.
        boundOffsets = mapInfo.bounds;
        // Computed from the position at construction time. Each new polygon is then recorded so
        // updateStatics can compute it again.
        updateBounds();
        created.add(this);
    }

    /**
     * Called once all objects of a map exist: each polygon built since the last call recomputes
     * its bounds from its current position, then the list is cleared.
     */
    public static void updateStatics() {
        // Each recorded polygon is updated once, and the list is cleared so later calls skip them.
        for (int i = 0; i < created.size(); i++) {
            created.get(i).updateBounds();
        }
        created.clear();
    }

    /**
     * The box around every face's vertices, scaled and placed at the position.
     */
    public void updateBounds() {
        // With no faces the box shrinks to the position itself.
        if (faces == null || faces.length == 0) {
            boundLeft = boundRight = position.x;
            boundTop = boundBottom = position.y;
            return;
        }
        // Starting from the extreme values means the first vertex always sets all four limits.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < faces.length; i++) {
            float[] v = faces[i].vertices;
            // Vertices are packed five floats apiece, x at j and y at j + 1. With x from -10 to
            // 30, scale 2 and position.x 100, the box runs from 80 to 160.
            for (int j = 0; j < v.length; j += 5) {
                minX = Math.min(minX, v[j] * getScaleX());
                maxX = Math.max(maxX, v[j] * getScaleX());
                minY = Math.min(minY, v[j + 1] * getScaleY());
                maxY = Math.max(maxY, v[j + 1] * getScaleY());
            }
        }
        // The same values go to the entity bounds and to the faceBound copies.
        faceBoundLeft = boundLeft = position.x + minX;
        faceBoundRight = boundRight = position.x + maxX;
        faceBoundTop = boundTop = position.y + minY;
        faceBoundBottom = boundBottom = position.y + maxY;
    }

    public void setVisible(boolean value) {
        decorationVisible = value;
    }

    public PolygonFace[] getPolygonFaces() {
        return faces;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // The shift is the distance from the view centre times the factor. A centre at 500,
        // position 300 and factor -0.2 give -40, and a locked axis gets 0.
        float shiftX = (rect.centerX() - position.x) * (lockX ? 0 : parallaxFactor);
        float shiftY = (rect.centerY() - position.y) * (lockY ? 0 : parallaxFactor);
        // The test is strict, so a box that only touches the rectangle's edge counts as not
        // visible.
        return boundLeft + shiftX < rect.right && boundRight + shiftX > rect.left
                && boundTop + shiftY < rect.bottom && boundBottom + shiftY > rect.top;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        // A hidden polygon is skipped, but it still counts as visible for culling.
        if (!decorationVisible) {
            return;
        }
        // The shift is the same as in isVisibleIn, measured from the camera's centre.
        float shiftX = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float shiftY = (CameraController.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        for (int i = 0; i < faces.length; i++) {
            // Each face is drawn at the camera-relative, parallax-shifted position with the
            // entity's scale.
            faces[i].draw(g, position.x - cameraPoint.x + shiftX, position.y - cameraPoint.y + shiftY, getScaleX(), getScaleY());
        }
    }

    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }
}
