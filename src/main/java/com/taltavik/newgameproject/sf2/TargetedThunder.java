/*
 * Repeatedly strikes the closest object within radius. updateMovement searches only while there is
 * no target and the cooldown isn't running, then adds a LightingBoltWithLerp to the PolygonMap
 * entities. When that bolt reports removal, it starts the cooldown and clears the target. The
 * static hitTargets list is shared by every instance and must be created with initHitTargets
 * before the first update.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;

/**
 * Spawns a lightning bolt to the nearest object in radius, waits out the bolt, then waits
 * cooldownTimer before finding the next target.
 */
public class TargetedThunder extends GameObject {
	public static ArrayList<Integer> hitTargets;
	public types targetType;
	public float radius;


	public final String boltAnimation;
	public final String vfxName;
	public GameObject target;


	public LightingBoltWithLerp bolt;
	public Timer cooldownTimer;

	/**
	 * The range argument is stored in damage, which each bolt receives through setDamage;
	 * tetherTime sets the cooldown length.
	 */
	public TargetedThunder(int radius, int range, types targetType, String boltAnimation, String vfxName, float tetherTime) {
		super(370);
		this.targetType = targetType;
		this.radius = radius;
		this.damage = range;
		this.boltAnimation = boltAnimation;
		this.vfxName = vfxName;
		this.cooldownTimer = new Timer(tetherTime);
	}

	public static void initHitTargets() {
		hitTargets = new ArrayList<>();
	}

	@Override
	public void updateMovement() {

		if (target == null && !cooldownTimer.isRunning()) {
			// nonUniqueTarget searches with no list, while uniqueTarget passes the shared
			// hitTargets to the search.
			if (targetType == types.nonUniqueTarget) {
				target = PolygonMap.getInstance().findClosestGameObject(position, radius, null);
			} else {
				target = PolygonMap.getInstance().findClosestGameObject(position, radius, hitTargets);
			}

			if (target != null) {
				//hit target found. So add it to hit target list.
				if (!hitTargets.contains(target.entityId)) {
					hitTargets.add(target.entityId);
				}
				bolt = new LightingBoltWithLerp();
				bolt.setupBolt(this, target, boltAnimation, VFXData.createAdditiveSpine(vfxName), .4f, .12f);
				bolt.setDamage(damage);
				PolygonMap.getInstance().entities.add(bolt);

			}

		}

		if (bolt != null && bolt.getRemoveOnSteam()) {
			cooldownTimer.start(); //always start cooldown timer when bolt removed.

			// Uses the bolt's end object, which is the target the bolt was set up with.
			hitTargets.remove(Integer.valueOf(bolt.endObject.entityId)); //remove it from the hit list.

			bolt = null;
			target = null;

		}

		// Stopping the timer once it elapses makes isRunning false, so the next frame may search
		// again.
		if (cooldownTimer.tickFrame()) {
			cooldownTimer.stop();
		}


	}

	@Override
	public void updateLogic() {

	}

	@Override
	public void onUpdate() {

	}

	@Override
	public boolean isCollidingWith(GameObject other) {
		return false;
	}

	@Override
	public void handleIntEvent(int val) {

	}

	@Override
	public void handleAnimationEventData(int index, float i2, String event) {

	}

	@Override
	public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
	}


	public enum types {
		nonUniqueTarget,
		uniqueTarget
	}


}
