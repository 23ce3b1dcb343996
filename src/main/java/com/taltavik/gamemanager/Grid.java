/*
 * A uniform spatial grid over a rectangular world region, with cells stored row-major in one flat
 * array. Entities and collision polygons are placed by their bounding boxes: addEntity and insert
 * first clamp the boxes into the region, and getCellIds turns a box into the ids of every cell it
 * spans. The camera queries (getActiveCells, getCellIdsForPoint, getCellsForScale) all copy the
 * view rect into the single shared bounds Rect, so each call overwrites the previous one's scratch
 * state. release drops the cells and bounds; deallocate empties each cell's maps.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.PlatformService;

public class Grid {

    public GridCell[] cells;
    public int cellWidth, cellHeight;
    public int columnCount;
    public float totalHeight, totalWidth, originX, originY;
    public boolean releasing = false;
    public int rowCount;
    public Rect bounds;

    public Grid(float originX, float originY, float totalWidth, float totalHeight) {
        releasing = false;
        // Cell width comes from the screen height and cell height from the screen width, each
        // scaled by 1.2. For example, a 1920x1080 screen gives cells 1296 wide and 2304 tall.
        cellWidth = (int) (GameManager.screenHeight * 1.2f);
        cellHeight = (int) (GameManager.screenWidth * 1.2f);
        rowCount = 1;
        columnCount = 1;
        bounds = new Rect();
        this.originX = originX;
        this.originY = originY;
        this.totalHeight = totalHeight;
        this.totalWidth = totalWidth;
        int i = 0;
        // Counts round up so the cells cover the whole region. For example, a width of 5000
        // divided by 1296 is about 3.86, giving 4 columns.
        rowCount = (int) (Math.ceil(totalHeight / cellHeight));
        columnCount = (int) (Math.ceil(totalWidth / cellWidth));

        cells = new GridCell[rowCount * columnCount];

        while (i < cells.length) {
            cells[i] = new GridCell(i, columnCount, cellWidth, cellHeight, originX, originY);
            i++;
        }
    }

    public void release() {
        // The releasing flag returns early from a nested call while a release is already in
        // progress.
        if (releasing) {
            return;
        }
        releasing = true;
        cells = null;
        if (bounds != null) {
            bounds.release();
        }
        bounds = null;
        releasing = false;
    }

    public int getCellIndex(float x, float y) {
        // The index is column + row * columnCount, with each part truncated toward zero. For
        // example, with the origin at 0, 1296x2304 cells and 4 columns, the point (3000, 2500) is
        // column 2, row 1, which gives id 6. The result is not range-checked, so callers skip ids
        // below 0 or at or above cells.length.
        int cellId = (int) ((x - originX) / (cellWidth)) + (int) ((y - originY) / (cellHeight)) * columnCount;

        return cellId;
    }

    /**
     * Requires cells to be non-null, so it must run before release.
     */
    public void deallocate() {
        int i = 0;
        while (i < cells.length) {
            cells[i].deallocate();
            i++;
        }
    }

    public int[] getActiveCells() {
        CameraController.copyViewRectTo(bounds);
        return getCellIds(bounds.getLeft(), bounds.getRight(), bounds.getTop(), bounds.getBottom());
    }


    public void updateEntity(Entity entity) {
        // The array starts empty so that an OutOfMemoryError from an oversized bounding box leaves
        // the entity with no cell ids.
        int[] intersectingCellIds = new int[0];
        try {
            intersectingCellIds = getCellIds(entity.boundLeft, entity.boundRight, entity.boundTop, entity.boundBottom);

        } catch (OutOfMemoryError s) {
            Debug.log("getCellIDForPolygon ERROR: " + entity);
            GameError.logError("BoundingBox possibly missing: " + entity + ", " + entity.animation.skeleton.skeletonPath + ", anim: " + PlatformService.getStringForHash(entity.animation.currentAnimationId));
            s.printStackTrace();
        }

        // Cell ids are recorded for every entity, but only colliding entities are filed into the
        // cell maps.
        entity.gridCellIds = intersectingCellIds;

        if (!entity.hasCollision()) {
            return;
        }

        for (int i = 0; i < intersectingCellIds.length; i++) {
            if (intersectingCellIds[i] < 0) {
                continue;
            }

            if (intersectingCellIds[i] >= cells.length) {
                continue;
            }
            cells[(intersectingCellIds[i])].addEntityToMaps(entity);
        }


    }

    /**
     * The three corners give the top-left, bottom-left and top-right cells. If all three are the
     * same cell, the box lies in one cell. Otherwise the ids are listed column by column from the
     * top-left. For example, with 4 columns, top-left 5, top-right 6 and bottom-left 9 give a 2x2
     * block listed as 5, 9, 6, 10.
     */
    public int[] getCellIds(float boundLeft, float boundRight, float boundTop, float boundBottom) {
        int boundIndex1 = getCellIndex(boundLeft, boundTop);
        int boundIndex2 = getCellIndex(boundLeft, boundBottom);
        int boundIndex3 = getCellIndex(boundRight, boundTop);
        int[] entityCells;
        if (boundIndex1 == boundIndex2 && boundIndex2 == boundIndex3) {
            entityCells = new int[1];
            entityCells[0] = boundIndex1;
        } else {
            int m, n, currentCellId;
            int nbWidth = 1 + Math.abs(boundIndex1 - boundIndex3);
            // The row span is the index gap between the top and bottom corners divided by the
            // column count; for example, 9 - 5 = 4, and 4 / 4 = 1 extra row.
            int nbHeight = 1 + Math.abs(boundIndex1 - boundIndex2) / columnCount;
            entityCells = new int[nbWidth * nbHeight];

            int cpt = 0;
            for (m = 0; m < nbWidth; m++) {
                entityCells[cpt++] = boundIndex1;
                currentCellId = boundIndex1;
                for (n = 1; n < nbHeight; n++) {
                    currentCellId += columnCount;
                    entityCells[cpt++] = currentCellId;
                }
                boundIndex1 += 1;
            }
        }

        return entityCells;
    }

    public boolean isValidCell(int x) {
        if (x > 0 && x < cells.length) {
            return true;
        }
        return false;
    }

    public int[] getCellIdsForPoint(float x, float y) {
        CameraController.copyViewRectTo(bounds);
        // A camera-view-sized rect is moved to (x, y) and the cells under it are returned.
        bounds.moveTo(x, y);
        return getCellIds(bounds.getLeft(), bounds.getRight(), bounds.getTop(), bounds.getBottom());
    }

    public void addEntity(Entity object) {
        // The entity's own bounds are clamped inside the region with a 1-unit inset, so the stored
        // bounds are changed.
        if (object.boundLeft < originX) object.boundLeft = originX + 1;
        if (object.boundRight > originX + totalWidth) object.boundRight = originX + totalWidth - 1;
        if (object.boundTop < originY) object.boundTop = originY + 1;
        if (object.boundBottom > originY + totalHeight) object.boundBottom = originY + totalHeight - 1;

        int[] cellIds = getCellIds(object.boundLeft, object.boundRight, object.boundTop, object.boundBottom);
        for (int i = 0; i < cellIds.length; i++) {
            // Negative ids are skipped. An id past the end throws, and the entity is then marked
            // for removal.
            try {
                if (cellIds[i] >= 0) {
                    cells[cellIds[i]].addEntity(object);
                }
            } catch (Exception e) {
                Debug.log("Not inside grid Name " + object.name);
                object.setRemove(true);
            }
        }
        // The recorded ids include any that were skipped above.
        object.gridCellIds = cellIds;
    }

    public void insert(CollisionPoly object) {
        // Polygon bounds get the same 1-unit clamping, and the ids are stored on the polygon
        // before it is added to each cell.
        if (object.minX < originX) object.minX = originX + 1;
        if (object.maxX > originX + totalWidth) object.maxX = originX + totalWidth - 1;
        if (object.minY < originY) object.minY = originY + 1;
        if (object.maxY > originY + totalHeight) object.maxY = originY + totalHeight - 1;

        int[] cellIds = getCellIds(object.minX, object.maxX, object.minY, object.maxY);
        object.cellIndices = cellIds;
        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] >= 0) {
                cells[cellIds[i]].addPolygon(object);
            }
        }
    }

    public void updateObject(Entity object) {
        updateEntity(object);
    }

    /**
     * Cells under the camera view scaled about its centre, e.g. 1.8 takes in a margin around it.
     */
    public int[] getCellsForScale(float scaleX, float scaleY) {
        // Uses the shared bounds rect, like the other camera queries.
        CameraController.copyViewRectTo(bounds);
        bounds.setScale(scaleX, scaleY);
        return getCellIds(bounds.getLeft(), bounds.getRight(), bounds.getTop(), bounds.getBottom());
    }

    public GridCell getCell(int i) {
        // The index is not range-checked.
        return cells[i];
    }

    /**
     * Draws the outline of every cell in order.
     */
    public void drawCells(PolygonSpriteBatch g, Point p) {
        int i = 0;
        while (i < cells.length) {
            cells[i].drawCell(g, p);
            i++;
        }
    }

}
