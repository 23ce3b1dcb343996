/*
 * A short-lived collision box that reports an explosion hit to whatever it touches and then
 * removes itself after a few updates. spawn builds a CollisionAABB centred on the position,
 * optionally starts a visual effect entity tied to this object, and registers the frame with the
 * PolygonMap singleton. updateMovement then counts frames until the lifetime is exceeded.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;

public class ExplosionFrame extends GameObject {
	public int framesAlive;
	public Entity vfxEntity;

	public float lifetime;
	public boolean removing = false;
	public ExplosionFrame() {
		super(309);
	}

	/**
	 * Registers the frame with the map singleton only after initialize has built its collision
	 * box.
	 */
	public final ExplosionFrame spawn(Point pos, float width,float height, float scale, String layer, float damage, VFXData vfxData, float vfxScale){
		initialize(pos,width, height, scale, layer, damage, vfxData, vfxScale);

		EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
		return this;
	}

	public ExplosionFrame spawnSized(Point pos, float width,float height, String layer, float damage, VFXData vfxData, float vfxScale){
		spawn(pos,width, height,0, layer, damage, vfxData, vfxScale);
		return this;
	}

	public ExplosionFrame spawnScaled(Point pos,float scale, String layer, float damage, VFXData vfxData, float vfxScale){
		spawn(pos,0, 0,scale, layer, damage, vfxData, vfxScale);
		return this;
	}

	/**
	 * With scale 0 the box uses width and height, where 0 becomes 100; a non-zero scale derives
	 * the size from the effect when one was spawned.
	 */
	public final void initialize(Point pos, float width,float height, float scale, String layer, float damage, VFXData vfxData, float vfxScale){
		position = pos;
		this.damage = damage;
		// Zero means unset, so spawnScaled starts from a 100 by 100 box that a non-zero scale may
		// replace.
		if(width == 0)width =  100;
		if(height == 0)height = 100;

		sortKey = pos.z;
		if(vfxData != null){
			vfxEntity = VFXData.spawnAtPoint(vfxData, pos, false, 1, 0, vfxScale, false, this, false,null);
		}
		collision = new CollisionAABB(this);
		collision.setLayer(layer);
		// a non-zero scale sizes the frame from the effect instead
		if(scale != 0){
			if(vfxEntity != null) {
				if(vfxData.timelineFxName != null){
					// Example: vfxScale 2 and scale 1.5 give a 300 by 300 box for a timeline
					// effect.
					width = 100 * vfxScale * scale;
					height = width;
				}
				else
				{
					width = vfxEntity.animation.getWidth() * vfxScale * scale;
					height = vfxEntity.animation.getHeight() * vfxScale * scale;
				}
			}
		}

		((CollisionAABB)collision).minX = (int) (pos.x - width / 2);
		((CollisionAABB)collision).maxX = (int) (pos.x + width / 2);
		((CollisionAABB)collision).minY = (int) (pos.y - height / 2);
		((CollisionAABB)collision).maxY = (int) (pos.y + height / 2);

		// Clears a removal flag left from an earlier spawn of this object.
		setRemove(false);

		// Lifetime is compared against framesAlive * animationSpeed in updateMovement, so 3 is
		// in those units, not frames or seconds.
		setLifetime(3);
	}

	@Override
	public void updateMovement() {
		framesAlive++;
		// With lifetime 3 and animationSpeed 1 the frame is removed on the fourth update, since 4
		// > 3; a null collision removes it at once.
		if(framesAlive * animationSpeed > lifetime || collision == null) {
			framesAlive = 0;
			setRemove(true);
		}
	}

	@Override
	public void onUpdate() {}

	@Override
	public void handleIntEvent(int eventId) {

	}

	@Override
	public boolean isCollidingWith(GameObject other) {
		// The hit is delivered by sending event 10 to the other object, and false is always
		// returned to the caller.
		other.onChildEvent(10, this);
		return false;
	}

	@Override
	public void renderSelf(PolygonSpriteBatch g, Point viewportOffset) {
		if(collision != null)
			collision.draw(g, viewportOffset);
	}
	@Override
	public void updateLogic() {
	}

	@Override
	public void handleAnimationEventData(int eventId, float time, String data) {

	}

	public void setLifetime(float lifetime) {
		this.lifetime = lifetime;
	}

	@Override
	public void disposeFields() {

		// removing blocks re-entry while the effect entity and base fields are disposed, and is
		// cleared afterwards.
		if(removing)return;
		removing = true;
		if(vfxEntity != null)
			vfxEntity.disposeFields();
		vfxEntity = null;
		super.disposeFields();
		removing = false;
	}
}
