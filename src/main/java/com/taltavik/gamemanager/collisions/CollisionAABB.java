/*
 * Keeps an integer axis-aligned box around a GameObject, rebuilt from the owner's position and
 * animation size times a scale, then trimmed on each side by a shrink percentage. The box answers
 * point, box-to-box and segment queries; segment queries walk its four edges through a shared
 * helper, using scratch points and one reused result list. A collision of another kind is handed
 * back to that object's own collidesWith. Bounds change only when updateFromSprite or updateBounds
 * runs, so call one of them after moving, scaling or re-shrinking the owner.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * This collision is fast and efficient.
 * It is well suited for most objects
 *
 */
public class CollisionAABB extends Collision{

	/**
	 * Box edges in world units, truncated to int; all zero until an update runs.
	 */
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	/**
	 * Percentages of the box's width and height removed by applyShrink, half from each side.
	 */
	public int shrinkX;
	public int shrinkY;
	public float scaleX;
	public float scaleY;
	public GameObject owner;
	/**
	 * Scratch points reused for every edge by findIntersections and lineIntersects.
	 */
	public Point edgeStart;
	public Point edgeEnd;
	/**
	 * findIntersections clears and returns this same list on each call, so a caller that keeps the
	 * results must copy them before the next call.
	 */
	public ArrayList<Point> intersectionPoints;

	public CollisionAABB(GameObject o, int shrinkX,int shrinkY){
		collisionId = instanceCount++;
		owner = o;
		this.shrinkX = shrinkX;
		this.shrinkY = shrinkY;
		// Setting aabb to this is what lets collidesWith on any collision recognise this object as
		// a box.
		aabb =this;
		
        scaleX = scaleY = 1;
        edgeStart = new Point();
        edgeEnd = new Point();
        intersectionPoints = new ArrayList<Point>();
	}

	public CollisionAABB(GameObject o)
	{
		this(o, 0, 0);
	}
	
	
	  public boolean releasingAABB=false;
	  @Override
	  public void release()
	  {
	    // Collision.release calls aabb.release(), which is this method again; the flag makes that
	    // nested call return at once.
	    if (releasingAABB)
	    {
	      return;
	    }
	    releasingAABB = true;
	    if(owner != null)owner.disposeFields();
	    owner = null;
	    if(edgeStart != null) edgeStart.dispose();
	    edgeStart = null;
	    if(edgeEnd != null) edgeEnd.dispose();
	    edgeEnd = null;
	    if (intersectionPoints != null)
	    {
	      for (int i = 0; i < intersectionPoints.size(); i++)
	      {
	        if (intersectionPoints.get(i) != null)
	        {
	          (intersectionPoints.get(i)).dispose();
	        }
	      }
	      intersectionPoints.clear();
	    }
	    intersectionPoints = null;
	    super.release();
	    releasingAABB = false;
	  }

	@Override
	public void updateFromSprite() {

		// Needs a non-null owner with an animation, so it cannot run after release has cleared
		// owner.
		updateBounds(owner.animation.getWidth(), owner.animation.getHeight());
	}

	public void updateBounds(float width, float height) {

		// sWidth / 2 is integer division: position.x 100.7, width 51, scale 1 gives half 25, minX
		// (int)75.7 = 75 and maxX 100 + 25 = 125.
		int sWidth = (int) (width * scaleX);
		int sHeight = (int) (height * scaleY);

		minX = (int)(owner.position.x - sWidth / 2);
		maxX = (int)owner.position.x + sWidth / 2;
		minY = (int)owner.position.y - sHeight / 2;
		maxY = (int)(owner.position.y + sHeight / 2);
		// Shrink is applied last, so its percentages are taken of the scaled size.
		applyShrink(shrinkX, shrinkY);
	}


	@Override
	public float getMinX() {

		return minX;
	}

	@Override
	public float getMaxX() {
		return maxX;
	}

	@Override
	public float getMinY() {
		return minY;
	}

	@Override
	public float getMaxY() {

		return maxY;
	}

	//Setting shrink in percentage
	public void applyShrink(int shrinkX, int shrinkY)
	{
		int mx_X = maxX;
		int mn_X = minX;
		int mx_Y = maxY;
		int mn_Y = minY;
		// Width 50 with shrinkX 20 gives 50*20/2/100 = 5, so each side moves in 5 and the width
		// becomes 40; every step truncates.
		int hX = (mx_X - mn_X)*shrinkX/2/100;
		int hY = (mx_Y - mn_Y)*shrinkY/2/100;
		minX = mn_X + hX;
		maxX = mx_X - hX;
		minY = mn_Y + hY;
		maxY = mx_Y - hY;
	}

	public void setScale(float scaleX, float scaleY){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	public void setUniformScale(float scale){
		scaleX = scaleY = scale;
	}
	/**
     * Get extent along y at x
     *
     * @param x
     * @return [minY maxY]
     */
    @Override
    public float[] getYExtent(float x) {
        return new float[]{minY, maxY};
    }
    /**
     * Get extent along X at y
     *
     * @param y
     * @return [minX maxX]
     */
    @Override
    public float[] getXExtent(float y) {
        return new float[]{minX, maxX};
    }

	@Override
	public float getWidth() {
		return maxX - minX;
	}

	@Override
	public float getHeight() {
		return maxY - minY;
	}

	/**
	 * The new percentage takes effect only when updateBounds next runs; a shrinkX of 100 makes the
	 * divisor of fullW zero.
	 */
	public void setShrinkX(float w)
	{
	// This local shadows the minX field and only feeds the percentage below.
	int minX = (int)(owner.position.x - w/2);
	// Inverse of applyShrink: a target width w gives the percentage that trims the unshrunk box to
	// it; e.g. width 100, w 80 gives 200*10/100 = 20.
	float fullW = this.getWidth()*100f/(100 - shrinkX);
	shrinkX  = (int)(200*((float)minX - (owner.position.x - fullW/2))/fullW);
	}

	/**
	 * Same computation as setShrinkX, along Y.
	 */
	public void setShrinkY(float h)
	{
	int minY = (int)(owner.position.y - h/2);
	float fullH = this.getHeight()*100f/(100 - shrinkY);
	shrinkY = (int)(200*((float)minY - (owner.position.y - fullH/2))/fullH);
	}


	public boolean isUnset(){

		// True for all-zero bounds, as on a new instance before any update, or for the inverted
		// 99999 / -99999 pattern.
		return (getMinX()==0 && getMaxX()==0 && getMinY()==0 && getMaxY()==0) ||
		(getMinX()==99999 && getMaxX()==-99999 && getMinY()==99999 && getMaxY()==-99999) ? true : false;
	}
	
	@Override
	public void draw(PolygonSpriteBatch g, Point cam)
	{
		// Boxes are drawn only in collision debug mode.
		if(!Debug.showCollisions)
			return;
		float[] vertices = new float[8] ;
		vertices[0] = minX;
		vertices[1] = minY;
		vertices[2] = maxX;
		vertices[3] = minY;
		vertices[4] = maxX;
		vertices[5] = maxY;
		vertices[6] = minX;
		vertices[7] = maxY;
		
		// Corners are in world coordinates and shifted by -cam; the layer color's 0..1 channels
		// are scaled to 0..255.
		Bitmap.drawPolyline(g, vertices,(int)CameraController.borderWidth, 4,(int)(255*layerColor.r),(int)(255*layerColor.g),(int)(255*layerColor.b),(int)(255*layerColor.a),-cam.x,-cam.y);
	}

    /**
     * Check if a point is inside this collision
     *
     * @param x
     * @param y
     * @return true if the point (x,y) is inside this collision region
     */
    @Override
    public boolean containsPoint(float x, float y) {
		// Strict comparisons put points on the edges outside the box.
		return (x > minX) && (x < maxX) && (y > minY) && (y < maxY);
	}

	@Override
	public boolean collidesWith(Collision c)
	{
		if (c.aabb != null) {
			CollisionAABB c1 = c.aabb;
			// Strict overlap: boxes that only share an edge do not collide.
			return ( minX < c1.maxX && maxX > c1.minX 
			&& minY < c1.maxY && maxY > c1.minY);
		}
		else if (c.spine != null) return c.collidesWith(this);
		else if (c.poly != null) return c.collidesWith(this);
		else if (c.spineAABB != null) return c.collidesWith(this);
		// Reached when c has no typed reference set, as after release or deallocate.
		return false;
	}

	/**
	 * Find all intersection points between a line from l1 to l2 and polygon made by vertex
	 *
	 * @param l1  First end of line
	 * @param l2  Second end of line
	 * @return Array of intersection points from line l1 to l2 and polygon made by vertex
	 */
	@Override
	public ArrayList<Point> findIntersections(Point l1, Point l2)
	{
		// Corners in order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), so consecutive
		// pairs form the four edges.
		float[] vertices = new float[8] ;
		vertices[0] = minX;
		vertices[1] = minY;
		vertices[2] = maxX;
		vertices[3] = minY;
		vertices[4] = maxX;
		vertices[5] = maxY;
		vertices[6] = minX;
		vertices[7] = maxY;

		intersectionPoints.clear();
		for (int i = 0; i < vertices.length; i+=2)
		{
			edgeStart.x = vertices[i];
			edgeStart.y = vertices[i+1];
			// The modulo closes the box: at i = 6 the indexes 8%8 = 0 and 9%8 = 1 join the last
			// corner back to the first.
			edgeEnd.x = vertices[(i + 2)%vertices.length];
			edgeEnd.y = vertices[(i + 3)%vertices.length];
			Point temp = Utility.segmentIntersectionPoint(edgeStart,edgeEnd,l1,l2);
			if (temp != null)
			{
				intersectionPoints.add(temp);
			}
		}
		return intersectionPoints;
	}

	@Override
	public boolean lineIntersects(Point l1, Point l2, Point l3, Point l4, Point l5)
	{
		float[] vertices = new float[8] ;
		vertices[0] = minX;
		vertices[1] = minY;
		vertices[2] = maxX;
		vertices[3] = minY;
		vertices[4] = maxX;
		vertices[5] = maxY;
		vertices[6] = minX;
		vertices[7] = maxY;

		for (int i = 0; i< vertices.length; i += 2)
		{
			edgeStart.x = vertices[i];
			edgeStart.y = vertices[i+1];
			edgeEnd.x = vertices[(i + 2)%vertices.length];
			edgeEnd.y = vertices[(i + 3)%vertices.length];
			Point temp = Utility.segmentIntersectionPoint(edgeStart,edgeEnd,l1,l2);
			if (temp != null)
			{
				// Stops at the first crossing edge in corner order; l3, l4 and l5 are left
				// untouched when false is returned.
				l5.copyFrom(temp);
				l3.copyFrom(edgeStart);
				l4.copyFrom(edgeEnd);
				return true;
			}
		}

		return false;
	}
}
