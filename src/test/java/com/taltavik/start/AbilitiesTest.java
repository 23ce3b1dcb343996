/*
 * Runs level 0 on a simulated 720x1280 phone with chosen abilities equipped, then checks what each
 * ability does in play. Every test starts through playLevelZeroWith, which hands off to
 * LevelMapsTest.play, and then advances frames on the returned StartRunner. Several tests remove
 * the map's BulletSpawner.001 so the player's gun neither kills the drone nor shoots down test
 * bullets. enemyBulletAtThePlayer briefly turns that same gun into an enemy spawner, and
 * heightAboveThePlayerWhereItWent measures where the fired bullet stopped. Map, player and
 * singletons are reached through static accessors, so each test reads them fresh after its own
 * launch.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.sf2.activeAbilities.ImmunityShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingFireBalls;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Abilities equipped before a run (as the home screen's slots activate them) are built when level 0 loads
 * (AbilityManager.applyActiveAbilities, Player.applyAbility) and do in the level what their classes do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class AbilitiesTest {

    /** A fresh install into level 0, with the abilities activated once the game has read them. */
    private StartRunner playLevelZeroWith(String... abilities) throws Exception {
        // Level index 0; the varargs array is passed on unchanged as the abilities to activate.
        return LevelMapsTest.play(0, abilities);
    }

    /**
     * The player's gun, taken off the map (its own bullets would shoot the enemy bullet down) and turned for one shot
     * into an enemy spawner 180 above the player that aims at it.
     */
    private CustomBullet enemyBulletAtThePlayer(StartRunner phone) {
        Player player = ViewGameplay.playerQuery.getPlayer();
        BulletSpawner gun = (BulletSpawner) PolygonMap.entitiesByName.get("BulletSpawner.001");
        // The gun leaves the map's entities but stays a live object, so the fireBullet call below
        // can still use it.
        PolygonMap.getInstance().entities.remove(gun);
        phone.frames(60);
        // The two flags are switched only around this single fireBullet and restored right after
        // it, so the gun is otherwise unchanged.
        gun.playerBullets = false;
        gun.targetPlayer = true;
        // Subtracting 180 from y puts the spawner above the player, because y grows downward on
        // this map.
        gun.position.set(player.position.x, player.position.y - 180);
        gun.fireBullet();
        gun.playerBullets = true;
        gun.targetPlayer = false;
        // The test takes the last entry of activeBullets as the bullet just fired.
        ArrayList bullets = CustomBulletManager.getInstance().activeBullets;
        return (CustomBullet) bullets.get(bullets.size() - 1);
    }

    /** How far above the player's hitbox the bullet was when it went. */
    private float heightAboveThePlayerWhereItWent(StartRunner phone, CustomBullet bullet) {
        // Steps at most 60 frames and stops early once the bullet's currentHP reaches 0. The
        // result is positive when the bullet stopped above the top edge of the hitbox (getMinY,
        // since y grows downward) and negative once it had passed that edge.
        for (int i = 0; i < 60 && bullet.currentHP > 0; i++) phone.frame();
        return ViewGameplay.playerQuery.getPlayer().collision.getMinY() - bullet.position.y;
    }

    @Test
    public void aShieldStopsEnemyBulletsAndFireBallsHurtEnemies() throws Exception {
        StartRunner phone = playLevelZeroWith("rotatingShield", "rotatingFireBalls");
        PolygonMap map = PolygonMap.getInstance();
        assertTrue(map.entities.contains(RotatingShield.getInstance()));
        assertTrue(map.entities.contains(RotatingFireBalls.getInstance()));
        // The last argument is the delta of the float comparison, so 0 demands exactly 3.
        assertEquals("orbScale=3 is the fire balls' damage", 3, RotatingFireBalls.getInstance().damage, 0);

        // The wave's drone comes down 100 above the player, into the fire balls, and dies there (the gun, which
        // takes hundreds of frames to kill it, does not shoot).
        map.entities.remove(PolygonMap.entitiesByName.get("BulletSpawner.001"));
        // Keeps the last EnemyCustomAnim in the enemies list as the drone.
        Enemy drone = null;
        for (int i = 0; i < map.enemies.size(); i++)
            if (map.enemies.get(i) instanceof EnemyCustomAnim) drone = map.enemies.get(i);
        // With hits of 3, more than 9 HP means at least four hits, so the kill within 30 frames
        // shows the fire balls hit repeatedly.
        assertTrue(drone.currentHP > 9);
        phone.frames(30);
        assertTrue("the fire balls do not hurt the enemy", drone.currentHP <= 0);

        // The bullet must have stopped more than 30 above the hitbox, which means it was destroyed
        // well before it reached the player.
        assertTrue("the shield let the bullet through", heightAboveThePlayerWhereItWent(phone, enemyBulletAtThePlayer(phone)) > 30);
    }

    @Test
    public void aBouncyShieldSendsEnemyBulletsBack() throws Exception {
        StartRunner phone = playLevelZeroWith("rotatingBouncyShield");
        assertTrue(PolygonMap.getInstance().entities.contains(RotatingBouncyShield.getInstance()));
        CustomBullet bullet = enemyBulletAtThePlayer(phone);
        // offset.y is positive while the bullet heads down at the player. The loop runs until it
        // turns back or 60 frames pass.
        for (int i = 0; i < 60 && bullet.offset.y > 0; i++) phone.frame();
        assertTrue("the bullet still flies at the player", bullet.offset.y < 0);
    }

    @Test
    public void aLaserShieldBurnsEnemyBullets() throws Exception {
        StartRunner phone = playLevelZeroWith("rotatingLaserShield");
        assertTrue(PolygonMap.getInstance().entities.contains(RotatingLaserShield.getInstance()));
        assertTrue("the laser shield let the bullet through", heightAboveThePlayerWhereItWent(phone, enemyBulletAtThePlayer(phone)) > 30);
    }

    @Test
    public void theImmunityShieldMakesThePlayerInvincibleAfterItsCooldown() throws Exception {
        StartRunner phone = playLevelZeroWith("immunityShield");
        PolygonMap.getInstance().entities.remove(PolygonMap.entitiesByName.get("BulletSpawner.001")); // the enemy lives on
        Player player = ViewGameplay.playerQuery.getPlayer();
        assertNotNull(ImmunityShield.getInstance());
        boolean invincible = false;
        // The cooldown gets up to 400 frames; the loop stops at the first frame the player is
        // invincible.
        for (int i = 0; i < 400 && !invincible; i++) {
            phone.frame();
            invincible = player.isInvincible;
        }
        assertTrue("the immunity shield never came on", invincible);
    }

    @Test
    public void thunderStrikesTheNearestEnemy() throws Exception {
        StartRunner phone = playLevelZeroWith("targetedThunder");
        // The test takes the first spawner built for the ability and checks that it is on the map.
        BulletSpawner spawner = BulletSpawnerPowerUpVariants.getSpawners("targetedThunder").get(0);
        assertTrue(PolygonMap.getInstance().entities.contains(spawner));
        // bolt stays null until the first strike, so the loop polls it for up to 300 frames.
        for (int i = 0; i < 300 && spawner.targetedThunder.bolt == null; i++) phone.frame();
        assertTrue("no bolt struck an enemy", spawner.targetedThunder.bolt.endObject instanceof Enemy);
    }

    @Test
    public void theTetherPullsTheNearestEnemy() throws Exception {
        StartRunner phone = playLevelZeroWith("tether");
        // The tether power-up hangs off the first tether spawner and is itself a map entity.
        TetherPowerUp tether = BulletSpawnerPowerUpVariants.getSpawners("tether").get(0).tetherPowerUp;
        assertTrue(PolygonMap.getInstance().entities.contains(tether));
        for (int i = 0; i < 300 && tether.tetherTarget == null; i++) phone.frame();
        assertTrue("the tether caught no enemy", tether.tetherTarget instanceof Enemy);
    }

    @Test
    public void chainLightningStrikesAnEnemy() throws Exception {
        StartRunner phone = playLevelZeroWith("chainLightning");
        BulletSpawner spawner = BulletSpawnerPowerUpVariants.getSpawners("chainLightning").get(0);
        // lastTarget is polled for up to 300 frames, until the lightning first picks a target.
        for (int i = 0; i < 300 && spawner.chainLightning.lastTarget == null; i++) phone.frame();
        assertTrue("the lightning struck no enemy", spawner.chainLightning.lastTarget instanceof Enemy);
    }

    @Test
    public void lifeStealHealsThePlayerWithTheOrbOfAKilledEnemy() throws Exception {
        StartRunner phone = playLevelZeroWith("lifeSteal", "rotatingFireBalls");
        PolygonMap.getInstance().entities.remove(PolygonMap.entitiesByName.get("BulletSpawner.001"));
        Player player = ViewGameplay.playerQuery.getPlayer();
        // Six below max against a 5 HP orb: one orb leaves the player at maxHP - 1. The exact
        // check therefore tells a healed player from one left unhealed or topped up to max.
        player.currentHP = player.maxHP - 6;
        ScoreManager.addCoin(); // a coin picked up earlier: lifeSteal drops its orb when a kill finds the score a multiple of its interval
        phone.frames(90); // the drone dies in the fire balls and its orb flies to the player
        assertEquals("no health orb healed the player", player.maxHP - 1, player.currentHP, 0); // healthOrbHP=5
    }

    @Test
    public void aDeathNovaFiresWhereAnEnemyDies() throws Exception {
        StartRunner phone = playLevelZeroWith("deathNova", "rotatingFireBalls");
        PolygonMap.getInstance().entities.remove(PolygonMap.entitiesByName.get("BulletSpawner.001"));
        BulletSpawner nova = BulletSpawnerPowerUpVariants.getSpawners("deathNova").get(0);
        ScoreManager.addCoin(); // a coin picked up earlier: the nova fires when a kill finds the score a multiple of its interval
        phone.frames(90); // the drone dies in the fire balls
        // Exactly 8 bullets means the single kill fired the ring once.
        assertEquals("the nova did not fire its ring", 8, nova.bulletsFired);
    }

    @Test
    public void fastMoveMovesThePlaneFurtherAFrame() throws Exception {
        StartRunner phone = playLevelZeroWith("fastMove");
        Player player = ViewGameplay.playerQuery.getPlayer();
        // Thirty frames pass first so the player is at rest before x is read.
        phone.frames(30);
        float x = player.position.x;
        // Holding the key for 10 frames at 1.2 times runSpeed each should move x by 10 × 1.2 = 12
        // runSpeed steps.
        phone.key(10, "DPAD_RIGHT");
        assertEquals("speedFactor=1.2 in abilities.json", x + 10 * 1.2f * Player.runSpeed, player.position.x, 0.1);
    }
}
