/*
 * Provides an abstract base for map objects that extends Entity with an animation-sized bounding
 * box, a collision shape, a secondary animation, Spine bone lookup, debris driven by Spine events,
 * and damage handling. The map-info constructor turns the sign of the x scale into spawnDirection
 * and keeps both stored scales positive. Damage arrives through receiveDamageFrom, takeDamage,
 * takeHits or child event 10, and every one of these ends in receiveDamage, which is empty here
 * for subclasses to override. updateBounds feeds isVisibleIn, which isOnScreen consults last,
 * after the wave, parent, path and timeline checks. disposeFields frees the parts this class owns,
 * then defers to Entity.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

public abstract class GameObject extends Entity
{
    //	Debris Configuration variables----------------------------

    public DebrisManager debrisManager;
    public Collision collision;
    public Animation secondaryAnimation;


    public boolean isDestroyed;
    public boolean isDying;
    public int spawnDirection = 1;

    public boolean isFlipped;
    public int horizontalDirection = 1;

    public float offsetX;
    public float maxFallSpeed;
    public float velocityX;
    public float velocityY;
    public boolean isActive;
    public boolean isVisible;
    public boolean isSpawned;
    public int healthPoints;
    public int attackLoopCount;
    public float rangeX;
    public float rangeY;

    public boolean isHit;

    public boolean isDisposing = false;

    public boolean isStatic;
    public TutorialPanel tutorialPanel;

    public GameObject(int type, EntityMapInfo mapInfo)
    {
        super(mapInfo);
        // A mirrored placement with x scale -2 gives spawnDirection from the sign (-1 here) and a
        // stored scale of 2.
        spawnDirection = Utility.sign(mapInfo.scale[0]);
        setScaleXY(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));
        // Entity's gameObject reference points back at this object.
        gameObject = this;
        typeId = type;
    }

    public GameObject(int type)
    {
        gameObject = this;

        spawnDirection = 1;
        typeId = type;
    }

    @Override
    public void deallocateResources()
    {
        if (animation != null) animation.deallocate();
        if (collision != null) collision.deallocate();

        if (secondaryAnimation != null) secondaryAnimation.deallocate();
        if (collision != null) collision.deallocate();
        tutorialPanel = null;
    }

    public final Bone findSpineNode(String nodeName)
    {
        if (animation != null && animation.skeleton != null)
        {
            // Spine's findBone returns null for an unknown bone name, just as this method returns
            // null when there is no animation or skeleton.
            return animation.skeleton.skeleton.findBone(nodeName);
        }
        return null;
    }

    @Override
    public void updateBounds()
    {
        if (animation != null)
        {
            // Bounds are centered on position and scaled: x 100, animation width 40 and scale 0.5
            // give left 90 and right 110. The collision size is used only when there is no
            // animation; with neither, the previous bounds stay.
            boundLeft = position.x - animation.getAnimationWidth() * getScaleX() / 2;
            boundRight = position.x + animation.getAnimationWidth() * getScaleX() / 2;
            boundTop = position.y - animation.getAnimationHeight() * getScaleY() / 2;
            boundBottom = position.y + animation.getAnimationHeight() * getScaleY() / 2;
        }
        else if (collision != null)
        {
            boundLeft = position.x - collision.getWidth() * getScaleX() / 2;
            boundRight = position.x + collision.getWidth() * getScaleX() / 2;
            boundTop = position.y - collision.getHeight() * getScaleY() / 2;
            boundBottom = position.y + collision.getHeight() * getScaleY() / 2;
        }
    }

    public void onUpdate() {
    }

    public void loadDebris()
    {
        // Needs animation and its skeleton. Every Spine event whose name contains "debris"
        // registers its string value, and the manager is created only on the first match, so
        // without such events spawnDebris does nothing.
        for (EventData data : animation.skeleton.skeleton.getData().getEvents())
        {
            if (data.getName().contains("debris"))
            {
                if (debrisManager == null)
                {
                    debrisManager = new DebrisManager();
                }
                debrisManager.registerDebris(data.getString(), animation);
            }
        }
    }

    public Bone getBubbles()
    {
        return findSpineNode("bubbles");
    }


    @Override
    public void updatePositionRelativeToParent(float parentX, float parentY, float centerX, float rotation, float scale)
    {
        // A call with parentX, parentY and centerX all zero changes nothing, whatever the rotation
        // and scale are.
        if (centerX == 0 && parentY == 0 && parentX == 0)
        {
            return;
        }

        super.updatePositionRelativeToParent(parentX, parentY, centerX, rotation, scale);
        if (collision != null)
        {
            // The collision shape is re-synced after the position moves, so it follows the sprite.
            collision.updateFromSprite();
        }
    }

    public boolean overlapsPath(Rect collidingPath)
    {
        // Uses strict comparisons, so rectangles that only touch at an edge do not overlap.
        return (path.left < collidingPath.right &&
                path.right > collidingPath.left &&
                path.top < collidingPath.bottom &&
                path.bottom > collidingPath.top);
    }

    @Override
    public boolean isVisibleIn(Rect camera)
    {
        return (boundLeft < camera.right &&
                boundRight > camera.left &&
                boundTop < camera.bottom &&
                boundBottom > camera.top);//Entity Position is at center of it, not at Top Left
    }

    // True when this object, its parent, its path or its timeline overlaps the camera rectangle
    @Override
    public boolean isOnScreen(Rect camera)
    {
        // An object with a wave counts as on screen without any geometry test.
        if (wave != null)
        {
            return true;
        }

        boolean isContainedInParent = false;

        // parent must be set; a parent whose typeId is -1 is not asked.
        if (parent.typeId != -1)
        {
            isContainedInParent = parent.isOnScreen(camera);
        }

        boolean isContainedInPath = false;
        // The path is tested only when the parent test failed, while the timeline is tested either
        // way.
        if (!isContainedInParent && path != null)
        {
            isContainedInPath = overlapsPath(camera);
        }

        boolean isContainedInTimeLine = false;
        if (timeLineManager != null)
        {
            isContainedInTimeLine = timeLineManager.isInView(camera);
        }

        return isContainedInParent || isContainedInPath || isContainedInTimeLine || isVisibleIn(camera);
    }

    public void spawnDebris(String affectedEvent)
    {
        if (debrisManager != null)
        {
            debrisManager.spawnDebris(affectedEvent, animation);
        }
    }

    /**
     * Damage entry: the source entity deals the given damage to this object.
     */
    public void receiveDamage(Entity source, float damage)
    {
    }

    public final void receiveDamageFrom(Entity source)
    {
        // Uses the source's own damage value.
        receiveDamage(source, source.damage);
    }

    @Override
    public void onReset()
    {
        if (animation != null)
        {
            animation.currentIndex = 0;
        }
    }

    @Override
    public void updatePhysics()
    {
        // Each physics step runs the onUpdate hook, which is empty by default.
        onUpdate();
    }

    @Override
    public void disposeFields()
    {
        // isDisposing stops a nested call from running the release steps a second time; it is
        // cleared at the end, so a later call runs them all again.
        if (isDisposing)
        {
            return;
        }
        isDisposing = true;

        if (animation != null)
        {
            animation.dispose();
        }

        animation = null;

        if (secondaryAnimation != null)
        {
            secondaryAnimation.dispose();
        }
        secondaryAnimation = null;
        if (collision != null)
        {
            collision.release();
        }
        collision = null;
        if (tutorialPanel != null)
        {
            tutorialPanel.disposeFields();
        }
        tutorialPanel = null;
        // Entity's fields are released after this class's own.
        super.disposeFields();
        isDisposing = false;
    }

    @Override
    public void clearCollisionContacts()
    {
        if (collision != null)
        {
            CollisionSpineAABB collisionSpine = collision.spineAABB;
            if (collisionSpine != null)
            {
                // Empties the contact set of the Spine bounding-box collision; an object without
                // that kind of collision is left as it is.
                collisionSpine.collisionSet.clear();
            }
        }
    }

    @Override
    public void onStop()
    {
        // Only a non-GUI object on a water level that has a "bubbles" bone adds a BubbleGenerator
        // to the map's entity list.
        if (!isGUI && LevelInfo.isWaterLevel() && getBubbles() != null)
        {
            BubbleGenerator bubbleGenerator = new BubbleGenerator(this, getBubbles());
            PolygonMap.getInstance().entities.add(bubbleGenerator);
        }
    }

    @Override
    public boolean onCollision(Collision collider)
    {
        // collision must be non-null here.
        if (collision.collidesWith(collider))
        {
            return true;
        }
        return false;
    }

    public abstract boolean isCollidingWith(GameObject other);

    public boolean isWithinRect(Rect rect)
    {
        return isInRect(rect);
    }

    public boolean isInsideRect(Rect rect)
    {
        return isInRect(rect);
    }

    public void drawAtPoint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch pGraphic, String txt, int yoffset, Point gogglePos)
    {
        // The text is placed at the object's position, with yoffset added to y.
        Bitmap.drawTextAtOffset(pGraphic, txt, position.x, position.y + yoffset, gogglePos);
    }

    @Override
    public void onChildEvent(int eventID, Entity entity)
    {
        super.onChildEvent(eventID, entity);
        // Entity's handling runs first, then event 10 is applied here.
        switch (eventID)
        {
            // Event 10 makes this object take the sending entity's damage.
            case 10:
                receiveDamageFrom(entity);
                break;
        }
    }


    /** Drawn through the additive renderer instead of directly. */
    public boolean drawnAdditive;
    /** XP a kill of this object gives to the combo, and its multiplier. */
    public float xpValue;
    public float xpScale = 1f;

    /** Last polygon this object stood on or ran into, kept between frames. */
    public com.taltavik.gamemanager.collisions.CollisionPoly auxCollisionPoly;

    /** Debug drawing of the object's bounds. */
    public void renderDebugShape(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cPos) {
        renderBounds(g, cPos);
    }

    public void takeDamage(Entity source, float damage) {
        receiveDamage(source, damage);
    }

    /** Damage such that the given number of these hits uses up the full health. */
    public void takeHits(Entity source, int hits) {
        // Each call deals maxHP / hits, so maxHP 100 with hits 4 deals 25; hits must not be zero.
        receiveDamage(source, maxHP / hits);
    }

    /** Set by objects that only deal damage or show effects (EnemyDamagingObject, CustomVFX). */
    public boolean ignoreCollisions;
}
