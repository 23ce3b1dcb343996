/*
 * Collects additive-blended effects during a frame and draws them in one pass when the manager's
 * own turn to draw comes. The static instances list is indexed by layer, and the layer is the
 * manager's position in creation order. Effects call addEntity or addSkeleton with a layer.
 * renderSelf switches the batch to additive blending, draws everything queued, restores the
 * previous blend functions and empties both queues. Anything queued after its manager has already
 * drawn in a frame stays queued and is drawn on the next frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Draws additive effects in one blended pass. PolygonMap.spawnAdditiveObjectManagers places two
 * of them at the player's depth: instance 0 just behind the player, instance 1 just in front.
 * Effects that draw additive (AdditiveVFX, FireVFX, Trail, Bullet, the laser's end VFX) queue
 * themselves here from their renderSelf by layer; when the manager itself is drawn it draws the
 * queued ones with additive blending and empties the queue for the next frame.
 */
public class AdditiveObjectManager extends Entity {

    /**
     * The list index is the layer number. dispose removes a manager, which shifts the managers
     * after it down one layer.
     */
    public static ArrayList<AdditiveObjectManager> instances = new ArrayList<>();

    /**
     * addEntity keeps this list free of duplicates.
     */
    public ArrayList<Entity> queuedEntities = new ArrayList<>();
    /**
     * addSkeleton does no duplicate check, so a skeleton queued twice is drawn twice.
     */
    public ArrayList<SpineSkeleton> queuedSkeletons = new ArrayList<>();

    public AdditiveObjectManager(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The size is read before the add, so the first manager is named "AdditiveObjectManager0"
        // and sits at index 0.
        name = "AdditiveObjectManager" + instances.size();
        instances.add(this);
    }

    /** Queues entity on the manager of the given layer; nothing is queued when it does not exist. */
    public static void addEntity(int layer, Entity entity) {
        if (layer < 0 || layer >= instances.size())
            return;
        // An entity that queues itself more than once in a frame is still drawn only once.
        if (!instances.get(layer).queuedEntities.contains(entity))
            instances.get(layer).queuedEntities.add(entity);
    }

    public static void addSkeleton(int layer, SpineSkeleton skeleton) {
        if (layer < 0 || layer >= instances.size())
            return;
        instances.get(layer).queuedSkeletons.add(skeleton);
    }

    /** Drops both managers; the next level load creates them again. */
    public static void resetStatics() {
        instances.clear();
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        // When nothing is queued, the blend state is never touched.
        if (queuedEntities.size() == 0 && queuedSkeletons.size() == 0)
            return;
        // Saves the batch's current blend functions so that entities drawn after this one keep
        // their usual blending.
        int src = g.getBlendSrcFunc();
        int dst = g.getBlendDstFunc();
        // SRC_ALPHA with ONE adds the source colour, scaled by its alpha, onto what is already
        // drawn, so the effect brightens the scene and never darkens it.
        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = 0; i < queuedEntities.size(); i++) {
            drawAdditive(g, queuedEntities.get(i), cameraPos);
        }
        for (int i = 0; i < queuedSkeletons.size(); i++) {
            SpineSkeleton.drawAt(g, queuedSkeletons.get(i).skeleton, cameraPos);
        }
        g.setBlendFunction(src, dst);
        // Clearing after drawing makes each queue last one frame; effects must queue themselves
        // again every frame.
        queuedEntities.clear();
        queuedSkeletons.clear();
    }

    /** The queued entity's own drawing, which its renderSelf leaves to this manager. */
    public final void drawAdditive(PolygonSpriteBatch g, Entity entity, Point cameraPos) {
        // Bullet and Trail are tested before the generic skeleton branch. An entity that matches
        // none of the three cases draws nothing.
        if (entity instanceof Bullet) {
            ((Bullet) entity).drawBody(g, cameraPos);
        } else if (entity instanceof Trail) {
            ((Trail) entity).renderParticles(g, cameraPos);
        } else if (entity.animation != null && entity.animation.skeleton != null) {
            SpineSkeleton.drawAt(g, entity.animation.skeleton.skeleton, cameraPos);
        }
    }

    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void dispose() {
        instances.remove(this);
        queuedEntities.clear();
        queuedSkeletons.clear();
        super.dispose();
    }
}
