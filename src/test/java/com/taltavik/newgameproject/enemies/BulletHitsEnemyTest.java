/*
 * Sets up just enough of the game for a bullet-enemy hit to run outside the app. This covers a
 * GameGDX instance, the default collision layers, and a gameplay view created without its
 * constructor. It also covers one-bone skeletons for the effects, empty lookup tables on Bullet,
 * and removal and paint rectangles placed far from the origin. Before each test, a fresh Target
 * with 100 health on the enemy layer and a bullet with 30 damage are built. Each test calls
 * Bullet.isCollidingWith once or twice and reads the health and removal flags on both.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A player bullet hitting an enemy, through the game's own collision call
 * (Bullet.isCollidingWith, which sends the enemy event 10 and so reaches Enemy.receiveDamage): the
 * enemy loses the bullet's damage, the bullet wears down by the health it took and is marked for
 * removal, and an enemy brought to 0 health dies. The skeletons are one bone built in memory; the
 * enemy is a plain Enemy with no behaviour of its own.
 */
public class BulletHitsEnemyTest {

    /** An enemy with the base rules only. */
    static class Target extends Enemy {
        Target(EntityMapInfo info) {
            super(432, info);
        }

        /**
         * These overrides do nothing, so only Enemy's own damage and death handling act on a hit.
         */
        @Override
        public void onCollide(GameObject collider) {
        }

        @Override
        public void updateIdle() {
        }

        @Override
        public void renderBody(PolygonSpriteBatch gm, Point cameraPoint) {
        }
    }

    Target enemy;
    PlayerCustomBullet bullet;

    /**
     * Builds SkeletonData with a single root bone and no atlas, which is enough for the skeletons
     * the tests create.
     */
    static SkeletonResources oneBone() {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        return new SkeletonResources(null, data);
    }

    /**
     * Creates an instance through sun.misc.Unsafe.allocateInstance, which runs no constructor and
     * leaves every field at its zero value. This relies on the JDK exposing that class to
     * reflection.
     */
    static <T> T withoutConstructor(Class<T> type) throws Exception {
        java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    @BeforeClass
    public static void gameInstance() throws Exception {
        // The GameGDX is built with a null argument and not kept; only its construction is wanted.
        new GameGDX(null);
        // Registers the named layers so that setLayer("enemyLayer") in setUp has a layer to find.
        CollisionManager.registerDefaultLayers();
        // Screen 500 is the gameplay screen; the view is only asked for its type.
        GameView view = withoutConstructor(ViewGameplay.class);
        view.screenType = 500;
        GameManager.currentView = view;
        BitmapCacher.shakeSkeleton = oneBone();
        BitmapCacher.enemyBulletsSkeleton = oneBone();
        // The tables are empty rather than null, so lookups made during a hit find no entry.
        Bullet.missileImpactIds = new DictionaryKeyValue<>();
        Bullet.vibrationIds = new DictionaryKeyValue<>();
        Bullet.energyBallIds = new DictionaryKeyValue<>();
        Bullet.impactCamShakeMap = new DictionaryKeyValue<>();
        // Both far away: no impact or death effect is spawned for these entities.
        PolygonMap.objectRemoveRect = new Rect(10000, 10000, 10, 10);
        ComboManager.reset(); // a level's combo counts the kills
        PolygonMap.bulletRemoveRect = new Rect(10000, 10000, 10, 10);
        PolygonMap.paintRect = new Rect(10000, 10000, 10, 10);
    }

    /** The shared state set above goes back to its unloaded form for the tests that follow. */
    @AfterClass
    public static void unload() {
        GameManager.currentView = null;
        BitmapCacher.shakeSkeleton = null;
        BitmapCacher.enemyBulletsSkeleton = null;
        Bullet.missileImpactIds = null;
        Bullet.vibrationIds = null;
        Bullet.energyBallIds = null;
        Bullet.impactCamShakeMap = null;
        PolygonMap.objectRemoveRect = null;
        PolygonMap.bulletRemoveRect = null;
        PolygonMap.paintRect = null;
    }

    @Before
    public void setUp() {
        // A new PlayerQuery with one Player is installed per test, so no player from an earlier
        // test remains.
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.addPlayer(new Player(Player.ID, null, null));

        EntityMapInfo info = new EntityMapInfo();
        info.name = "target";
        // Every array the map info carries is filled, placing the enemy at the origin with unit
        // scale and full tint.
        info.position = new float[]{0, 0, 0};
        info.rotation = new float[]{0, 0, 0};
        info.scale = new float[]{1, 1, 1};
        info.tint = new float[]{1, 1, 1, 1};
        info.attributes = new DictionaryKeyValue<>();
        enemy = new Target(info);
        enemy.animation = new SkeletonAnimation(enemy, oneBone());
        // The collider is given for its layer. The tests call isCollidingWith directly instead of
        // running a collision pass.
        enemy.collision = new CollisionAABB(enemy, 0, 0);
        enemy.collision.setLayer("enemyLayer");
        enemy.maxHP = 100;
        enemy.currentHP = 100;
        enemy.waitingForAnim = true;

        bullet = new PlayerCustomBullet();
        // 30 damage against 100 health leaves 70. The bullet's own health of 1 is less than the 30
        // it takes, so it ends at 0.
        bullet.damage = 30;
        bullet.maxHP = 1;
        bullet.currentHP = 1;
    }

    @Test
    public void aHitLowersTheEnemysHealthAndMarksTheBulletForRemoval() {
        assertFalse(bullet.getRemoveOnSteam());

        bullet.isCollidingWith(enemy);

        // The bullet loses as much health as it took, down to no less than 0, so 1 becomes 0 and
        // it is flagged for removal.
        assertEquals(70, enemy.currentHP, 0.001f);
        assertFalse(enemy.shouldRemove);
        assertTrue(bullet.hasHit);
        assertEquals(0, bullet.currentHP, 0.001f);
        assertTrue(bullet.getRemoveOnSteam());
    }

    @Test
    public void aBulletHitsTheSameEnemyOnlyOnce() {
        // With 100 health the bullet survives one hit at 70, so the second call shows that a
        // repeat hit on the same enemy does nothing.
        bullet.maxHP = 100;
        bullet.currentHP = 100;

        bullet.isCollidingWith(enemy);
        bullet.isCollidingWith(enemy);

        assertEquals(70, enemy.currentHP, 0.001f);
        assertEquals(70, bullet.currentHP, 0.001f);
        assertFalse(bullet.getRemoveOnSteam());
    }

    @Test
    public void anEnemyDiesAtZeroHealth() {
        // 30 health against 30 damage brings the enemy to exactly 0, the point at which it is
        // marked for removal.
        enemy.currentHP = 30;

        bullet.isCollidingWith(enemy);

        assertEquals(0, enemy.currentHP, 0.001f);
        assertTrue(enemy.shouldRemove);

        // A dead enemy takes no further damage.
        PlayerCustomBullet second = new PlayerCustomBullet();
        second.damage = 30;
        second.maxHP = 1;
        second.currentHP = 1;
        // A new bullet meets the dead enemy: the enemy stays at 0 and the bullet is not flagged
        // for removal.
        second.isCollidingWith(enemy);
        assertEquals(0, enemy.currentHP, 0.001f);
        assertFalse(second.getRemoveOnSteam());
    }
}
