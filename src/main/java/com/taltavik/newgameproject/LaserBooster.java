/*
 * Runs a timed laser booster. Construction builds a beam entity, adds it to the polygon map and
 * calls activate, which starts a timer read from the map attributes (falling back to the booster
 * config) and pauses the player's firing bullet spawners. Each movement update re-anchors the beam
 * and its collision quad to the player. When the timer ends, or deactivate is called, idle
 * spawners are restarted, the beam is disabled and the booster marks itself for removal. State
 * lives in static fields, so instance and beam always refer to the most recently constructed
 * booster.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class LaserBooster extends BoosterParent {

    /**
     * Created anew by each activate call; updateMovement and deactivate both stop it.
     */
    public static Timer laserTimer;

    /**
     * Overwritten by every constructor call; deactivate only runs its cleanup while this is
     * non-null.
     */
    public static LaserBooster instance;
    public static LaserBeam beam;
    public static boolean laserActive;
    /**
     * Distance in world units from the booster position to the beam end before rotation.
     */
    public static int laserLength;
    public static VFXData muzzleVfx;

    public LaserBooster(int type, EntityMapInfo eMapInfo) {
        super(type, eMapInfo);
        // Set before activate runs, and the beam is built first because activate enables its
        // collision.
        instance = this;
        BitmapCacher.loadLaserAnimations();
        muzzleVfx = VFXData.createAdditiveSpine("laserMuzzle");
        beam = new LaserBeam(77, eMapInfo, damage, true, "laser5", "ray.png", muzzleVfx);
        // Start and end are separate Point objects because updateBeam mutates their coordinates in
        // place every frame.
        beam.startPoint = new Point(position.x, position.y);
        beam.endPoint = new Point(position.x, position.y);
        PolygonMap.getInstance().addEntity(beam);
        beam.setReversed(true);
        laserLength = 1200;
        activate();

    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String name) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onCreated() {

    }

    @Override
    public boolean isCollidingWith(GameObject otherObject) {
        return false;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void updateMovement() {
        // The beam is re-aimed before the timer check, so it still tracks the player on the frame
        // the laser ends.
        updateBeam();
        if(laserTimer.isRunning() && laserTimer.tickFrame()) {
            laserTimer.stop();
            ArrayList<Entity> entities = ViewGameplay.playerQuery.get().children;
            if(entities != null) {
                Iterator<Entity> it = entities.iterator();
                while (it.hasNext()) {
                    Entity entity = it.next();
                    if (entity != null && entity.typeId == 353) {
                        BulletSpawner spawner = (BulletSpawner) entity;
                        // Only spawners that are idle and attached to a bone are restarted; one
                        // whose timer already runs is left alone.
                        if (!spawner.spawnTimer.isRunning())
                            if(spawner.parentBone != null){
                                spawner.activate();
                            }
                    }
                }
            }
            // The timer is stopped first, so isRunning fails on later frames and this cleanup
            // happens once per timer.
            setRemove(true);
            laserActive = false;
            beam.setHasCollided(false);
            beam.beamDisabled = true;
            ViewGameplay.getInstance().resetOverlay();
        }
    }

    @Override
    public void  deactivate(){
        if (instance != null) {
            laserTimer.stop();
            ArrayList<Entity> entities = ViewGameplay.playerQuery.get().children;
            if(entities != null) {
                Iterator<Entity> it = entities.iterator();
                while (it.hasNext()) {
                    Entity entity = it.next();
                    if (entity != null && entity.typeId == 353) {
                        BulletSpawner spawner = (BulletSpawner) entity;
                        if (!spawner.spawnTimer.isRunning())
                            if(spawner.parentBone != null){
                                spawner.activate();
                            }
                    }
                }
            }
            beam.setHasCollided(false);
            beam.beamDisabled = true;
            setRemove(true);
            laserActive = false;
            ViewGameplay.getInstance().resetOverlay();
        }
    }

    public void activate() {
        // The attribute is parsed as a float; a missing entry in both maps or non-numeric text
        // makes parseFloat throw.
        laserTimer = new Timer(Float.parseFloat(mapInfo.attributes.getOrDefault("LaserTimer", BitmapCacher.boosterConfig.attributes.get("LaserTimer"))));
        laserTimer.start();
        ArrayList<Entity> entities = ViewGameplay.playerQuery.get().children;
        if(entities != null) {
            Iterator<Entity> it = entities.iterator();
            while (it.hasNext()) {
                Entity entity = it.next();
                if (entity != null && entity.typeId == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    // Only spawners that are currently firing are switched off; the cleanup paths
                    // later restart idle ones that have a parent bone.
                    if (spawner.spawnTimer.isRunning())
                        spawner.setActivated(false);
                }
            }
        }
        laserActive = true;
        beam.setHasCollided(true);
        beam.beamDisabled = false;
    }

    public final void updateBeam() {
        position.x = ViewGameplay.playerQuery.get().position.x;
        position.y = ViewGameplay.playerQuery.get().position.y;
        float endX = Utility.rotatedX(position.x, position.y, position.x + laserLength, position.y, positionZ);
        float endY = Utility.rotatedY(position.x, position.y, position.x + laserLength, position.y, positionZ);
        // When attached to the player, the end height is replaced by the camera's top edge
        // whatever the rotation gave.
        if(parent.typeId == Player.ID) endY = CameraController.getTop();

        LaserBeam entity = beam;
        entity.startPoint.x = position.x;
        // The drawn start sits 10 units above the booster, while the collision quad below starts
        // at the position itself.
        entity.startPoint.y = position.y+10;
        entity.endPoint.x = endX;
        entity.endPoint.y = endY;

        // half-thickness of the beam, split into x/y parts perpendicular to its direction
        int width = (int) (beam.animation.getHeight() * mapInfo.scale[1]) / 4;
        // Half-thickness example: animation height 80 at scale 1 gives 80 / 4 = 20, the int cast
        // truncating the product before dividing. For a horizontal beam the angle is 0, so width1
        // is 0 and width2 is 20, giving a quad 20 above and below the centre line.
        float slope = (position.y - endY) / (position.x - endX);
        float angle = Utility.atanDegrees(slope);
        float width1 = width * Utility.sinDegrees(angle);
        float width2 = width * Utility.cosDegrees(angle);
        // Beam extent relative to the start, so the two far vertices land at the beam end.
        float obWidth = endX - position.x;
        float obHeight = endY - position.y;
        // collision quad along the beam, relative to the booster position
        CollisionPoly collisionPoly = beam.collision.poly;
        collisionPoly.vertices[0].x = 0 - width1;
        collisionPoly.vertices[0].y = 0 + width2;
        collisionPoly.vertices[1].x = 0 + width1;
        collisionPoly.vertices[1].y = 0 - width2;
        collisionPoly.vertices[2].x = width1 + obWidth;
        collisionPoly.vertices[2].y = -width2 + obHeight;
        collisionPoly.vertices[3].x = -width1 + obWidth;
        collisionPoly.vertices[3].y = +width2 + obHeight;
        // The offset shifts the booster-relative quad into world coordinates.
        collisionPoly.offset[0] = position.x;
        collisionPoly.offset[1] = position.y;
        beam.onCreated();
    }

    @Override
    public void reset() {
        super.reset();
        // After the parent reset, the HUD receives the "laser" message.
        HUDManager.onMessage("laser");
    }
}
