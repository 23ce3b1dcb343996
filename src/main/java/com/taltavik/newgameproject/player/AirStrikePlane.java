/*
 * A player-summoned plane crosses the top of the camera view from left to right, dropping bombs on
 * a timer. It damages each entity it touches once. The constructor must call loadConfig before
 * initComponents, because the bomb timer and horizontal offset are built from values read from the
 * shared static config. Each movement step pins the plane near the top edge and advances the bomb
 * timer. When the timer fires, the plane aims an AirStrikeBomb at one of ten slices of the visible
 * width. The static hitEntities map, keyed by entity id, is cleared by each new plane and records
 * who was already hit.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class AirStrikePlane extends GameObject {
	public static DictionaryKeyValue<Integer, Entity> hitEntities;


	public BulletData bulletData;
	public float maxHeight;
	public Timer bombTimer;
	public float elapsedTime;

	public float bombDelay;
	/**
	 * Loaded once and reused by every plane until resetStaticData or resetStatics sets it to null.
	 */
	public static ConfigrationAttributes config;
	public Bone explosionBone;
	public boolean disposing = false;
	public final Player owner;
	public final VFXData impactVFX;
	public NumberPool<Integer> targetIndexPool;

	public AirStrikePlane(Player player) {
		super(312);
		owner = player;
		BitmapCacher.loadAirstriker();
		loadConfig();
		initComponents();

		onCreated();

		// Sort key sits 2 above the current player's; bombs are given this key minus 1.
		sortKey = ViewGameplay.playerQuery.getCurrent().sortKey + 2.0f;

		if(hitEntities == null)
			hitEntities = new DictionaryKeyValue<>();
		// Clearing here lets entities hit by an earlier plane be damaged again by this one.
		hitEntities.clear();
		Bullet.createAirStrikeBombPool();
		impactVFX = VFXData.createAdditiveSpine(AirStrikePlane.config.attributes.get("impactVFX"));

		// Supplies the slice indices 1 to 10 that dropBomb turns into target x positions.
		targetIndexPool = new NumberPool<>(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
	}

	public static void resetStaticData(){
		config = null;
		hitEntities = null;
	}
	public static void resetStatics() {
		ConfigrationAttributes configrationAttributes = config;
		if (configrationAttributes != null) {
			configrationAttributes.release();
		}
		config = null;
		DictionaryKeyValue<Integer, Entity> dictionaryKeyValue = hitEntities;
		if (dictionaryKeyValue != null) {
			Iterator<Integer> it = dictionaryKeyValue.keys();
			while (it.hasNext()){
				if (hitEntities.get(it.current()) != null)
					hitEntities.get(it.current()).disposeFields();
			}
			hitEntities.clear();
		}
		hitEntities = null;
	}
	public void initComponents() {
		animation = new SkeletonAnimation(this, BitmapCacher.airstrikerSkeleton);
		animation.play(Constants.AIR_STRIKER.flying, false, -1);
		animation.skeleton.skeleton.setFlipX(true);
		explosionBone = animation.skeleton.skeleton.findBone("explosionBone1");

		collision = new CollisionAABB(this);
		collision.setLayer("bulletIgnorePlatform");

		position.x = PolygonMap.paintRect.getLeft();
		// Starts at the left of the paint area; updateMovement replaces this y on every step.
		position.y = CameraController.getTopEdge() - CameraController.getViewHeight() *0.15f;

		// startX was filled from config.speed by loadConfig.
		offset.x = startX;
		offset.y = 1;
		elapsedTime = 0;
		maxHeight = 100;
		// bombDelay must already be set by loadConfig; otherwise the timer would be built with the
		// field's default of 0.
		bombTimer = new Timer(bombDelay);
		bombTimer.start();
		bulletData = new BulletData();
	}

	public final void loadConfig() {
		if (config == null)
			config = new ConfigrationAttributes("Configs/GameObjects/Player/AirStrikePlane.csv");
		maxHP = config.hp;
		currentHP = maxHP;
		bombDelay = config.timeInterval;
		startX = config.speed;
	}

	@Override
	public boolean isCollidingWith(GameObject other) {
		// The method always returns false; its only effect is 2 damage to a visible object the
		// first time its id is seen.
		if(other.visible) {
			if(hitEntities.get(other.getEntityId()) == null) {
				hitEntities.put(other.getEntityId(), other);
				other.receiveDamage(this, 2.0f);
			}
		}
		return false;
	}

	public final void dropBomb(){
		// The launch x is random across the view while the target comes from the pool, so bombs
		// fly at an angle.
		float x = PlatformService.randomFloat(CameraController.getLeft(), CameraController.getRightEdge());
		int index = targetIndexPool.next();
		// Aim at the middle of the chosen tenth of the visible width
		float min = CameraController.getLeft() + CameraController.getWidth() * ((index - 1)/10f);
		float max = CameraController.getLeft() + CameraController.getWidth() * (index/10f);
		float targetX = (min + max)/2f;
		// Targets lie 10% of the view height below the bottom edge.
		float targetY = CameraController.getBottom() - CameraController.getViewHeight() * 0.1f;
		int angle = (int) Utility.angleBetween(x, explosionBone.getWorldY() + animation.getHeight()/2, targetX, targetY);
		bulletData.configureMotion(x, explosionBone.getWorldY() + animation.getHeight()/2, 1, 1, 2, 2, 0, 2, false, sortKey - 1);
		bulletData.velocityX = Utility.cos(angle);
		bulletData.velocityY = -Utility.sin(angle);
		// rotation carries the sprite rotation, which is the travel angle minus 180.
		bulletData.rotation = angle - 180;
		bulletData.hitVfx = impactVFX;
		AirStrikeBomb.spawn(bulletData);
	}


	@Override
	public void updateLogic() {

	}

	@Override
	public void updateMovement() {
		// Follows the owner's scroll only while the owner is scrolling, scaled by animationSpeed.
		if(owner.isScrolling) {
			position.x += owner.scrollSpeed * animationSpeed;
		}
		// Removed once past the right edge by more than one sprite width.
		if (position.x > (PolygonMap.paintRect.getRight() + animation.getWidth())) {
			setRemove(true);
		}
		elapsedTime += 1.5f;
		position.y = (float) (CameraController.getTopEdge() - CameraController.getViewHeight() * 0.05);
		GameObjectUtils.moveHorizontally(this);
		// The timer is advanced by animationSpeed, so the drop rate follows the animation speed.
		if (bombTimer.advance(animationSpeed)) {
			dropBomb();
		}
		animation.update();
		collision.updateFromSprite();
	}

	@Override
	public void onUpdate() {

	}

	@Override
	public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
		collision.draw(g, cameraPosition);
	}

	@Override
	public void handleIntEvent(int id) {

	}

	@Override
	public void handleAnimationEventData(int id, float floatValue, String stringValue) {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void disposeFields() {
		// The guard blocks re-entry during super.disposeFields and is cleared afterwards, so a
		// later call runs again.
		if(disposing)
			return;
		disposing = true;

		if(bulletData != null)
			bulletData.release();
		bulletData = null;
		if(bombTimer != null)
			bombTimer.release();
		this.bombTimer = null;
		explosionBone = null;

		super.disposeFields();

		disposing = false;
	}


}
