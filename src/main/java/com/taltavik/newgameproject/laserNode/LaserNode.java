/*
 * Implements a damageable laser emitter that links to other emitters by name and drives the beam
 * drawn between a linked pair. The constructor reads each setting from the map entry and falls
 * back to a CSV loaded into a static table that every node shares. loadTutorialEntities calls
 * linkBelongsTo, which makes this node the parent of each named node; the child then adds its own
 * LaserBeam to the map and starts its onTimer. On each idle update the child alternates onTimer
 * and offTimer to switch beam collision on and off, and refits the beam between the two positions.
 * A switch can set activated to freeze that cycle, and destroyChain removes a node together with
 * its direct parent and child.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {

    protected LaserNode() {
        super(0, null);
    }

    /**
     * A node of the map, drawn with the entry's own skeleton. HP, damage, linkable,
     * alternateLaser, the onTimer and offTimer seconds, the beam's laser animation and its end
     * effect (beamVfx), and destroyVfx come from LaserNode.csv; the entry's attributes of the
     * same names override them.
     */
    public LaserNode(SkeletonResources skeleton, EntityMapInfo mapInfo) {
        super(0, mapInfo);
        // The CSV is parsed only by the first node built after a reset, and later nodes reuse the
        // same static table.
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/LaserNode.csv");
        // A non-numeric value makes Float.parseFloat throw, so construction fails;
        // Boolean.parseBoolean instead gives false for anything other than a case-insensitive
        // "true".
        maxHP = currentHP = Float.parseFloat(attribute("HP"));
        damage = Float.parseFloat(attribute("damage"));
        linkable = Boolean.parseBoolean(attribute("linkable"));
        alternateLaser = Boolean.parseBoolean(attribute("alternateLaser"));
        // linkBelongsTo starts onTimer on the child node, and each timer's firing in updateIdle
        // starts the other, so the two alternate.
        onTimer = new Timer(Float.parseFloat(attribute("onTimer")));
        offTimer = new Timer(Float.parseFloat(attribute("offTimer")));
        animation = new SkeletonAnimation(this, skeleton);
        // findBone returns null when the skeleton has no bone of that name, and updateIdle reads
        // this bone's world position to spawn the glow.
        anchorPoint = animation.skeleton.skeleton.findBone("anchorPoint");
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayer("enemyLayer");
        destroyVfx = VFXData.parsePrefixed(attribute("destroyVfx"), 2);
        // Every node builds its own beam with its damage and laser animation, but only a node that
        // gains a parent through linkBelongsTo adds it to the map and feeds it points.
        beam = new LaserBeam(77, mapInfo, damage, false, attribute("laser"), null,
                VFXData.parsePrefixed(attribute("beamVfx"), 2));
    }

    /**
     * Lookup used for every setting; it needs both mapInfo and the static configAttributes to be
     * non-null.
     */
    public final String attribute(String key) {
        return mapInfo.attributes.get(key, configAttributes.attributes.get(key));
    }

    /**
     * Shared by every LaserNode; it stays null until the first constructor call after a reset.
     */
    public static ConfigrationAttributes configAttributes;
    public Bone anchorPoint;
    public VFXData destroyVfx;
    /**
     * Glow spawned when an alternate-mode beam turns on; its loop count is set to 1 when the beam
     * turns off, and it is removed on destroy.
     */
    public AdditiveVFX glowVfx;
    /**
     * parentNode is set on the child by the parent's linkBelongsTo; a node with a parent owns the
     * active beam from itself to that parent.
     */
    public LaserNode parentNode;
    public LaserNode childNode;

    /**
     * Set by playDestroyEffects, and it stops path movement in updateIdle.
     */
    public boolean nodeDestroyed;
    public boolean alternateLaser;

    /**
     * Drops the table without disposing it, so the next node rereads the CSV; resetStatics
     * disposes the old table first.
     */
    public static void resetConfig(){
        configAttributes = null;
    }

    public static void resetStatics(){
        if (configAttributes != null)
            configAttributes.dispose();
        configAttributes = null;
    }

    public LaserBeam beam;

    public Timer onTimer;
    public Timer offTimer;

    /**
     * Set only by the switch "activate" action and never cleared here; once it is true, the
     * timers' firings no longer change the beam or the animation.
     */
    public boolean activated;

    /**
     * Only linkable nodes draw their body, and a beam is reversed only when both of its ends are
     * linkable.
     */
    public boolean linkable;

    public boolean disposingNode;


    /**
     * Cinematic counterpart of updateIdle: it follows the parent bone, keeps a child aimed at its
     * parent and refits the beam, but runs updateFlashTimers instead of the on/off timer cycle.
     */
    @Override
    public void onCinematicUpdated( ) {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if(parentNode != null) {
            updateBeamPoints();
            double angle = Utility.angleBetween(position, parentNode.position);
            positionZ = (float) angle - 90;
        }

        updateFlashTimers();
        animation.update();
        collision.update();
        super.onCinematicUpdated();
    }

    @Override
    public void onCreated() {
        super.onCreated();
    }

    @Override
    public void updateIdle() {

        // Bone following is skipped while a cinematic runs, because onCinematicUpdated does it
        // then.
        if (parentBone != null && !cinematicActive) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(!nodeDestroyed && path != null) {
            moveWithVelocity();
        }

        // A node with a child mirrors the child's angle plus 180 so both ends face each other; a
        // node with neither child nor parent keeps its angle.
        if (childNode != null) {
            positionZ = childNode.positionZ + 180;
        } else if (parentNode != null) {
            double anglez = Utility.angleBetween(position, parentNode.position);
            positionZ = (float) anglez - 90;
        }

        if(parentNode != null) {
            // advance is evaluated before !activated, so both timers keep running after
            // activation; only the reaction to them is suppressed.
            if (onTimer.advance(animationSpeed) && !activated) {
                // Alternate nodes switch between the ON and OFF animations and spawn a glow at the
                // anchor bone rotated to positionZ + 90; other nodes stay on IDLE while only the
                // beam collision toggles.
                if (alternateLaser) {
                    animation.setAnimation(Constants.LASER.ON, true, -1);
                    glowVfx = AdditiveVFX.spawn(AdditiveVFX.LASER_GLOW, anchorPoint.getWorldX(), anchorPoint.getWorldY(), false, -1, positionZ + 90, 0.31f, this);

                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                // Turning beam collision on also lets this node take damage again, because
                // takeDamage ignores hits while the beam is off.
                beam.setHasCollided(true);

                offTimer.start();
                onTimer.stop();
            }
            if (offTimer.advance(animationSpeed) && !activated) {
                if (glowVfx != null)
                    glowVfx.animation.setLoopCount(1);
                if (alternateLaser) {
                    animation.setAnimation(Constants.LASER.OFF, true, -1);
                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                beam.setHasCollided(false);

                offTimer.stop();
                onTimer.start();

            }
            // The beam is refit on every update, so its collider follows nodes that move along a
            // path or with a parent bone.
            updateBeamPoints();

        }

        animation.update();
        collision.update();
    }

    @Override
    public void updatePositionRelativeToParent(float previousParentX, float previousParentY, float previousOffsetAngle, float sX, float sY) {
        // The old position is saved before the update, and moveChildrenByDelta moves attached
        // entities afterwards.
        savePreviousPosition();

        // Adding the parent's previous coordinates turns the stored offset into an absolute point,
        // which combineX and combineY then place around the parent's current position with scale
        // sX, sY.
        position.x += previousParentX;
        position.y += previousParentY;
        // Update this position with respect to parent location
        float newX = Utility.combineX(parent.position.x, parent.position.y, position.x, position.y, sX, sY);
        float newY = Utility.combineY(parent.position.x, parent.position.y, position.x, position.y, sX, sY);
        // Adding the difference leaves position equal to newX, newY.
        position.x += newX - position.x;
        position.y += newY - position.y;

        // The map's spatial grid hears of the move only when a map exists and this entity has a
        // game object.
        if(PolygonMap.getInstance() != null) {
            if(gameObject != null) {
                PolygonMap.getInstance().grid.updateEntity(this);
            }
        }
        moveChildrenByDelta();
    }

    @Override
    public void handleCinematicAction(String event, String[] params, Cinematic cinematic) {
        // Cinematic events toggle only beam collision and leave activated unchanged, so the timer
        // cycle takes control again afterwards.
        if(event.equals("activate")){
            if(beam !=null)
                beam.setHasCollided(true);
        }else if(event.equals("deactivate")){
            if(beam !=null)
                beam.setHasCollided(false);
        }
    }

    @Override
    public void onSwitchFloatEvent ( Switch_v2 aSwitch, String action, float value){
        // A value of exactly 1 turns beam collision on and any other value turns it off; activated
        // stays set either way.
        if(action.equals("activate")){
            activated = true;
            if(value == 1f) {
                if(beam != null){
                    beam.setHasCollided(true);
                }
            }else{
                if(beam != null) {
                    beam.setHasCollided(false);
                }
            }
        }else if(action.equals("movespeed")){

            startX = value;

        }else if(action.equals("destroy")){
            destroyChain();
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Linking runs after the tutorial entities are loaded, because linkBelongsTo looks the
        // named nodes up in PolygonMap.entitiesByName.
        if(mapInfo.attributes.get("belongsTo") != null) linkBelongsTo();
    }

    /**
     * Only this node and its direct neighbours are removed; nodes further along the chain are not
     * reached.
     */
    public final void destroyChain(){
        playDestroyEffects();
        if(parentNode != null)
            parentNode.playDestroyEffects();
        if(childNode != null) {
            childNode.playDestroyEffects();
        }

    }

    public final void linkBelongsTo() {
        // belongsTo is a comma-separated list of entity names, and each name must refer to a
        // LaserNode already registered in PolygonMap.entitiesByName.
        String[] nodes = Utility.splitByRegex(mapInfo.attributes.get("belongsTo"),",");

        for (String node : nodes) {
            LaserNode n1 = (LaserNode) PolygonMap.entitiesByName.get(node);

            if (n1.parentNode == null) {
                // childNode holds a single reference, so when several names are listed it points
                // at the last one linked.
                n1.parentNode = this;
                n1.parentNode.childNode = n1;
                n1.parentNode.animation.setAnimation(Constants.LASER.IDLE, false, -1);
                // The beam's sort key is one below the lower of the two nodes' keys; for example,
                // keys 12 and 9 give 8.
                n1.beam.setSortKey(Math.min(n1.sortKey, n1.parentNode.sortKey) - 1);
                n1.beam.setReversed(n1.linkable && n1.parentNode.linkable);
                PolygonMap.getInstance().addEntity(n1.beam);
                n1.updateBeamPoints();
                // Starting onTimer begins the on/off cycle that updateIdle drives on this child.
                n1.onTimer.start();
            } else {
                // A node can have only one parent, so a node that already has one is reported as
                // an error and skipped.
                GameError.showError("Only One slave Allowed for node = " + name);
            }
        }
    }

    @Override
    public void takeDamage(Entity attacker, float damage) {
        // While the beam is off, the node ignores damage entirely, including onHit; a node without
        // a beam always takes damage.
        if(beam != null && !beam.getHasCollided()){
            return;
        }
        onHit(attacker);
        currentHP -= damage;
        // HP of zero or less destroys this node together with its direct parent and child.
        if (currentHP <= 0f) {
            destroyChain();
        }
    }

    @Override
    public void onStateChange(int previousState) {
    }

    @Override
    public void handleAnimationEventData(int frameIndex, float spriteFrameId, String animationName) {
    }

    /**
     * Marks the node for removal, spawns destroyVfx at its position, removes its beam and glow,
     * and detaches it from its parent entity.
     */
    public final void playDestroyEffects(){
        if(getRemoveOnSteam()){
            return;
        }
        setRemove(true);
        VFXData.spawn(destroyVfx, position.x, position.y, false, 1,0f ,1.0f, false, this, false, null);
        if(glowVfx != null)
            glowVfx.setRemove(true);
        if(beam != null){
            beam.setRemove(true);
        }
        nodeDestroyed = true;
        removeFromParent();
    }

    @Override
    public void onCollide(GameObject gO) {

    }

    @Override
    public void onCollideBase(GameObject gO) {

    }

    public final void updateBeamPoints() {
        // The slope comes from float division, so two nodes on a vertical line give an infinite
        // ratio rather than an exception.
        float slopeAngle = Utility.atanDegrees((position.y - parentNode.position.y) / (position.x - parentNode.position.x));
        // offX, offY is a sideways offset of 8 units at right angles to the beam; for example, a
        // parent at (100,0) and this node at (0,0) give slope 0, offX 0 and offY 8.
        int width = 8;
        float offX = Utility.sinDegrees(slopeAngle) * width;
        float offY = Utility.cosDegrees(slopeAngle) * width;

        // Coordinates are relative to this node, so the end is always (0,0) and the start is the
        // parent's offset from it.
        float beamStartX = parentNode.position.x - position.x;
        float beamStartY = parentNode.position.y - position.y;
        float beamEndX = position.x - position.x;
        float beamEndY = position.y - position.y;

        // Corners of the beam collider, offset sideways by the beam width
        float[][] beamFrames = new float[][]{{
                beamEndX - offX, beamEndY + offY
        }, {
                beamEndX + offX, beamEndY - offY
        }, {
                beamStartX + offX, beamStartY - offY
        }, {
                beamStartX - offX, beamStartY + offY
                }

        };
        // The collider is anchored at this node's position; with the example above, the corners
        // are (0,8), (0,-8), (100,-8) and (100,8), a box 16 units across.
        beam.setColliderPoints(new float[]{ position.x, position.y }, beamFrames);
        beam.setPoints(this.position, parentNode.position);
    }

    @Override
    public void renderBody(PolygonSpriteBatch g, Point cameraPos) {
        // Only linkable nodes draw their body, while the collision shape is rendered for every
        // node.
        if (linkable) {
            EnemyUtils.render(this, g, cameraPos);
        }
        collision.render(g, cameraPos);
    }

    @Override
    public void disposeFields() {
        // Guards against endless recursion, because parent and child call disposeFields on each other.
        // The flag is cleared again at the end so the object can be disposed again later.
        if(disposingNode){
            return;
        }
        disposingNode = true;
        // Disposing one node also disposes its linked parent and child, and through them their
        // other neighbours.
        if(parentNode != null)
            parentNode.disposeFields();
        parentNode = null;

        if(childNode != null)
            childNode.disposeFields();

        childNode = null;

        if(beam != null)
            beam.disposeFields();
        beam = null;

        if (onTimer != null) {
            // Each timer is pulsed before its reference is dropped.
            onTimer.pulse();
        }
        onTimer = null;

        if (offTimer != null) {
            offTimer.pulse();
        }
        offTimer = null;

        anchorPoint = null;

        if (glowVfx != null) {
            glowVfx.disposeFields();
        }
        glowVfx = null;

        super.disposeFields();
        disposingNode = false;
    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return super.isVisibleIn(cameraRect);
    }
}
