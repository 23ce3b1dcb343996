/*
 * Moves bullets each frame: homing toward an entity or a point, circling a centre, or stepping
 * forward along the current heading. The homing methods first step the bullet along the heading
 * held in positionZ, using startX as the speed. Only then do they turn positionZ toward the
 * target, so the turn shows in the next frame's step.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils {

	public static void steerTowardEntity(Bullet bullet, Entity target, float turnSpeed) {
		bullet.offset.x = -Utility.cos(bullet.positionZ);
		bullet.offset.y = Utility.sin(bullet.positionZ);

		updateVelocityFromAngle(bullet);
		Point aimPoint = target.position;
		float targetX = aimPoint.x;
		float targetY = aimPoint.y;
		// When the target has a centre bone, the bullet aims at the bone instead of the target's
		// position.
		if(target.centerBone != null) {
			targetX = target.centerBone.getWorldX();
			targetY = target.centerBone.getWorldY();
		}

		float targetAngle = ((float)Utility.angleBetween(targetX, targetY, bullet.position.x, bullet.position.y));
		// turnSpeed is scaled by animationSpeed, so turning follows the bullet's time scale.
		bullet.positionZ = Utility.lerpAngle(bullet.positionZ, targetAngle, turnSpeed * bullet.animationSpeed);

	}

	public static void steerTowardPoint(Bullet bullet, Point target, float turnSpeed) {
		bullet.offset.x = -Utility.cos(bullet.positionZ);
		bullet.offset.y = Utility.sin(bullet.positionZ);
		updateVelocityFromAngle(bullet);

		float targetAngle = Utility.normalizeAngle((float)Utility.angleBetweenPoints(target, bullet.position));

		// A gap of 180° or more is turned the short way. For example, rotation 350 and target 10
		// gives a target of 370.
		if (bullet.positionZ - targetAngle >= 180) {
			targetAngle += 360;
		} else if (bullet.positionZ - targetAngle <= -180) {
			targetAngle -= 360;
		}
		bullet.positionZ = Utility.lerp(bullet.positionZ, targetAngle, turnSpeed * bullet.animationSpeed);
	}

	public static void orbitPoint(Bullet bullet, Point center, float radius, float rotationSpeed) {
		// angleDegrees builds up as the orbit angle; the position is set directly, ignoring
		// velocity.
		bullet.angleDegrees += rotationSpeed * bullet.animationSpeed;
		bullet.position.x = center.x + radius * Utility.cos(bullet.angleDegrees);
		bullet.position.y = center.y + radius * Utility.sin(bullet.angleDegrees);
	}

	/**
	 * Changes position, not velocity: it makes one step along offset at startX speed.
	 */
	public static void updateVelocityFromAngle(Bullet bullet) {
		moveForward(bullet, bullet.startX);
	}

	public static void moveForward(Bullet bullet, float speed) {
		// Movement per call is offset times speed times animationSpeed on each axis.
		bullet.position.x += bullet.offset.x * speed * bullet.animationSpeed;
		bullet.position.y += bullet.offset.y * speed * bullet.animationSpeed;
	}

}
