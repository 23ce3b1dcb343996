package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Base class for all Collision classes
 *
 */
public abstract class Collision
{
    /**
	 * Typed references to this collision; only the one matching its subclass is set
	 */
	public CollisionAABB aabb;
	public CollisionSpine spine;
	public CollisionSpineAABB spineAABB;
	public CollisionPoly poly;
	public String name;
	/**
	 * Shared counter, so each new CollisionAABB takes the next id starting at 1; it is not reset
	 * on release.
	 */
	public static int instanceCount=1;
	public int collisionId;

    /**
     * Integer index of the layer
     */
    public int layerIndex;
    /**
     * The layer color assigned to this collision
     */
    public Color layerColor;

    /**
     * Default constructor
     */
    public Collision() {
		// Every collision starts on the default layer until setLayer() moves it; layerColor holds the
		// color used when drawing.
		layerIndex = CollisionManager.getLayerIndex("defaultLayer");
		layerColor = CollisionManager.getLayerColor(layerIndex);
	}

    /**
     * Initialize this collision engine
     */
    public static void initialize() {

    }

	public boolean releasing=false;
	public void release()
	{
		// The releasing flag stops re-entry: subclasses call super.release() from their own
		// release(), and aabb.release() on this same object comes back here, so a second entry
		// returns at once.
		if (releasing)
		{
			return;
		}
		releasing = true;
		layerColor = null;

		if(aabb != null)aabb.release();
		aabb = null;

		if(spine != null)spine.release();
		spine = null;

		if(spineAABB != null)spineAABB.release();
		spineAABB = null;

		if(poly != null)poly.release();
		poly = null;

		// The flag is cleared at the end so the object can be released again after a later reuse.
		releasing = false;
	}

    /**
     * Find all intersection points between a line from l1 to l2 and this collision
     *
     * @param l1 First end of line
     * @param l2 Second end of line
     * @return Array of intersection points from line l1 to l2 and this collision
     */
    public ArrayList<Point> getIntersections(Point l1, Point l2) {
		// Subclasses may return a list they reuse between calls, so callers should copy the points
		// if they need them after the next query.
		return findIntersections(l1, l2);
	}


    /**
     * Check if a line from l1 to l2 intersects with this collision
     *
     * @param l1  First end of line
     * @param l2  Second end of line
     * @param l3  Place to store the first end of the intersecting edge of this collision
     * @param l4  Place to store the second end of the intersecting edge of this collision
     * @param l5  Place to store the point of intersection
     * @return True if line segment l1 to l2 intersects with this collision
     */
    public abstract boolean lineIntersects(Point l1, Point l2, Point l3, Point l4, Point l5);

    /**
     * Check if a collision intersects with this collision
     *
     * @param c1 The collision to check this collision with
     * @return True if c1 intersects with this collision
     */
    public abstract boolean collidesWith(Collision c1);

    /**
     * Find all intersection points between a line from l1 to l2 and a collision
     *
     * @param l1 First end of line
     * @param l2 Second end of line
     * @return Array of intersection points from line l1 to l2 and collision
     */
    public abstract ArrayList<Point> findIntersections(Point l1, Point l2);


    /**
	 * Clears the references held by this collision.
	 */
	public void deallocate()
	{
		// Unlike release(), this only drops the references and calls release() on none of them.
		aabb = null;
		spine = null;
		spineAABB = null;
		poly = null;
		name = null;
	}

    /**
     * Set the layer for this collision
     *
     * @param layerName Name of the layer to assign this collision to
     */
    public void setLayer(String layerName) {
        layerIndex = CollisionManager.getLayerIndex(layerName);
        layerColor = CollisionManager.getLayerColor(layerIndex);
    }


    /**
     * Draw this collision to a graphics context
     *
     * @param g   The graphics context to draw to
     * @param cam The camera offset where this collision is to be drawn
     */
    public abstract void draw(PolygonSpriteBatch g, Point cam);
    public void paint(PolygonSpriteBatch g, Point cam) { draw(g, cam); }
    public void render(PolygonSpriteBatch g, Point cam) { draw(g, cam); }

    /**
	 * Get the smallest X value of this collision
	 */

	public abstract float getMinX();

	/**
	 * Get the largest X value of this collision
	 */
	public abstract float getMaxX();

	/**
	 * Get the smallest Y value of this collision
	 */
	public abstract float getMinY();

	/**
	 * Get the largest Y value of this collision
	 */
	public abstract float getMaxY();

	/**
	 * Get leftmost end and rightmost end of this collision at Y
	 * 
	 * @param y
	 * @return [minX maxX]
	 */
	public abstract float[] getXExtent(float y);

	/**
	 * Get upper end and lower end of this collision at X
	 * 
	 * @param x
	 * @return [minY maxY]
	 */
	public abstract float[] getYExtent(float x);
	/**
	 * Update the bounds info from the position and bounds of the owner.
	 */
	public abstract void updateFromSprite();
	public void update() { updateFromSprite(); }

	/**
	 * Get the width of this collision
	 */
	public abstract float getWidth();

	/**
	 * Get the height of this collision
	 */
	public abstract float getHeight();

	/**
	 * Check if a point is inside this collision
	 * 
	 * @param x
	 * @param y
	 * @return true if the point (x,y) is inside this collision region
	 */
	public abstract boolean containsPoint(float x, float y);
}
