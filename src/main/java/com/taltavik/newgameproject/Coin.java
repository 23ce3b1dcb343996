/*
 * Implements a collectible coin that is added to the shared PolygonMap entity list, drifts in a
 * random direction, and is pulled toward the player once the player has touched it or gameplay
 * input is blocked. Collision checks never report a hit; they only set inPlayerRange, and the
 * pickup itself happens in updateMovement once the coin is within 20 units of the player.
 * Collecting credits ScoreManager once, or twice while the doubleCoins ability is active, plays
 * the sound registered under id 111, and flags the coin for removal. While a magnet booster timer
 * runs, a second pull toward the player is added each frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class Coin extends GameObject {

    /**
     * Both ids are hashed from the same string, so they are equal; handleIntEvent compares the
     * event against one and plays the other.
     */
    public static final int coinEventId = PlatformService.stringToId("coin");
    public static final int coinAnimationId = PlatformService.stringToId("coin");

    public float speed = 5f;
    public boolean collected;
    public boolean inPlayerRange;

    /**
     * Lerp fraction for the pull toward the player; it starts at 0.09 in the constructor and grows
     * by 0.01 on each frame of pull.
     */
    public float attractionStrength;

    public Coin(float x, float y) {
        super(359);
        position.set(x, y);
        // A whole-degree angle from randomInt becomes a unit direction vector in offset, which
        // speed scales in updateMovement.
        float angle = PlatformService.randomInt(0, 360);
        offset.set(Utility.cosDegrees(angle), Utility.sinDegrees(angle));
        speed = PlatformService.randomFloat(3f, 5f);

        // Frames are loaded through BitmapCacher before the animation reads coinFrames.
        BitmapCacher.loadCoinSprites();
        animation = new FrameAnimation(this);
        animation.addBitmapFrames(BitmapCacher.coinFrames, 1200);

        collision = new CollisionAABB(this);
        collision.setLayer("onlyWithPlayer");

        attractionStrength = 0.09f;
        // Registers the pickup sound under id 111, the id that collect() plays.
        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");
    }

    /**
     * Every coin of the cluster starts at the same point and scatters through the four-argument
     * constructor with a speed between 10 and 20; each gets the player's sortKey plus 5.
     */
    public static void spawnCluster(Point p) {
        Coin[] coins = new Coin[PlatformService.randomInt(40, 50)];
        for (int i = 0; i < coins.length; i++) {
            coins[i] = new Coin(p.x, p.y, 10, 20);
            PolygonMap.getInstance().entities.add(coins[i]);
            coins[i].sortKey = ViewGameplay.playerQuery.getPlayer().sortKey + 5;
        }
    }

    public static Coin create(float x, float y) {
        Coin coin = new Coin(x, y);
        PolygonMap.getInstance().entities.add(coin);
        return coin;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void updateMovement() {
        Entity player = ViewGameplay.playerQuery.getPlayer();

        if (inPlayerRange || ViewGameplay.inputBlocked) {
            // The distance is taken before the lerp, so the pickup test uses the position at the
            // start of the frame; comparing squared values avoids a square root.
            float squaredDist = Utility.squaredPointDistance(player.position, position);

            //Apply some motion towards the player
            position.x = Utility.lerp(position.x, player.position.x, attractionStrength);
            position.y = Utility.lerp(position.y, player.position.y, attractionStrength);
            // Starting at 0.09, the fraction reaches 1.0 after 91 pull frames, and at that point
            // the lerp puts the coin on the player.
            attractionStrength += 0.01f;

            //Collect it if close enough
            if (squaredDist < 20 * 20) {
                // 20 * 20 is 400, so a coin whose centre is less than 20 units from the player's
                // is collected; the rest of this method still runs for the frame.
                collect();
            }

        } else {
            PolygonMap.pendingScrollX++;
        }

        // Drift along the random direction set at construction, scaled by speed and the inherited
        // animationSpeed; it applies whether or not the coin is being pulled.
        position.x += offset.x * speed * animationSpeed;
        position.y += offset.y * speed * animationSpeed;

        speed = Utility.applyDeadZone(speed, 0.06f);

        animation.updateWithTickThreshold(0);
        collision.updateFromSprite();

        // The null check covers the time before any magnet timer exists; the magnet pull uses its
        // own per-axis fractions on top of the attraction above.
        if (MagnetBooster.magnetTimer != null && MagnetBooster.magnetTimer.isRunning()) {
            Entity p = ViewGameplay.playerQuery.getPlayer();
            position.x = MathUtils.lerp(position.x, p.position.x, MagnetBooster.coinLerpX);
            position.y = MathUtils.lerp(position.y, p.position.y, MagnetBooster.coinLerpY);
        }

        // Widen the pickup box with the player's speed factor
        int variation = (int) -(ViewGameplay.playerQuery.getPlayer().speedFactor * 500.0F + 500.0F);
        // Example: a speedFactor of 1 gives -(500 + 500) = -1000, and a speedFactor of 0 gives
        // -500; the int cast truncates toward zero.
        this.collision.aabb.shrinkX = variation;
        this.collision.aabb.shrinkY = variation;

        // Keep the coin within the camera's horizontal bounds.

        if (this.position.x > CameraController.getRightEdge()) {
            // Clamping puts the coin half its collision width inside the edge rather than on it.
            this.position.x = CameraController.getRightEdge() - this.collision.getWidth() / 2f;
        } else if (this.position.x < CameraController.getLeft()) {
            this.position.x = CameraController.getLeft() + this.collision.getWidth() / 2f;
        }

    }

    public final void collect() {
        collected = true;
        // Moving to this layer, together with the collected flag, stops further range detection
        // before the coin is removed.
        collision.setLayer("ignoreCollisions");
        ScoreManager.addCoin();

        if (AbilityManager.isActive("doubleCoins"))
            ScoreManager.addCoin();

        // Plays the sound that the constructor registered under the same id.
        SoundManager.playSound(111, 1.0f, false);
        setRemove(true);
    }

    @Override
    public void handleAnimationEventData(int animationId, float frameIndex, String data) {

    }

    @Override
    public void handleIntEvent(int eventId) {
        if (eventId == coinEventId) {
            animation.play(coinAnimationId, true, -1);
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws the current frame centred on position by subtracting half the animation size, then
        // lets the collision box draw itself.
        Bitmap.drawFrameAtPoint(g, animation.frames[animation.currentAnimationId][animation.currentIndex], position.x - (animation.getAnimationWidth() / 2.0F), position.y - (animation.getAnimationHeight() / 2.0F), cameraOffset);
        collision.draw(g, cameraOffset);
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Once collected, the coin no longer sets inPlayerRange.
        if (collected) {
            return false;
        }

        // Touching the player only latches inPlayerRange, which nothing here clears; returning
        // false means the engine never sees a hit, so the pickup is left to updateMovement.
        if (other.typeId == Player.ID && ViewGameplay.playerQuery.isPlayer(other)) {
            inPlayerRange = true;
        }

        return false;
    }

    //Constructor
    public Coin(float x, float y, int minSpeed, int maxSpeed) {

        // Runs the two-argument constructor first, so the random angle and speed it chose are
        // rolled again, with the speed now between minSpeed and maxSpeed.
        this(x, y);
        float angle = PlatformService.randomInt(0, 360);
        offset.set(Utility.cosDegrees(angle), Utility.sinDegrees(angle));
        speed = PlatformService.randomFloat(minSpeed, maxSpeed);

    }
}
