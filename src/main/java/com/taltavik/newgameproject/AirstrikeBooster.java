/*
 * Runs an airstrike booster that starts at the camera's horizontal center, 550 below the camera
 * bottom, and draws in the foreground overlay. While active it scatters random explosion sprites
 * every 0.25 s. When its collision check meets a type 432 object that has HP and is neither active
 * nor destroyed, it deals 50 damage and flags that object destroyed. Each hit object goes into the
 * static hitObjects list. When the booster ends, by rising fully past the camera top or through
 * deactivate, the overlay is reset and those flags are cleared. isCollidingWith always returns
 * false, so damage happens as a side effect of the check.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AirstrikeBooster extends BoosterParent {

    public Timer spawnTimer;
    public String[] explosionPaths;

    /**
     * Static and shared by all boosters. The isDestroyed flags of its entries are reset when a
     * booster ends.
     */
    public static ArrayList<GameObject> hitObjects = new ArrayList<>();

    public AirstrikeBooster(int i, EntityMapInfo ei) {
        super(i, ei);
        initialize();
    }

    @Override
    public void updateMovement() {
        animation.update();
        collision.updateFromSprite();
        // True once the bottom edge of the box is past the camera top. For example, with a box
        // height of 400, the booster is removed when position.y drops below the top minus 200.
        if (position.y + collision.getHeight() / 2f < CameraController.getTop()) {
            setRemove(true);
            ViewGameplay.getInstance().resetOverlay();
            for (int a = 0; a < hitObjects.size(); a++)
                hitObjects.get(a).isDestroyed = false;
        }

        // spawnTimer fires every 0.25 s. The explosion is offset by -500 to 500 in x and by 200 to
        // 400 in y, with a scale of 1 to 2, and drawn just behind the booster.
        if (spawnTimer.tickFrame()) {
            SpriteVFX.spawnScaled(
                    PlatformService.getId(explosionPaths[PlatformService.randomIntBelow(explosionPaths.length)]),
                    position.x + PlatformService.randomIntRange(-500, 500),
                    position.y - PlatformService.randomIntRange(-400, -200), false,
                    2, 0, PlatformService.randomFloat(1f, 2f), false, 1, 1, 1, 1,
                    null, this, 500, sortKey - 1
            );
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void handleIntEvent(int id) {

    }

    /**
     * Applies the configured offset.y to position.y once, then caches bounds as a box the size of
     * the collision, centered on the adjusted position.
     */
    @Override
    public void onCreated() {

        animation.update();
        position.y -= offset.y;

        boundLeft = position.x - collision.getWidth() / 2f;
        boundRight = position.x + collision.getWidth() / 2f;
        boundTop = position.y - collision.getHeight() / 2f;
        boundBottom = position.y + collision.getHeight() / 2f;
    }

    @Override
    public void deactivate() {
        HUDManager.onMessage("airstrike");
        setRemove(true);
        ViewGameplay.getInstance().resetOverlay();
        for (int a = 0; a < hitObjects.size(); a++)
            hitObjects.get(a).isDestroyed = false;
    }

    @Override
    public void handleAnimationEventData(int type, float time, String data) {

    }

    public void initialize() {
        ConfigrationAttributes config = BitmapCacher.boosterConfig;
        BitmapCacher.loadAirstriker();
        animation = new SkeletonAnimation(this, BitmapCacher.airstrikerSkeleton);
        animation.skeleton.setLooping(PlatformService.getId("idle"), true);
        collision = new CollisionAABB(this);
        collision.aabb.shrinkX = 0;
        collision.aabb.shrinkY = 0;
        collision.setLayer("playerLayer");
        animation.update();
        animation.update();
        // A value in configValues overrides the booster config's attribute string. A non-numeric
        // value makes parseFloat throw a NumberFormatException.
        offset.y = Float.parseFloat(BitmapCacher.configValues.get("AirStrikeVelocityY", config.attributes.getString("AirStrikeVelocityY")));
        position.x = CameraController.getCenterX();
        position.y = CameraController.getBottom() + 550;
        // Five above the player entity, so explosions at sortKey minus 1 still draw above the
        // player.
        sortKey = ViewGameplay.playerQuery.getEntity().sortKey + 5;
        spawnTimer = new Timer(0.25f);
        spawnTimer.start();

        explosionPaths = new String[]{
                "/Images/Sprites/smallBlast/smallBlast1/",
                "/Images/Sprites/smallBlast/smallBlast2/",
                "/Images/Sprites/medium/medium1/",
                "/Images/Sprites/medium/medium2/"
        };
        // Frames are preloaded so that spawnScaled in updateMovement finds them ready.
        for (int a = 0; a < explosionPaths.length; a++)
            SpriteVFX.loadFrames(explosionPaths[a]);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        PolygonMap.getInstance().foregroundEntities.add(this);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphics, Point cameraPos) {
        SpineSkeleton.drawAt(graphics, animation.skeleton.skeleton, cameraPos);
        if (Debug.showCollision)
            collision.draw(graphics, cameraPos);
    }

    @Override
    public boolean isCollidingWith(GameObject c) {
        if(c.typeId == Player.ID || c.typeId == 610
             || c.typeId==9992) {
        } else {
            System.out.println(c.typeId + "\t" + c.name);
            // Setting isDestroyed makes each object take damage only once per airstrike. The cast
            // assumes every type 432 object is an EnemyCustomAnim.
            if (c.typeId == 432) {
                if (c.currentHP > 0 && !c.isActive && !c.isDestroyed) {
                    ((EnemyCustomAnim)c).takeDamage(c, 50);

                    c.isDestroyed = true;
                    hitObjects.add(c);
                }
            }
        }
        return false;
    }

    /**
     * Posts the same HUD message as deactivate, so the HUD is notified when the booster is reset.
     */
    @Override
    public void reset() {
        super.reset();
        HUDManager.onMessage("airstrike");
    }
}
