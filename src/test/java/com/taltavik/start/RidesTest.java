/*
 * Drives the player's rides with key events sent through the activity. The board helper plays a
 * level and moves the plane under the named vehicle. It waits for the plane's gun to shoot the
 * vehicle down, then fires while touching the wreck, which returns the ride as the current player.
 * The tests then move and fire each ride and check their effects on the map's entities, the
 * drone's HP and the ride's own HP. They also check getting out of the tank, losing the aircraft,
 * and ending level 4 with the submarine. A separate test covers level 1's hover board and truck.
 * The phone field is shared by hold, count and the tests, and each test sets it before using them.
 */
package com.taltavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.DecorationTruck;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.player.HoverBoard;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rides of levels 2-4: the plane's gun shoots the vehicle down, the plane fires while it touches the wreck and
 * rides it; the ride moves and fires, and getting out or losing it gives the plane back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class, qualifiers = "w360dp-h640dp-xhdpi") // as StartRunner.Run: a 720x1280 phone
public class RidesTest {

    /**
     * The runner for the current test, set by board or by the test itself.
     */
    StartRunner phone;

    /** Keys held down for some frames, then let go. */
    void hold(int frames, int... keys) {
        // Down and up events share a single timestamp. After the release, two extra frames let the
        // key-up take effect.
        long time = SystemClock.uptimeMillis();
        for (int key : keys) phone.activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, key, 0));
        phone.frames(frames);
        for (int key : keys) phone.activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, key, 0));
        phone.frames(2);
    }

    /**
     * isInstance also counts subclasses of the given type.
     */
    int count(Class<?> type) {
        int n = 0;
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++)
            if (type.isInstance(PolygonMap.getInstance().entities.get(i))) n++;
        return n;
    }

    /** Plays the level, flies under its vehicle, shoots it down and fires while touching the wreck. */
    Player board(int level, String vehicleName) throws Exception {
        phone = LevelMapsTest.play(level);
        GameObject vehicle = (GameObject) PolygonMap.entitiesByName.get(vehicleName);
        // From the level's start, 14 frames of UP and then 27 of LEFT bring the plane under the
        // vehicle.
        hold(14, KeyEvent.KEYCODE_DPAD_UP); // just under the vehicle: 84 px up, 160 px to the left
        hold(27, KeyEvent.KEYCODE_DPAD_LEFT);
        // Waits up to 900 frames for the vehicle's HP to reach 0 or less.
        for (int i = 0; i < 900 && vehicle.currentHP > 0; i++) phone.frame();
        assertTrue("the plane's gun shot the vehicle down", vehicle.currentHP <= 0);
        // Holding A (fire) for 3 frames while touching the wreck boards it.
        hold(3, KeyEvent.KEYCODE_A);
        phone.frames(90); // the enter animation
        // After boarding, the current player is the ride itself, which is why the callers cast the
        // result to the ride's class.
        return ViewGameplay.playerQuery.getPlayer();
    }

    @After
    public void newProcess() {
        new LevelMapsTest().newProcess();
    }

    @Test
    public void theTankMovesFiresAndLetsThePlayerOut() throws Exception {
        PlayerTank tank = (PlayerTank) board(2, "Tank.001");
        // The wreck has left the entity list, since the ride now stands for it.
        assertFalse("the wreck left the map", PolygonMap.getInstance().entities.contains(PolygonMap.entitiesByName.get("Tank.001")));
        assertEquals("its health is the player's (the HUD's)", 100, tank.maxHP, 0);
        float x = tank.position.x;
        hold(20, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("it drives right", tank.position.x > x + 20);
        // The plane's spawner BulletSpawner.001 follows the tank's x to within 1 px.
        assertEquals("the plane's gun goes with it", tank.position.x, ((GameObject) PolygonMap.entitiesByName.get("BulletSpawner.001")).position.x, 1);
        GameObject drone = (GameObject) PolygonMap.entitiesByName.get("Drone.001");
        float hp = drone.currentHP;
        hold(12, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE); // fire: its machine gun, jump: its cannon
        assertTrue("the cannon hits the drone ahead", count(PlayerTankMachineGunBullet.class) > 0 && drone.currentHP < hp);
        // The drone's position is copied into a new Point, so it can be put back after the drone
        // is moved.
        Point home = new Point(drone.position);
        // Here y shrinks going up (UP lowers y, as in the aircraft test), so the drone is placed
        // 200 px right and 160 px up.
        drone.position.set(tank.position.x + 200, tank.position.y - 160); // up and right of its machine gun
        hp = drone.currentHP;
        hold(30, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_A);
        phone.frames(20);
        assertTrue("its machine gun's UP+RIGHT shot hits the drone up and right", drone.currentHP < hp);
        drone.position.set(home); // where the map puts it
        hold(30, KeyEvent.KEYCODE_DPAD_RIGHT); // off its muzzle
        // Waits up to 600 frames for the tank's first loss of HP.
        for (int i = 0; i < 600 && tank.currentHP == tank.maxHP; i++) phone.frame();
        assertEquals("the drone's fire hurts it, 1 a hit", tank.maxHP - 1, tank.currentHP, 0);
        hold(5, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_SPACE); // down and jump: get out
        phone.frames(90);
        Player plane = ViewGameplay.playerQuery.getPlayer();
        // getClass must be exactly Player, not a ride subclass.
        assertEquals(Player.class, plane.getClass());
        assertSame("the camera follows the plane out of the tank", plane, CameraController.getTargetEntity());
        assertTrue(PolygonMap.getInstance().entities.contains(plane) && PolygonMap.getInstance().entities.contains(tank));
        // After getting out, touches must not stay blocked.
        assertFalse("touches stay blocked after the ride", ViewGameplay.inputBlocked);
        hold(10, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("its gun goes with it", plane.position.x, ((GameObject) PolygonMap.entitiesByName.get("BulletSpawner.001")).position.x, 1);
    }

    @Test
    public void theAircraftLostGivesThePlaneBack() throws Exception {
        PlayerAircraft aircraft = (PlayerAircraft) board(3, "Helicopter.001");
        GameObject drone = (GameObject) PolygonMap.entitiesByName.get("Drone.001");
        float hp = drone.currentHP;
        float x = aircraft.position.x;
        hold(20, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_A); // fire: its machine gun
        assertTrue("it flies right", aircraft.position.x > x + 20);
        phone.frames(20);
        assertTrue("its shots fly the way it flies and hit the drone ahead", drone.currentHP < hp);
        float y = aircraft.position.y;
        hold(20, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("it flies up", aircraft.position.y < y - 20);
        hold(12, KeyEvent.KEYCODE_SPACE); // jump: its missile
        assertTrue(count(AircraftMissile.class) > 0);
        // A hit of 1000 is dealt directly.
        aircraft.takeDamage(null, 1000, 0); // a fatal hit: it breaks up, throws its rider out and falls
        // Waits up to 600 frames until the current player is no longer the aircraft.
        for (int i = 0; i < 600 && ViewGameplay.playerQuery.getPlayer() == aircraft; i++) phone.frame();
        assertEquals(Player.class, ViewGameplay.playerQuery.getPlayer().getClass());
    }

    @Test
    public void theSubmarineOfTheWaterLevelEndsItsLevel() throws Exception {
        PlayerSubmarine submarine = (PlayerSubmarine) board(4, "Submarine.001");
        assertTrue("level 4 is a water level", LevelInfo.isWaterLevel());
        GameObject drone = (GameObject) PolygonMap.entitiesByName.get("Drone.001");
        float hp = drone.currentHP;
        hold(12, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SPACE); // fire: its machine gun, jump: its lasers
        assertTrue(count(LaserBullet.class) > 0);
        phone.frames(20);
        // The lasers hurt the drone, while the submarine's HP is unchanged from its max.
        assertTrue("its lasers hurt the drone ahead, not itself", drone.currentHP < hp && submarine.currentHP == submarine.maxHP);
        submarine.triggerVictory(); // its own end of the level
        phone.frames(120);
        // Screen 404 over the gameplay is the level-clear screen.
        assertEquals("level clear", 404, ViewGameplay.currentScreen.screenId);
    }

    @Test
    public void theHoverBoardAndTheTruckOfLevel1CarryThePlane() throws Exception {
        phone = LevelMapsTest.play(1);
        Player plane = ViewGameplay.playerQuery.getPlayer();
        HoverBoard board = (HoverBoard) PolygonMap.entitiesByName.get("HoverBoard.001");
        // From the start of level 1, 30 frames of LEFT bring the plane onto the board.
        hold(30, KeyEvent.KEYCODE_DPAD_LEFT); // onto the board, 200 px to the left
        assertTrue(plane.isOnHoverBoard && board.isRiding);
        assertEquals("the plane stands on the board", board.attachBone.getWorldY(), plane.hoverBoardBone.getWorldY(), 1);
        DecorationTruck truck = (DecorationTruck) PolygonMap.entitiesByName.get("DecorationTruck.001");
        hold(10, KeyEvent.KEYCODE_DPAD_RIGHT);
        // A tolerance of 0: the board's x equals the plane's x exactly.
        assertEquals("the board follows the plane", plane.position.x, board.position.x, 0);
        hold(10, KeyEvent.KEYCODE_DPAD_UP);
        hold(10, KeyEvent.KEYCODE_DPAD_RIGHT);
        // After flying up and right, the plane is off the board, and the board is more than 40 px
        // to its left.
        assertTrue("flying up off the board leaves it behind", !plane.isOnHoverBoard && board.position.x < plane.position.x - 40);
        hold(10, KeyEvent.KEYCODE_DPAD_DOWN);
        hold(40, KeyEvent.KEYCODE_DPAD_RIGHT); // onto the truck, which stands on the level's ground
        phone.frames(30);
        // With y growing downward, position.y plus half the collision height is the plane's bottom
        // edge, which must sit on the truck's active bone within 1 px.
        assertEquals("the plane stands on the truck", truck.activeBone.getWorldY(), plane.position.y + plane.collision.getHeight() / 2, 1);
        hold(20, KeyEvent.KEYCODE_DPAD_UP);
        hold(30, KeyEvent.KEYCODE_DPAD_DOWN); // off it and down on it again
        phone.frames(30);
        assertEquals("and again after flying off it", truck.activeBone.getWorldY(), plane.position.y + plane.collision.getHeight() / 2, 1);
    }
}
