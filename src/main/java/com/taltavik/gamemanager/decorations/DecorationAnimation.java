/*
 * Builds a looping Spine decoration from a map entry. It reads depth and lock flags, picks an
 * animation and makes touch boxes from the skeleton. Each update advances the skeleton and then
 * the animation state. Without resources there is no animation, so update and render do nothing.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine animation placed on the map as decoration. It loops the animation named by the
 * "animation" attribute (the skeleton's first animation when there is none) with the same depth
 * parallax as DecorationImage.
 */
public class DecorationAnimation extends Entity {
    public SkeletonResources resources;
    public float parallaxFactor;
    public boolean lockX, lockY;
    /** The skeleton's bounding boxes, for buttons that test touches by hit-box name; null without a skeleton. */
    public CollisionSpine touchHandler;
    /** Whether touches reach the decoration itself; a button that tests its own hit boxes turns it off. */
    public boolean touchEnabled = true;

    public DecorationAnimation(SkeletonResources resources, EntityMapInfo mapInfo) {
        super(mapInfo);
        this.resources = resources;
        // Depth is the third position value, or 0 when the entry has none.
        float z = mapInfo.position != null && mapInfo.position.length > 2 ? mapInfo.position[2] : 0;
        // Depths within 20 of zero give no parallax. z = 200 gives -0.2 and z = -100 gives 0.1.
        parallaxFactor = Math.abs(z) > 20F ? -z / 1000 : 0;
        // Only the exact string "true" sets a lock; anything else, "TRUE" included, leaves it off.
        lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        if (resources != null) {
            animation = new SkeletonAnimation(this, resources);
            String name = mapInfo.attributes.get("animation");
            // A skeleton with no animations and no "animation" attribute plays nothing but is
            // still drawn.
            if (name == null && resources.skeletonData.getAnimations().size > 0) {
                name = resources.skeletonData.getAnimations().get(0).getName();
            }
            if (name != null) {
                animation.play(PlatformService.getId(name), true, -1);
            }
            // The touch boxes are built from the same skeleton the animation drives.
            touchHandler = new CollisionSpine(animation.skeleton.skeleton);
        }
    }

    @Override
    public void updateMovement() {
        if (animation != null) {
            // The skeleton itself is updated first, then the animation state.
            animation.skeleton.update();
            animation.update();
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        if (animation != null) {
            SpineSkeleton.drawForEntity(g, animation.skeleton.skeleton, this);
        }
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }
}
