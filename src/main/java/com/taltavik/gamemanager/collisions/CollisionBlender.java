/*
 * Box collision whose edges come from fixed offsets around the owner's position rather than from
 * its animation size. The offsets are copied and ordered once, then each updateFromSprite adds
 * them to the position and applies the inherited shrink; the scale fields play no part in this
 * update.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

/**
 * This collision is fast and efficient.
 * It is well suited for most objects
 *
 */
public class CollisionBlender extends CollisionAABB
{
	/**
	 * After setOffsets, bounds[0] <= bounds[2] and bounds[1] <= bounds[3].
	 */
	public float[] bounds;//contains the 2 opposite corners of the collision box. xmin,ymin,xmax,ymax
	
	public CollisionBlender(GameObject o, float[] bounds)
	{
		super(o);
		// setOffsets must run before updateFromSprite, which reads bounds.
		setOffsets(bounds);
		updateFromSprite();
	}
	
	  public boolean releasingBlender=false;
	  @Override
	  public void release()
	  {
	    // The nested call that Collision.release makes through aabb reaches this override and
	    // returns here.
	    if (releasingBlender)
	    {
	      return;
	    }
	    releasingBlender = true;
		bounds = null;
	    super.release();
	    releasingBlender = false;
	  }

	@Override
	public void updateFromSprite()
	{
		float thisX = owner.position.x;
		float thisY = owner.position.y;
		// Position (100, 50) with bounds {-10, -5, 10, 5} gives x 90..110 and y 45..55 before
		// shrink.
		maxX = (int)(thisX+bounds[2]);
		minX = (int)(thisX+bounds[0]);
		maxY = (int)(thisY+bounds[3]);
		minY = (int)(thisY+bounds[1]);
		applyShrink(shrinkX, shrinkY);
	}

	public final void setOffsets(float[] bounds)
	{
		// The copy keeps later changes to the caller's array from moving the box; at least four
		// entries are needed.
		this.bounds = new float[bounds.length];
		for(int i=0;i<this.bounds.length;i++)
		{
			this.bounds[i] = bounds[i];
		}

		if(this.bounds[2]<this.bounds[0])
		{
			float temp = this.bounds[0];
			this.bounds[0]= this.bounds[2];
			this.bounds[2] = temp;
		}
		if(this.bounds[1]>this.bounds[3])
		{
			float temp = this.bounds[1];
			this.bounds[1]= this.bounds[3];
			this.bounds[3] = temp;
		}
	}
}
