/*
 * Pooled Spine effect animations, each tied to an owner entity. createPool fills a pool of 20, and
 * the spawn overloads fill in defaults and call the full spawn, which takes an object from the
 * pool, initialises it and adds it to the map, or returns null when the pool has none. Each frame
 * updateMovement places the effect, optionally on a bone, and advances its reused skeleton.
 * Animation events are forwarded to the owner; any int event notifies the owner and marks the
 * effect for removal, and reset returns it to the pool. resetStatics disposes every pooled effect
 * and drops the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFX extends GameObject{

    /**
     * Null until createPool runs and set back to null by resetStatics, so spawn needs createPool
     * first.
     */
    public static ObjectPool pool;

    //region static constants
    public static final int bloodBig = PlatformService.getAnimationId("blood_big");
    public static final int bloodSplashBig = PlatformService.getAnimationId("blood_splash_big");

	public static final int bulletHeavyGun1 = PlatformService.getAnimationId("bullet_heavyGun_1");
    public static final int bulletHeavyGun2 = PlatformService.getAnimationId("bullet_heavyGun_2");
    public static final int bulletHeavyGun3 = PlatformService.getAnimationId("bullet_heavyGun_3");
    public static final int bulletHeavyGun4 = PlatformService.getAnimationId("bullet_heavyGun_4");

    public static final int bulletMachineGun1 = PlatformService.getAnimationId("bullet_machineGun_1");
    public static final int bulletMachineGun2 = PlatformService.getAnimationId("bullet_machineGun_2");
    public static final int bulletMachineGun3 = PlatformService.getAnimationId("bullet_machineGun_3");
    public static final int bulletMachineGun4 = PlatformService.getAnimationId("bullet_machineGun_4");

    public static final int bulletPistolGun1 = PlatformService.getAnimationId("bullet_pistolGun_1");
    public static final int bulletPistolGun2 = PlatformService.getAnimationId("bullet_pistolGun_2");
    public static final int bulletPistolGun3 = PlatformService.getAnimationId("bullet_pistolGun_3");
    public static final int bulletPistolGun4 = PlatformService.getAnimationId("bullet_pistolGun_4");

    public static final int grenade = PlatformService.getAnimationId("grenade");
    public static final int groundExplosion = PlatformService.getAnimationId("groundExplosion");
    public static final int inAirExplosionBig = PlatformService.getAnimationId("inAirExplosionBIG");
    public static final int launcherExplosion = PlatformService.getAnimationId("launcherExplosion");

    public static final int normalExplosion1 = PlatformService.getAnimationId("normalExplosion1");
    public static final int smallBlast = PlatformService.getAnimationId("smallBlast");
    public static final int smokey = PlatformService.getAnimationId("smokey");

    public static final int grenade2 = PlatformService.getAnimationId("grenade2");

    public static final int playerJumpStand = PlatformService.getAnimationId("playerJumpStand");
    public static final int playerJumpForward = PlatformService.getAnimationId("playerJumpForward");
    public static final int playerLand = PlatformService.getAnimationId("playerLand");
	public static final int podLand = PlatformService.getAnimationId("podLand");


    public static final int playerRunParticle1 = PlatformService.getAnimationId("playerRunParticle1");
    public static final int playerRunParticle2 = PlatformService.getAnimationId("playerRunParticle2");
    public static final int playerRunParticle3 = PlatformService.getAnimationId("playerRunParticle3");
    public static final int playerRunParticle4 = PlatformService.getAnimationId("playerRunParticle4");
    public static final int playerRunParticle5 = PlatformService.getAnimationId("playerRunParticle5");
    public static final int smasherImpact = PlatformService.getAnimationId("smasher_Impact");
	public static final int smokey1 = PlatformService.getAnimationId("smokey1");

	public static final int bloodBigGuy = PlatformService.getAnimationId("blood_bigGuy");
	public static final int bloodFatGuy = PlatformService.getAnimationId("blood_fatGuy");
	public static final int bloodSmallGuy1 = PlatformService.getAnimationId("blood_smallGuy1");
	public static final int bloodSmallGuy2 = PlatformService.getAnimationId("blood_smallGuy2");

	public static final int animIn = PlatformService.getAnimationId("in");
	public static final int animOut = PlatformService.getAnimationId("out");
	public static final int animGo = PlatformService.getAnimationId("go");

	public static int rayVertical = PlatformService.getAnimationId("ray_vertical");
	public static int rayHorizontal = PlatformService.getAnimationId("ray_horizontal");
		//endregion
	public Entity owner;

	/**
	 * Each pooled object gets one skeleton, created in the constructor, and every initialize
	 * reattaches it as animation instead of building a new one.
	 */
	public SkeletonAnimation reusedAnimation;

	/**
	 * When true, updateMovement moves the effect to headingBone's world position every frame, so
	 * headingBone must be non-null.
	 */
	public boolean followsHeading;

	public Bone headingBone;

	public boolean isInitialized = false;


	public boolean flipped;
	public VFX(){
		super(422);

        createAnimation();
	}

	@Override
	public boolean hasCollision() {
		return false;
	}

	@Override
	public void updateMovement() {
        if (followsHeading) {
            position.x = headingBone.getWorldX();
            position.y = headingBone.getWorldY();
        }
        // The x shift uses offset, which initialize and onUpdate both zero.
        position.x += offset.x * animationSpeed;

        animation.skeleton.skeleton.setFlipX(flipped);
		animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

		animation.update();

        // Both axes move opposite to the active SimpleObject's offset, scaled by animationSpeed,
        // when one exists.
        if (SimpleObject.getActiveInstance() != null) {
            position.x -= SimpleObject.getActiveInstance().offset.x * animationSpeed;
            position.y -= SimpleObject.getActiveInstance().offset.y * animationSpeed;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onCreated() {
        // Gives a 20 by 20 box centred on the position; a spawn at (100, 50) gives left 90, right
        // 110, top 40, bottom 60.
        boundLeft = position.x - 10;
        boundRight = position.x + 10;
        boundTop = position.y - 10;
        boundBottom = position.y + 10;
    }

    @Override
    public void onUpdate() {
        // Clearing offset on each update means any offset shift lasts one frame.
        offset.set(0,0);
    }

	public void createAnimation() {
		reusedAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
	}

    @Override
    public boolean isCollidingWith(GameObject obj) {
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect screen) {
        // Always reported on screen, and isVisibleIn always reports visible.
        return true;
    }

	@Override
	public void handleAnimationEventData(int id, float value, String data) {

        // Event data reaches the owner only while one is set; deallocate clears it.
        if (owner != null) {
            owner.onVFXEvent(this,id,value, data);
        }

    }
	public static void createPool() {
		try {
			pool = new ObjectPool();
			// Twenty objects are created up front; spawn returns null once getObject finds none.
			pool.addToPool(VFX.class, 20);
		} catch (Exception e) {
			Debug.print("Error creating VFX Pool");
			e.printStackTrace();
		}
	}

	@Override
	public void deallocate() {
        owner = null;
    }

	public static void resetStatics() {
		if (pool != null){
			// Every list in the pool is walked, each non-null VFX disposed and the list cleared;
			// the pool is then cleared and nulled, so createPool must run again before spawning.
			Object[] arrays = pool.objectLists.getValues();
			for (int i = 0; i < pool.objectLists.size(); i++) {
				ArrayList arr = (ArrayList) arrays[i];
				for (int j = 0; j < arr.size(); j++) {
					if (arr.get(j) != null) {
						((VFX) arr.get(j)).disposeFields();
					}
				}
				arr.clear();
			}
			pool.clear();
		}
		pool = null;
	}
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.render(g,animation.skeleton.skeleton,cameraPos);
    }

	public final void requestRemoval(){
		setRemove(true);
	}

    public final void initialize(int type, float x, float y, boolean followsHeading, int loops,
                            float scaleX, float scaleY, boolean flipped,
                            float left, float top, float right, float bottom,
                            Bone headingBone, Entity owner, boolean isGUI, boolean interactive) {
		// A given bone overrides x and y, which is why the bone overloads pass 0, 0.
		if (headingBone != null) {
			position.x = headingBone.getWorldX();
			position.y = headingBone.getWorldY();
		} else {
			position.x = x;
			position.y = y;
		}

		// Clears any offset left from the object's previous use.
		offset.set(0,0);

        this.followsHeading = followsHeading;
		this.headingBone = headingBone;
        subTypeId = type;
        // scaleY becomes the effect's scale while scaleX is stored in positionZ; the short
        // overloads pass 0 for scaleX and the scale, or 1, for scaleY.
        setScale(scaleY);
        positionZ = scaleX;

		this.flipped = flipped;

		this.owner = owner;
		// owner must be non-null here, and the effect sorts one step above it.
		sortKey = owner.sortKey + 1;
        animation = reusedAnimation;

		// The reused skeleton may still hold the pose of its last effect, so its bones and slots
		// go back to setup pose before the new animation plays.
		animation.skeleton.skeleton.setToSetupPose();

        animation.play(type, true, loops);

		// The left, top, right and bottom values become the tint components handed to the
		// skeleton; the overloads pass 1, 1, 1, 1.
		colorTint.set(left, top, right, bottom);
		animation.skeleton.skeleton.setColor(colorTint);

		onCreated();
		checkCameraVolume();
		animation.update();
		animation.update();
		// Clears a removal flag set during the object's previous use.
		setRemove(false);

        int currScreenId = GameManager.currentView.screenType;
        isGUI = !Constants.isGameView(currScreenId) && currScreenId != 524;

	}

    public static VFX spawn(int type, float x, float y, boolean followsHeading, int loops,
                            float scaleX, float scaleY, boolean flipped,
                            float left, float top, float right, float bottom,
                            Bone headingBone, Entity owner, boolean isGUI, boolean interactive) {
        // null here means the pool has no object to give.
        VFX vfx = (VFX) pool.getObject(VFX.class);

        if(vfx == null) {
			Debug.print("VFX Pool Empty");
            return null;
        }

		vfx.initialize(type, x, y, followsHeading, loops, scaleX, scaleY, flipped, left, top, right, bottom, headingBone, owner, isGUI, interactive);

		vfx.gameObject = null;

		PolygonMap.getInstance().addEntity(vfx);

        return vfx;
    }

	public static VFX spawn(int type, float x, float y, boolean followsHeading, int loops,
							float scaleX, float scaleY, boolean flipped,
							float left, float top, float right, float bottom,
							Entity owner) {
		// Fills in no bone, isGUI true and interactive false for the full overload.
		return spawn(type, x, y, followsHeading, loops, scaleX, scaleY, flipped, left, top, right, bottom, null, owner, true, false);
	}

	public static VFX spawn(int type, float x, float y, int loops,
							float scale, Entity owner) {
		// scale goes to scaleY, the effect's scale; scaleX is 0, the effect is unflipped and the
		// tint is all 1.
		return spawn(type, x, y, false, loops, 0, scale, false, 1, 1, 1, 1, owner);
	}

	public static VFX spawn(int type, float x, float y, int loops,
							Entity owner) {
		return spawn(type, x, y, false, loops, 0, 1, false, 1, 1, 1, 1, owner);
	}

    public static VFX spawn(int type, Point position, boolean followsHeading, int loops,
                            float scaleX, float scaleY, boolean flipped, Entity owner) {
        return spawn(type, position.x, position.y, followsHeading, loops, scaleX, scaleY, flipped, 1, 1, 1, 1, owner);
    }

    public static VFX spawn(int type, float x, float y, boolean followsHeading, int loops, Entity owner) {
        return spawn(type, x, y, followsHeading, loops, 0, 1, false, 1, 1, 1, 1, owner);
    }

    public static VFX spawn(int type, Bone headingBone, boolean followsHeading, int loops, Entity owner) {
    	// Position comes from the bone during initialize, so the 0, 0 passed here is overridden.
    	return spawn(type,0,0,followsHeading,loops,0,1,false,1,1,1,1,headingBone,owner,true,false);
	}

    public static VFX spawn(int type, Bone headingBone, boolean followsHeading, int loops, float scale, Entity owner) {
        return spawn(type,0,0,followsHeading,loops,0,scale,false,1,1,1,1,headingBone,owner,true,false);
    }

    @Override
	public void handleIntEvent(int id) {
		if (owner != null) {
			owner.onVFX(this,id);
		}
		// Every int event ends the effect once the owner has been notified.
		requestRemoval();
	}

	@Override
    public void reset() {
		// Hands this object back to the pool for a later spawn.
		pool.returnObject(this);
    }

    public boolean disposingVFX = false;

	@Override
    public void disposeFields() {
        if (disposingVFX) return;
        disposingVFX = true;
        // Disposing an effect also disposes its owner; the guard above stops a call back into this
        // method during that chain.
        if(owner!=null){
            owner.disposeFields();
        }
		owner = null;
		headingBone = null;
        // After this reusedAnimation is null, and createAnimation would be needed before
        // initialize could reattach a skeleton.
        if (reusedAnimation != null) reusedAnimation.deallocate();
        reusedAnimation = null;
        super.disposeFields();

        disposingVFX = false;
	}

	@Override
	public boolean getRemoveOnSteam() {
		return super.getRemoveOnSteam();
	}
}
