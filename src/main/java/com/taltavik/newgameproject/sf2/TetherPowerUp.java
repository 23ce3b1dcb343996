/*
 * Power-up that follows a BulletSpawner and tethers to the closest object within range, dealing
 * damage while the tether holds. Each updateMovement moves to the spawner and searches for a
 * target when none is held and attachTimer isn't running. It then slides tetherPoint toward the
 * target, or back home, with a growing lerp factor, applies damage once the point arrives and
 * detaches on any end condition. renderSelf stretches a laser frame from the player's tether
 * anchor to tetherPoint and draws a Spine skeleton there. The shared static hitTargets needs
 * initHitTargets first, and the object removes itself when its spawner is removed.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TetherPowerUp extends GameObject {
	public static ArrayList<Integer> hitTargets;
	public final int range;
	public final float pullStrength;
	public final BulletSpawner spawner;
	public GameObject tetherTarget;

	public Point tetherPoint = new Point();
	public types targetType;
	public SpineSkeleton skeleton;
	public FrameAnimation laserAnimation;
	public Point drawPoint;
	public float lerpFactor;
	public Timer attachTimer, detachTimer;

	/**
	 * lerpTime sets attachTimer, the wait between a detach and the next search; timeToDetach caps
	 * how long one tether lasts.
	 */
	public TetherPowerUp(BulletSpawner spawner, int range, float pullStrength, String sheetName, String animationName, types targetType, float lerpTime, float timeToDetach) {
		super(371);
		this.range = range;
		this.pullStrength = pullStrength;
		this.targetType = targetType;
		lerpFactor = 1;
		skeleton = new SpineSkeleton(this, BitmapCacher.enemyBulletsSkeleton);
		skeleton.setAnimation(PlatformService.getStringId(animationName), -1);
		laserAnimation = BitmapCacher.laserAnimations.get(sheetName);
		// drawn just behind the player
		this.sortKey = ViewGameplay.playerQuery.getPlayer().sortKey - .1f;
		this.spawner = spawner;
		drawPoint = new Point();
		attachTimer = new Timer(lerpTime);
		detachTimer = new Timer(timeToDetach);
	}

	public static void initHitTargets() {
		hitTargets = new ArrayList<>();
	}

	@Override
	public void updateMovement() {

		// follow the spawner
		if (spawner != null) {
			position.x = spawner.position.x;
			position.y = spawner.position.y;
			setScale(spawner.getScaleX());

		}

		if (tetherTarget == null && !attachTimer.isRunning()) {
			if (targetType == types.nonUniqueTarget) {
				tetherTarget = PolygonMap.getInstance().findClosestGameObject(position, range, null);
			} else {
				tetherTarget = PolygonMap.getInstance().findClosestGameObject(position, range, hitTargets);
			}

			// Attaching starts the detach countdown and drops lerpFactor to .1 so the tether point
			// starts moving slowly.
			if (tetherTarget != null) {
				//hit target found. So add it to hit target list.
				detachTimer.start();
				lerpFactor = .1f;
				if (!hitTargets.contains(tetherTarget.entityId)) {
					hitTargets.add(tetherTarget.entityId);
				}
			}

		}

		// Clamped to between .1 and 1, then grown by .006 per frame. From .1 after attaching, it
		// takes about 150 frames to reach full speed, and the value used can be 1.006 for a frame.
		lerpFactor = Utility.clamp(.1f, 1f, lerpFactor);
		lerpFactor += .006f;
		if (tetherTarget != null) { //lerp towards the target
			tetherPoint.x = Utility.lerp(tetherPoint.x, tetherTarget.position.x, lerpFactor);
			tetherPoint.y = Utility.lerp(tetherPoint.y, tetherTarget.position.y, lerpFactor);
		} else { //lerp back to origin.
			tetherPoint.x = Utility.lerp(tetherPoint.x, position.x, lerpFactor);
			tetherPoint.y = Utility.lerp(tetherPoint.y, position.y, lerpFactor);
		}

		if (tetherTarget != null) { // pull the target once the tether point reaches it, detach when done.
			float distToTetherPoint = Utility.pointDistance(tetherPoint, tetherTarget.position);
			// Deals pullStrength/60 per frame while the point is within 50 units, so pullStrength
			// 30 deals 0.5 per frame.
			if (distToTetherPoint < 50) {
				tetherTarget.receiveDamage(this, pullStrength / 60f);
			}
			// Range ends the tether only after the point has reached the target, so a tether still
			// travelling isn't cut.
			boolean outOfRange = Utility.pointDistance(position, tetherTarget.position) > range && distToTetherPoint < 50;

			// Any one condition detaches. lerpFactor .3 speeds the return, the id leaves
			// hitTargets, and attachTimer blocks a new search until it elapses.
			if (tetherTarget.currentHP <= 0 || tetherTarget.isActive || detachTimer.tickFrame() || outOfRange || !tetherTarget.isInsideRect(PolygonMap.paintRect)) {
				detachTimer.stop();
				lerpFactor = .3f;
				hitTargets.remove(Integer.valueOf(tetherTarget.entityId)); //remove from hit list.
				attachTimer.start();
				tetherTarget = null;
			}
		} else {

			// Once the point is back within 50 units, the factor jumps to 1 and snaps it onto the
			// origin.
			float dist = Utility.pointDistance(tetherPoint, position);
			if (dist < 50)
				lerpFactor = 1f;
		}

		laserAnimation.update();
		skeleton.skeleton.setPosition(tetherPoint.x, tetherPoint.y);
		skeleton.update();

		onTetherUpdate();
		// Removal follows the spawner and is checked after this frame's update has run.
		if (spawner.getRemoveOnSteam()) {
			setRemove(true);
		}
		if (attachTimer.tickFrame()) {
			attachTimer.stop();
		}

	}

	@Override
	public void onReset() {
		attachTimer.start();
	}

	@Override
	public void updateLogic() {

	}

	@Override
	public void onUpdate() {

	}

	/**
	 * Empty hook called each frame after the skeleton update; a subclass can override it.
	 */
	public void onTetherUpdate() {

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

		drawPoint.x = ViewGameplay.playerQuery.getPlayer().tetherAnchor.getWorldX();
		drawPoint.y = ViewGameplay.playerQuery.getPlayer().tetherAnchor.getWorldY();

		// stretch the tether image from the player's anchor to the tether point
		Bitmap img = laserAnimation.frames[laserAnimation.currentAnimationId][laserAnimation.currentIndex].image;
		// The image pivots at its left middle and is rotated toward tetherPoint. Its width is the
		// distance divided by the x scale, since that scale is also passed to the draw.
		Bitmap.drawBitmapOffset(g, img, drawPoint.x, drawPoint.y - img.getHeight() / 2, 0, -1, (int) (Utility.pointDistance(drawPoint, tetherPoint) * (1f / getScaleX())), img.getHeight(),
				0f, img.getHeight() / 2, (float) Utility.angleBetween(drawPoint, tetherPoint), getScaleX(), getScaleY(), cameraOffset);
		SpineSkeleton.drawSkeleton(g, skeleton.skeleton, cameraOffset);

	}

	@Override
	public boolean isVisibleIn(Rect rect) {

		// Returns true so the tether, which spans from the player to the target, is drawn even
		// when its own position is outside the view.
		return true;
	}

	@Override
	public boolean isOnScreen(Rect rect) {
		return true;
	}


	public enum types {
		nonUniqueTarget,
		uniqueTarget
	}


}
