package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.DropPod;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Level 0's map objects as the entity creator makes them (two laser nodes, a watch, a wave with its enemy, the player's
 * gun), and a death in it: the player comes back in a drop pod.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class LevelObjectsTest {

    @Test
    public void levelZerosMapObjectsRunAndADeadPlayerComesBackInADropPod() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER); // a fresh install plays level 0 first
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        PolygonMap map = PolygonMap.getInstance();
        Entity gun = PolygonMap.entitiesByName.get("BulletSpawner.001");
        map.entities.remove(gun); // the enemy lives on (its death wins the level) until the gun is back
        LaserNode first = (LaserNode) PolygonMap.entitiesByName.get("LaserNode.001");
        LaserNode second = (LaserNode) PolygonMap.entitiesByName.get("LaserNode.002");
        Entity watch = PolygonMap.entitiesByName.get("Watch.001");
        assertTrue(map.entities.contains(watch));

        // The wave manager starts its one wave, which spawns its enemy at the wave's spawn point.
        Enemy drone = null;
        for (int i = 0; i < map.enemies.size(); i++)
            if (map.enemies.get(i) instanceof EnemyCustomAnim)
                drone = map.enemies.get(i);
        assertNotNull("the wave spawned no enemy", drone);
        assertEquals(900, drone.position.y, 1);
        float droneHP = drone.currentHP;

        // LaserNode.001 has belongsTo=LaserNode.002: the second hangs from the first, and its beam is in the map.
        assertSame(first, second.parentNode);
        assertSame(second, first.childNode);
        assertTrue(map.entities.contains(second.beam));

        // The beam cycles: onTimer (1 s in LaserNode.csv) hands over to offTimer (2 s) and back.
        assertTrue(second.onTimer.isRunning());
        phone.frames(70);
        assertTrue(second.offTimer.isRunning());
        assertFalse(second.onTimer.isRunning());
        phone.frames(125);
        assertTrue(second.onTimer.isRunning());

        // The watch played its one-second animation once and removed itself.
        assertFalse(map.entities.contains(watch));

        // A switch's "destroy" on one node takes down both nodes and their beam.
        Entity beam = second.beam;
        second.onSwitchFloatEvent(null, "destroy", 1);
        phone.frames(2);
        assertFalse(map.entities.contains(first) || map.entities.contains(second) || map.entities.contains(beam));


        Player player = ViewGameplay.playerQuery.getPlayer();
        int lives = PlayerProfile.getLives();

        player.stateManager.die(null, 0, false);
        assertTrue(player.isDying());
        assertEquals("a death costs a life", lives - 1, PlayerProfile.getLives());

        // The die state's respawn timer (1.2 s) brings the player back at full health but hidden, with a machine-gun
        // drone, and a pod flies it in.
        phone.frames(90);
        assertFalse(player.isDying());
        assertEquals(player.maxHP, player.currentHP, 0);
        assertTrue(player.hasDrone(86));
        player.drones.get(0).setRemove(true); // its shots are the next test's: the gun's hit is checked alone
        assertFalse(player.isCollidable());
        DropPod pod = null;
        for (int i = 0; i < map.entities.size(); i++)
            if (map.entities.get(i) instanceof DropPod)
                pod = (DropPod) map.entities.get(i);
        assertNotNull("no drop pod", pod);

        // The pod lands where the player respawns, and its landing animation reveals the player.
        phone.frames(120); // from the top of the screen, 20 a frame
        assertEquals(player.position.y, pod.position.y, 1);
        assertTrue(player.isCollidable());

        // The player's flight animation activates its gun (event bulletSpawnerEvent,gun); its bullets fly up into the
        // enemy, which loses health, dies and leaves the map.
        map.entities.add(gun);
        for (int i = 0; i < 120 && drone.currentHP >= droneHP; i++) phone.frame();
        assertTrue("the player's bullets do not hurt the enemy", drone.currentHP < droneHP);
        for (int i = 0; i < 1200 && map.enemies.contains(drone); i++) phone.frame();
        assertTrue(drone.currentHP <= 0); // below 0 when a respawned plane's drone (5 a shot) finishes it
        assertFalse(map.enemies.contains(drone));
    }

    @Test
    public void aRespawnedPlayersDroneShootsAtTheEnemy() throws Exception {
        StartRunner phone = new StartRunner(StartRunner.LAUNCHER);
        assertTrue("gameplay not shown by frame " + phone.frame, phone.until(500, 1800));
        for (int i = 0; i < 1200 && ViewGameplay.getLoadingScreen() != null; i++) phone.frame();
        PolygonMap map = PolygonMap.getInstance();
        map.entities.remove(PolygonMap.entitiesByName.get("BulletSpawner.001")); // the enemy lives on
        Player player = ViewGameplay.playerQuery.getPlayer();
        player.stateManager.die(null, 0, false);
        phone.frames(90);

        // The drone aims at the wave's enemy and its attack animation's events fire its machine gun.
        MachineGunDrone drone = (MachineGunDrone) player.drones.get(0);
        PlayerMachineGunBullet bullet = null;
        for (int f = 0; f < 240 && bullet == null; f++) {
            phone.frame();
            for (int i = 0; i < map.entities.size(); i++)
                if (map.entities.get(i) instanceof PlayerMachineGunBullet)
                    bullet = (PlayerMachineGunBullet) map.entities.get(i);
        }
        assertTrue(drone.target instanceof EnemyCustomAnim);
        assertTrue("the drone did not fire", drone.ammo < 150);
        assertTrue("no drone bullet flies up at the enemy", bullet != null && bullet.offset.y < 0);
        Enemy enemy = (Enemy) drone.target;
        for (int i = 0; i < 60 && enemy.currentHP >= enemy.maxHP; i++) phone.frame();
        assertTrue("the drone's bullets do not hurt the enemy", enemy.currentHP < enemy.maxHP);
    }

    @Test
    public void aHurtPlaneFliesOutOfTheLaserBeamInItsBlink() throws Exception {
        StartRunner phone = LevelMapsTest.play(0);
        Player player = ViewGameplay.playerQuery.getPlayer();
        phone.frames(30);
        phone.drag(360, 1000, 360, 1050, 4); // down to y 1100, level with the upright beam at x 100 (y 950-1150)
        phone.drag(360, 1000, 190, 1000, 10); // and left across it: the beam stops and hurts the plane
        assertTrue("the beam did not hurt the plane", player.isHurt() && player.currentHP < player.maxHP);
        assertTrue("the beam's hit is not flagged for its sound", LaserBeam.isHitting);
        float hp = player.currentHP;
        for (int i = 0; i < 120 && player.isHurt(); i++) phone.frame();
        phone.drag(360, 1000, 310, 1000, 4); // as soon as it can move again, on across the beam
        assertTrue("the plane is not out of the beam", player.position.x < 60);
        assertEquals("the beam hurt the blinking plane again", hp, player.currentHP, 0);
    }

    /** Level 0's drone reaches the game's batch where it is on the screen: an enemy is shown unless its map hides it. */
    @Test
    public void levelZerosDroneIsDrawnWhereItIs() throws Exception {
        StartRunner phone = LevelMapsTest.play(0);
        PolygonMap map = PolygonMap.getInstance();
        Enemy drone = (Enemy) PolygonMap.entitiesByName.get("Drone");
        RegionAttachment body = (RegionAttachment) drone.animation.skeleton.skeleton.findSlot("body").getAttachment();
        List<Vector3> drawn = new ArrayList<>(); // the centre of each draw of the drone's body, in window coordinates
        GameGDX.instance.spriteBatch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                if (vertices == body.getWorldVertices()) // two opposite corners of the region, 5 floats a corner
                    drawn.add(new Vector3((vertices[0] + vertices[10]) / 2, (vertices[1] + vertices[11]) / 2, 0)
                            .mul(getTransformMatrix()).prj(getProjectionMatrix()).add(1, 1, 0).scl(StartRunner.WIDTH / 2f, StartRunner.HEIGHT / 2f, 0));
                super.draw(texture, vertices, offset, count);
            }
        };
        phone.frames(2);
        Vector3 at = GameManager.camera.worldCam.project(new Vector3(drone.position.x - map.cameraPosition.x, drone.position.y - map.cameraPosition.y, 0));
        assertFalse("the drone was not drawn", drawn.isEmpty());
        assertEquals("the drone is drawn at its x", at.x, drawn.get(drawn.size() - 1).x, 1);
        assertEquals("the drone is drawn at its y", at.y, drawn.get(drawn.size() - 1).y, 1);
    }
}
